/*
 * Maps a scan index to a block position so positions are visited in shells of growing Chebyshev
 * distance: index 0 is the origin and shell r holds indices (2r-1)^3 through (2r+1)^3-1.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import net.minecraft.core.BlockPos;

/** Produces deterministic Chebyshev-shell offsets without allocating a cube-sized list. */
public final class OutwardCubeCursor {
    private OutwardCubeCursor() { }

    public static BlockPos position(BlockPos origin, int index) {
        if (index < 0) throw new IllegalArgumentException("Negative cursor");
        if (index == 0) return origin;
        int r = 1;
        while (index >= (2 * r + 1) * (2 * r + 1) * (2 * r + 1)) r++;
        int side = 2 * r + 1, inner = side - 2;
        int n = index - inner * inner * inner;
        int face = side * side;
        // A shell is laid out as two full y faces, then two z faces without the y edges, then two
        // x faces without either; this totals side^3 minus inner^3 with no overlap. Example: index
        // 1 gives (-1,-1,-1) and index 26 gives (1,0,0).
        if (n < 2 * face) {
            int plane = n % face; return origin.offset(plane / side - r, n < face ? -r : r, plane % side - r);
        }
        n -= 2 * face; face = side * inner;
        if (n < 2 * face) {
            int plane = n % face; return origin.offset(plane / inner - r, plane % inner - r + 1, n < face ? -r : r);
        }
        n -= 2 * face; face = inner * inner;
        int plane = n % face; return origin.offset(n < face ? -r : r, plane / inner - r + 1, plane % inner - r + 1);
    }
}
