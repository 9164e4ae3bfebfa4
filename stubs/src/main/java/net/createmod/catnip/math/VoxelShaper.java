// Stand-in for Catnip's VoxelShaper (not the real class): keeps one shape per direction, built by
// really rotating the boxes of a source shape about the block centre.
package net.createmod.catnip.math;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class VoxelShaper {
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public VoxelShape get(Direction direction) {
        return shapes.get(direction);
    }

    public VoxelShape get(Axis axis) {
        return shapes.get(axisAsFace(axis));
    }

    public static Direction axisAsFace(Axis axis) {
        return Direction.get(Direction.AxisDirection.POSITIVE, axis);
    }

    /** Shape given for {@code facing}; every direction gets a rotated copy (shape "points" that way). */
    public static VoxelShaper forDirectional(VoxelShape shape, Direction facing) {
        VoxelShaper shaper = new VoxelShaper();
        Vec3 from = directionalRotation(facing);
        VoxelShape up = rotatedCopy(shape, from, true);
        for (Direction d : Direction.values())
            shaper.shapes.put(d, rotatedCopy(up, directionalRotation(d), false));
        return shaper;
    }

    public static VoxelShaper forHorizontal(VoxelShape shape, Direction facing) {
        VoxelShaper shaper = new VoxelShaper();
        Vec3 from = new Vec3(0, -horizontalAngle(facing), 0);
        VoxelShape south = rotatedCopy(shape, from, true);
        for (Direction d : Direction.values()) {
            if (d.getAxis().isVertical()) continue;
            shaper.shapes.put(d, rotatedCopy(south, new Vec3(0, -horizontalAngle(d), 0), false));
        }
        return shaper;
    }

    /**
     * Fills all six directions. Catnip's forAxis fills only the positive faces (south, east, up),
     * so get with a negative direction gives null there but a shape here.
     */
    public static VoxelShaper forAxis(VoxelShape shape, Axis along) {
        VoxelShaper shaper = forDirectional(shape, axisAsFace(along));
        return shaper;
    }

    public VoxelShaper withVerticalShapes(VoxelShape upShape) {
        shapes.put(Direction.UP, upShape);
        shapes.put(Direction.DOWN, rotatedCopy(upShape, new Vec3(180, 0, 0), false));
        return this;
    }

    public VoxelShaper withShape(VoxelShape shape, Direction facing) {
        shapes.put(facing, shape);
        return this;
    }

    private static float horizontalAngle(Direction d) {
        return (Math.max(d.get2DDataValue(), 0) & 3) * 90f;
    }

    private static Vec3 directionalRotation(Direction d) {
        double x = d == Direction.UP ? 0 : (d.getAxis().isVertical() ? 180 : 90);
        double y = d.getAxis().isVertical() ? 0 : -horizontalAngle(d);
        return new Vec3(x, y, 0);
    }

    /** Rotates every box of the shape about the block centre: X then Y, or the inverse (-Y then -X). */
    public static VoxelShape rotatedCopy(VoxelShape shape, Vec3 rotation, boolean inverse) {
        if (rotation.x == 0 && rotation.y == 0 && rotation.z == 0) return shape;
        VoxelShape result = Shapes.empty();
        Vec3 c = VecHelper.CENTER_OF_ORIGIN;
        for (AABB box : shape.toAabbs()) {
            Vec3 a = turn(new Vec3(box.minX, box.minY, box.minZ).subtract(c), rotation, inverse).add(c);
            Vec3 b = turn(new Vec3(box.maxX, box.maxY, box.maxZ).subtract(c), rotation, inverse).add(c);
            result = Shapes.or(result, Shapes.create(new AABB(round(a.x), round(a.y), round(a.z), round(b.x), round(b.y), round(b.z))));
        }
        return result;
    }

    private static Vec3 turn(Vec3 v, Vec3 rotation, boolean inverse) {
        if (inverse) {
            v = VecHelper.rotate(v, -rotation.z, Axis.Z);
            v = VecHelper.rotate(v, -rotation.y, Axis.Y);
            return VecHelper.rotate(v, -rotation.x, Axis.X);
        }
        v = VecHelper.rotate(v, rotation.x, Axis.X);
        v = VecHelper.rotate(v, rotation.y, Axis.Y);
        return VecHelper.rotate(v, rotation.z, Axis.Z);
    }

    private static double round(double v) {
        return Math.round(v * 1e6) / 1e6;
    }
}
