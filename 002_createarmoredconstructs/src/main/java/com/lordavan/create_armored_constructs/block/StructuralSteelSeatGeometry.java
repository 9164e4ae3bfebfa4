/*
 * Builds the outline shapes for the structural steel seat. The seat is a fixed frame (MAIN) plus a
 * part that moves up and down (HEIGHT_ADJUSTABLE), turned to match the block's horizontal facing.
 * Every combination of the four facings and nine heights (0 to 8 pixels) is built once when the
 * class loads and stored in SHAPES, so shape() only rounds the height and looks up a cached shape.
 * Orientation turns a facing into quarter turns and a yaw angle. It also rotates boxes about the
 * block's vertical centre line.
 */
package com.lordavan.create_armored_constructs.block;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class StructuralSteelSeatGeometry {
    /**
     * Coordinates below are written in sixteenths of a block; pixels() multiplies each one by this
     * factor.
     */
    private static final double PIXEL = 1.0 / 16.0;

    /**
     * The boxes are written for a seat facing NORTH, where rotate() leaves them unchanged. These
     * boxes never move with the height setting.
     */
    private static final AABB[] MAIN = new AABB[] {
            pixels(0.0D, 0.0D, 14.0D, 16.0D, 2.0D, 16.0D),
            pixels(14.0D, 2.0D, 14.0D, 16.0D, 20.0D, 16.0D),
            pixels(0.0D, 2.0D, 14.0D, 2.0D, 20.0D, 16.0D)
    };

    /**
     * Each box here is raised by the height setting before it is rotated. At height 8 the first
     * box spans 20 to 28 pixels instead of 12 to 20.
     */
    private static final AABB[] HEIGHT_ADJUSTABLE = new AABB[] {
            pixels(0.0D, 12.0D, 11.0D, 16.0D, 20.0D, 17.0D),
            pixels(5.0D, 3.0D, 14.0D, 11.0D, 12.0D + (1.0D / 3.0D), 16.0D),
            pixels(0.0D, 0.0D, 0.0D, 16.0D, 6.0D, 14.0D),
            pixels(12.0D, 4.0D, 14.0D, 14.0D, 6.0D, 16.0D),
            pixels(2.0D, 4.0D, 14.0D, 4.0D, 6.0D, 16.0D)
    };

    /**
     * Static fields are set up in the order they appear. This line must stay below MAIN and
     * HEIGHT_ADJUSTABLE, or buildShapes would loop over null arrays.
     */
    private static final VoxelShape[][] SHAPES = buildShapes();

    private StructuralSteelSeatGeometry() {}

    /**
     * orientation() is called only to reject UP and DOWN with a clear message. Without it,
     * get2DDataValue() gives -1 for those and the array lookup fails. The height is rounded and
     * then clamped to 0..8: 3.6 becomes 4, -2 becomes 0 and 12 becomes 8.
     */
    public static VoxelShape shape(Direction facing, float heightPixels) {
        orientation(facing);
        int height = Math.max(0, Math.min(8, Math.round(heightPixels)));
        return SHAPES[facing.get2DDataValue()][height];
    }

    /**
     * The first index is get2DDataValue(), which is 0 to 3 for the four horizontal directions
     * (SOUTH, WEST, NORTH, EAST). The second index is the height in whole pixels.
     */
    private static VoxelShape[][] buildShapes() {
        VoxelShape[][] shapes = new VoxelShape[4][9];
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            for (int height = 0; height <= 8; height++) {
                shapes[facing.get2DDataValue()][height] = buildShape(facing, height);
            }
        }
        return shapes;
    }

    /**
     * Joins the rotated MAIN boxes with the HEIGHT_ADJUSTABLE boxes, which are shifted up by
     * heightPixels/16 first. For height 4 the offset is 0.25, so the 0..6 pixel box becomes 4..10.
     */
    private static VoxelShape buildShape(Direction facing, int heightPixels) {
        Orientation orientation = orientation(facing);
        VoxelShape result = Shapes.empty();

        for (AABB box : MAIN) {
            result = Shapes.or(result, Shapes.create(orientation.rotate(box)));
        }

        double offset = heightPixels * PIXEL;
        for (AABB box : HEIGHT_ADJUSTABLE) {
            result = Shapes.or(result, Shapes.create(orientation.rotate(box.move(0.0D, offset, 0.0D))));
        }

        // optimize() merges the joined boxes into a simpler shape before it is cached.
        return result.optimize();
    }

    public static Orientation orientation(Direction facing) {
        if (!facing.getAxis().isHorizontal()) {
            throw new IllegalArgumentException("Structural Steel Seat must face horizontally");
        }
        return new Orientation(facing);
    }

    private static AABB pixels(double minX, double minY, double minZ,
                               double maxX, double maxY, double maxZ) {
        return new AABB(minX * PIXEL, minY * PIXEL, minZ * PIXEL,
                maxX * PIXEL, maxY * PIXEL, maxZ * PIXEL);
    }

    /**
     * Rotates about the vertical axis through the block centre (0.5, 0.5); NORTH is the unrotated
     * frame.
     */
    public record Orientation(Direction facing) {
        /**
         * Gives NORTH→0, EAST→1, SOUTH→2, WEST→3, since get2DDataValue() is SOUTH 0, WEST 1, NORTH
         * 2, EAST 3.
         */
        public int quarterTurns() {
            return (facing.get2DDataValue() + 2) & 3;
        }

        /**
         * Gives -90 degrees per quarter turn, so EAST is -90 and WEST is -270. The zero case is
         * split off because -90.0F * 0 would give -0.0F.
         */
        public float dynamicYawDegrees() {
            int turns = quarterTurns();
            return turns == 0 ? 0.0F : -90.0F * turns;
        }

        /**
         * Maps the four corners of the box's footprint and takes their min and max. For EAST,
         * right is SOUTH and back is WEST, so (x, z) becomes (1 - z, x). MAIN's first box, x 0..1
         * and z 0.875..1, becomes x 0..0.125 and z 0..1.
         */
        public AABB rotate(AABB box) {
            Direction right = facing.getClockWise();
            Direction back = facing.getOpposite();

            double[] first = transform(box.minX, box.minZ, right, back);
            double minX = first[0];
            double maxX = first[0];
            double minZ = first[1];
            double maxZ = first[1];

            // All four corners are needed because a turn can make any corner the new minimum.
            double[][] corners = new double[][] {
                    transform(box.minX, box.maxZ, right, back),
                    transform(box.maxX, box.minZ, right, back),
                    transform(box.maxX, box.maxZ, right, back)
            };
            for (double[] corner : corners) {
                minX = Math.min(minX, corner[0]);
                maxX = Math.max(maxX, corner[0]);
                minZ = Math.min(minZ, corner[1]);
                maxZ = Math.max(maxZ, corner[1]);
            }
            // Only quarter turns about the vertical axis are applied, so the Y extent is copied
            // unchanged.
            return new AABB(minX, box.minY, minZ, maxX, box.maxY, maxZ);
        }

        /**
         * Local x follows the facing's right-hand direction and local z its back direction. Each
         * is scaled by that direction's unit step and then shifted back from the centre.
         */
        private static double[] transform(double x, double z, Direction right, Direction back) {
            double localX = x - 0.5D;
            double localZ = z - 0.5D;
            return new double[] {
                    0.5D + localX * right.getStepX() + localZ * back.getStepX(),
                    0.5D + localX * right.getStepZ() + localZ * back.getStepZ()
            };
        }
    }
}
