// Stand-in for Sable's Pose3dc (not the real class): read-only view of a rigid pose (position, orientation, rotation point).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    /** World position of the rotation point. */
    Vector3dc position();

    Quaterniondc orientation();

    /** Local (plot-space) point the body rotates around. */
    Vector3dc rotationPoint();

    /** local -> world: R * (p - rotationPoint) + position, written into {@code point}. */
    default Vector3d transformPosition(Vector3d point) {
        point.sub(rotationPoint());
        orientation().transform(point);
        return point.add(position());
    }

    /** world -> local, written into {@code point}. */
    default Vector3d transformPositionInverse(Vector3d point) {
        point.sub(position());
        orientation().transformInverse(point);
        return point.add(rotationPoint());
    }

    default Vector3d transformNormal(Vector3d normal) {
        return orientation().transform(normal);
    }

    default Vector3d transformNormalInverse(Vector3d normal) {
        return orientation().transformInverse(normal);
    }

    default Vec3 transformPosition(Vec3 point) {
        Vector3d v = transformPosition(new Vector3d(point.x, point.y, point.z));
        return new Vec3(v.x, v.y, v.z);
    }

    default Vec3 transformPositionInverse(Vec3 point) {
        Vector3d v = transformPositionInverse(new Vector3d(point.x, point.y, point.z));
        return new Vec3(v.x, v.y, v.z);
    }

    default Vec3 transformNormal(Vec3 normal) {
        Vector3d v = transformNormal(new Vector3d(normal.x, normal.y, normal.z));
        return new Vec3(v.x, v.y, v.z);
    }

    default Vec3 transformNormalInverse(Vec3 normal) {
        Vector3d v = transformNormalInverse(new Vector3d(normal.x, normal.y, normal.z));
        return new Vec3(v.x, v.y, v.z);
    }
}
