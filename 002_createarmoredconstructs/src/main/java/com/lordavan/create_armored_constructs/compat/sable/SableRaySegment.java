/*
 * Guards the ray walks that follow sub-level and contraption transforms. A pose can turn a ray
 * into NaN or infinite coordinates, or stretch it across thousands of blocks, and walking such a
 * segment cell by cell would never end or would cost far too much, so callers skip it instead.
 */
package com.lordavan.create_armored_constructs.compat.sable;

import net.minecraft.world.phys.Vec3;

public final class SableRaySegment {
    private SableRaySegment() {
    }

    /** True when both ends are finite and the segment is at most maxLength blocks long. */
    public static boolean traversable(Vec3 from, Vec3 to, double maxLength) {
        if (!finite(from) || !finite(to)) return false;
        return from.distanceTo(to) <= maxLength;
    }

    private static boolean finite(Vec3 v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }
}
