// Stand-in for Catnip's VecHelper (not the real class): vector rotation about the block axes,
// computed for real.
package net.createmod.catnip.math;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction.Axis;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.phys.Vec3;

public class VecHelper {
    public static final Vec3 CENTER_OF_ORIGIN = new Vec3(.5, .5, .5);

    /** Rotates vec by deg degrees about the given axis through the origin. */
    public static Vec3 rotate(Vec3 vec, double deg, Axis axis) {
        if (deg == 0) return vec;
        if (vec == Vec3.ZERO) return vec;
        float angle = (float) (deg / 180f * Math.PI);
        // Uses Math.sin and Math.cos. Catnip uses Minecraft's Mth lookup-table versions, so
        // results can differ in the last digits.
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        double x = vec.x, y = vec.y, z = vec.z;
        if (axis == Axis.X) return new Vec3(x, y * cos - z * sin, z * cos + y * sin);
        if (axis == Axis.Y) return new Vec3(x * cos + z * sin, y, z * cos - x * sin);
        return new Vec3(x * cos - y * sin, y * cos + x * sin, z);
    }

    public static Vec3 rotate(Vec3 vec, Vec3 rotationVec) {
        return rotate(vec, rotationVec.x, rotationVec.y, rotationVec.z);
    }

    public static Vec3 rotate(Vec3 vec, double xRot, double yRot, double zRot) {
        return rotate(rotate(rotate(vec, xRot, Axis.X), yRot, Axis.Y), zRot, Axis.Z);
    }

    public static Vec3 rotateCentered(Vec3 vec, double deg, Axis axis) {
        Vec3 shift = getCenterOf(BlockPos.ZERO);
        return rotate(vec.subtract(shift), deg, axis).add(shift);
    }

    public static Vec3 getCenterOf(Vec3i pos) {
        if (pos.equals(Vec3i.ZERO)) return CENTER_OF_ORIGIN;
        return new Vec3(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5);
    }

    public static Vec3 mirror(Vec3 vec, Mirror mirror) {
        if (mirror == null || mirror == Mirror.NONE) return vec;
        if (vec == Vec3.ZERO) return vec;
        if (mirror == Mirror.LEFT_RIGHT) return new Vec3(vec.x, vec.y, -vec.z);
        if (mirror == Mirror.FRONT_BACK) return new Vec3(-vec.x, vec.y, vec.z);
        return vec;
    }

    public static Vec3 mirrorCentered(Vec3 vec, Mirror mirror) {
        Vec3 shift = getCenterOf(BlockPos.ZERO);
        return mirror(vec.subtract(shift), mirror).add(shift);
    }

    public static Vec3 lerp(float p, Vec3 from, Vec3 to) {
        return from.add(to.subtract(from).scale(p));
    }
}
