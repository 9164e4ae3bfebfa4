// Stand-in for Flywheel's Affine transforms (not the real interfaces): translate, rotate and scale
// built on three primitive operations.
package dev.engine_room.flywheel.lib.transform;

import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3fc;

public interface Affine<Self extends Affine<Self>> {
    Self translate(float x, float y, float z);

    Self rotate(Quaternionfc quaternion);

    Self scale(float x, float y, float z);

    default Self translate(double x, double y, double z) { return translate((float) x, (float) y, (float) z); }
    default Self translate(double v) { return translate(v, v, v); }
    default Self translate(Vec3i vec) { return translate(vec.getX(), vec.getY(), vec.getZ()); }
    default Self translate(Vec3 vec) { return translate(vec.x, vec.y, vec.z); }
    default Self translate(Vector3fc vec) { return translate(vec.x(), vec.y(), vec.z()); }
    default Self translateX(double x) { return translate(x, 0, 0); }
    default Self translateY(double y) { return translate(0, y, 0); }
    default Self translateZ(double z) { return translate(0, 0, z); }
    default Self translateBack(Vec3i vec) { return translate(-vec.getX(), -vec.getY(), -vec.getZ()); }
    default Self translateBack(Vec3 vec) { return translate(-vec.x, -vec.y, -vec.z); }
    default Self center() { return translate(0.5f, 0.5f, 0.5f); }
    default Self uncenter() { return translate(-0.5f, -0.5f, -0.5f); }
    /**
     * Moves by nothing here, whatever the seed; Flywheel's nudge shifts by a tiny offset derived
     * from the seed.
     */
    default Self nudge(int seed) { return translate(0, 0, 0); }

    default Self rotate(float radians, float axisX, float axisY, float axisZ) {
        return rotate(new Quaternionf().setAngleAxis(radians, axisX, axisY, axisZ));
    }
    default Self rotate(float radians, Direction.Axis axis) {
        return switch (axis) {
            case X -> rotateX(radians);
            case Y -> rotateY(radians);
            case Z -> rotateZ(radians);
        };
    }
    default Self rotate(float radians, Direction axis) {
        return rotate(radians, axis.getStepX(), axis.getStepY(), axis.getStepZ());
    }
    default Self rotateDegrees(float degrees, Direction.Axis axis) { return rotate((float) Math.toRadians(degrees), axis); }
    default Self rotateDegrees(float degrees, Direction axis) { return rotate((float) Math.toRadians(degrees), axis); }
    default Self rotateX(float radians) { return rotate(new Quaternionf().rotationX(radians)); }
    default Self rotateY(float radians) { return rotate(new Quaternionf().rotationY(radians)); }
    default Self rotateZ(float radians) { return rotate(new Quaternionf().rotationZ(radians)); }
    default Self rotateXDegrees(float degrees) { return rotateX((float) Math.toRadians(degrees)); }
    default Self rotateYDegrees(float degrees) { return rotateY((float) Math.toRadians(degrees)); }
    default Self rotateZDegrees(float degrees) { return rotateZ((float) Math.toRadians(degrees)); }
    default Self rotateToFace(Direction facing) {
        return switch (facing) {
            case SOUTH -> rotateYDegrees(180);
            case WEST -> rotateYDegrees(90);
            case NORTH -> rotateYDegrees(0);
            case EAST -> rotateYDegrees(270);
            case UP -> rotateXDegrees(90);
            case DOWN -> rotateXDegrees(-90);
        };
    }
    @SuppressWarnings("unchecked")
    default Self rotateCentered(float radians, Direction.Axis axis) {
        center();
        rotate(radians, axis);
        return uncenter();
    }
    default Self rotateCentered(Quaternionfc q) {
        center();
        rotate(q);
        return uncenter();
    }
    default Self rotateCenteredDegrees(float degrees, Direction.Axis axis) {
        return rotateCentered((float) Math.toRadians(degrees), axis);
    }

    default Self scale(float factor) { return scale(factor, factor, factor); }
}
