// Stand-in for Sable's BoundingBox3ic (not the real class): read-only inclusive integer block box.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3ic {
    int minX();
    int minY();
    int minZ();
    int maxX();
    int maxY();
    int maxZ();

    /** Number of blocks in the inclusive box; 0 when empty. */
    default long volume() {
        if (maxX() < minX() || maxY() < minY() || maxZ() < minZ()) return 0;
        return (long) (maxX() - minX() + 1) * (maxY() - minY() + 1) * (maxZ() - minZ() + 1);
    }

    default boolean contains(int x, int y, int z) {
        return x >= minX() && x <= maxX() && y >= minY() && y <= maxY() && z >= minZ() && z <= maxZ();
    }
}
