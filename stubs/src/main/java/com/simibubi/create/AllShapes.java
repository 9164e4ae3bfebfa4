// Stand-in for Create's AllShapes (not the real class): only the shape builder.
package com.simibubi.create;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Only the Builder is provided: it unions boxes into one VoxelShape, cuts boxes out with erase,
 * and hands the result to VoxelShaper for rotated variants.
 */
public class AllShapes {
    public static class Builder {
        private VoxelShape shape;

        public Builder(VoxelShape shape) {
            this.shape = shape;
        }

        public Builder add(VoxelShape shape) {
            this.shape = Shapes.or(this.shape, shape);
            return this;
        }

        public Builder add(double x1, double y1, double z1, double x2, double y2, double z2) {
            return add(Block.box(x1, y1, z1, x2, y2, z2));
        }

        public Builder erase(double x1, double y1, double z1, double x2, double y2, double z2) {
            this.shape = Shapes.join(shape, Block.box(x1, y1, z1, x2, y2, z2), BooleanOp.ONLY_FIRST);
            return this;
        }

        public VoxelShape build() {
            return shape;
        }

        /** The shape is given facing up; the shaper holds it rotated to every direction. */
        public VoxelShaper forDirectional() {
            return forDirectional(Direction.UP);
        }

        public VoxelShaper forDirectional(Direction direction) {
            return VoxelShaper.forDirectional(shape, direction);
        }

        public VoxelShaper forHorizontal(Direction direction) {
            return VoxelShaper.forHorizontal(shape, direction);
        }

        public VoxelShaper forAxis() {
            return VoxelShaper.forAxis(shape, Axis.Y);
        }
    }
}
