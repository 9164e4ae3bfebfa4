/*
 * Computes pixel positions for input slots in a three-column grid that grows upward from the
 * bottom row, and centres the row when there are fewer than three entries.
 */
package com.lordavan.create_armored_constructs.compat.jei;

public final class IndustrialFurnaceJeiLayout {
    private static final int COLUMNS = 3;
    private static final int X = 17;
    private static final int Y = 51;
    private static final int SPACING = 19;

    private IndustrialFurnaceJeiLayout() {
    }

    public static GridPosition inputPosition(int index, int totalEntries) {
        if (index < 0 || index >= totalEntries) {
            throw new IndexOutOfBoundsException(index);
        }
        // Two entries shift right by 19/2 = 9 pixels under integer division, and one entry shifts
        // by 19.
        int centeringOffset = totalEntries < COLUMNS ? (COLUMNS - totalEntries) * SPACING / 2 : 0;
        return new GridPosition(X + centeringOffset + (index % COLUMNS) * SPACING, Y - (index / COLUMNS) * SPACING);
    }

    public record GridPosition(int x, int y) {
    }
}
