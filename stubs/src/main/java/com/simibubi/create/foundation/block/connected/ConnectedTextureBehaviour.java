// Stand-in for Create's ConnectedTextureBehaviour (not the real class): which sprite shift a face
// uses and which neighbours it connects to.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ConnectedTextureBehaviour {
    public abstract CTSpriteShiftEntry getShift(BlockState state, Direction direction, TextureAtlasSprite sprite);

    public abstract CTType getDataType(BlockAndTintGetter world, BlockPos pos, BlockState state, Direction direction);

    public boolean buildContextForOccludedDirections() {
        return false;
    }

    /** Blocked when the block in front of the other one (on the face side) is the same block. */
    protected boolean isBeingBlocked(BlockState state, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos, Direction face) {
        BlockPos blockingPos = otherPos.relative(face);
        return reader.getBlockState(blockingPos).getBlock() == state.getBlock()
                && face.getAxis().choose(pos.getX(), pos.getY(), pos.getZ()) == face.getAxis().choose(otherPos.getX(), otherPos.getY(), otherPos.getZ());
    }

    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos, Direction face) {
        return !isBeingBlocked(state, reader, pos, otherPos, face) && state.getBlock() == other.getBlock();
    }

    public abstract static class Base extends ConnectedTextureBehaviour {
        @Override
        public abstract CTSpriteShiftEntry getShift(BlockState state, Direction direction, TextureAtlasSprite sprite);

        @Override
        public CTType getDataType(BlockAndTintGetter world, BlockPos pos, BlockState state, Direction direction) {
            CTSpriteShiftEntry shift = getShift(state, direction, null);
            return shift == null ? null : shift.getType();
        }
    }
}
