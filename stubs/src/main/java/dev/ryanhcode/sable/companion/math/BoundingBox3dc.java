// Stand-in for Sable's BoundingBox3dc (not the real class): read-only double box.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3dc {
    double minX();
    double minY();
    double minZ();
    double maxX();
    double maxY();
    double maxZ();

    default boolean intersects(BoundingBox3dc o) {
        return minX() <= o.maxX() && maxX() >= o.minX()
            && minY() <= o.maxY() && maxY() >= o.minY()
            && minZ() <= o.maxZ() && maxZ() >= o.minZ();
    }

    default boolean contains(double x, double y, double z) {
        return x >= minX() && x <= maxX() && y >= minY() && y <= maxY() && z >= minZ() && z <= maxZ();
    }
}
