// Stand-in for Minecraft's Shapes (not the real class): box-list shapes combined on a compressed grid.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    public static final double EPSILON = 1.0E-7;
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static final VoxelShape INFINITY = new VoxelShape(List.of(new AABB(
        Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
        Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY)));

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (!(x0 <= x1 && y0 <= y1 && z0 <= z1)) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(x0, y0, z0, x1, y1, z1);
    }

    /**
     * A unit cube gives a new shape here, while Minecraft hands back the block() instance, so
     * identity tests against block() fail in this stub.
     */
    public static VoxelShape create(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (x1 - x0 < EPSILON || y1 - y0 < EPSILON || z1 - z0 < EPSILON) return EMPTY;
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

    public static VoxelShape create(AABB box) { return create(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ); }

    public static VoxelShape or(VoxelShape a, VoxelShape b) { return join(a, b, BooleanOp.OR); }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape r = first;
        for (VoxelShape s : others) r = or(r, s);
        return r;
    }

    /**
     * Same as join in this stub, so the boxes come back merged; Minecraft's joinUnoptimized leaves
     * out the optimize step that join runs.
     */
    public static VoxelShape joinUnoptimized(VoxelShape a, VoxelShape b, BooleanOp op) { return join(a, b, op); }

    /** Combines two shapes cell by cell on the grid made by all their box edges. */
    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("Operation would make an infinite shape");
        List<AABB> la = a.toAabbs(), lb = b.toAabbs();
        if (la.isEmpty() && lb.isEmpty()) return EMPTY;
        double[] xs = coords(la, lb, 0), ys = coords(la, lb, 1), zs = coords(la, lb, 2);
        int nx = xs.length - 1, ny = ys.length - 1, nz = zs.length - 1;
        if (nx <= 0 || ny <= 0 || nz <= 0) return EMPTY;
        boolean[][][] cells = new boolean[nx][ny][nz];
        boolean any = false;
        for (int i = 0; i < nx; i++) for (int j = 0; j < ny; j++) for (int k = 0; k < nz; k++) {
            double cx = (xs[i] + xs[i + 1]) / 2, cy = (ys[j] + ys[j + 1]) / 2, cz = (zs[k] + zs[k + 1]) / 2;
            boolean v = op.apply(inside(la, cx, cy, cz), inside(lb, cx, cy, cz));
            cells[i][j][k] = v;
            any |= v;
        }
        if (!any) return EMPTY;
        List<AABB> out = new ArrayList<>();
        boolean[][][] used = new boolean[nx][ny][nz];
        for (int k = 0; k < nz; k++) for (int j = 0; j < ny; j++) for (int i = 0; i < nx; i++) {
            if (!cells[i][j][k] || used[i][j][k]) continue;
            int i1 = i;
            while (i1 + 1 < nx && cells[i1 + 1][j][k] && !used[i1 + 1][j][k]) i1++;
            int j1 = j;
            while (j1 + 1 < ny && free(cells, used, i, i1, j1 + 1, j1 + 1, k, k)) j1++;
            int k1 = k;
            while (k1 + 1 < nz && free(cells, used, i, i1, j, j1, k1 + 1, k1 + 1)) k1++;
            for (int x = i; x <= i1; x++) for (int y = j; y <= j1; y++) for (int z = k; z <= k1; z++) used[x][y][z] = true;
            out.add(new AABB(xs[i], ys[j], zs[k], xs[i1 + 1], ys[j1 + 1], zs[k1 + 1]));
        }
        return new VoxelShape(out);
    }

    /**
     * Builds the whole joined shape and then tests it, where Minecraft only walks the cells and
     * stops early; the answer is the same.
     */
    public static boolean joinIsNotEmpty(VoxelShape a, VoxelShape b, BooleanOp op) { return !join(a, b, op).isEmpty(); }

    private static boolean free(boolean[][][] cells, boolean[][][] used, int i0, int i1, int j0, int j1, int k0, int k1) {
        for (int x = i0; x <= i1; x++) for (int y = j0; y <= j1; y++) for (int z = k0; z <= k1; z++)
            if (!cells[x][y][z] || used[x][y][z]) return false;
        return true;
    }

    private static boolean inside(List<AABB> boxes, double x, double y, double z) {
        for (AABB b : boxes) if (x > b.minX && x < b.maxX && y > b.minY && y < b.maxY && z > b.minZ && z < b.maxZ) return true;
        return false;
    }

    private static double[] coords(List<AABB> la, List<AABB> lb, int axis) {
        TreeSet<Double> set = new TreeSet<>();
        for (List<AABB> l : List.of(la, lb)) for (AABB b : l) {
            set.add(axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ);
            set.add(axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ);
        }
        return set.stream().mapToDouble(Double::doubleValue).toArray();
    }

    @FunctionalInterface
    public interface DoubleLineConsumer {
        void consume(double x0, double y0, double z0, double x1, double y1, double z1);
    }
}
