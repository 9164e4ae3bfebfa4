// Stand-in for Copycats+' IMultiStateCopycatBlock (not the real class): which part of a multi-state copycat an interaction hits.
package com.copycatsplus.copycats.foundation.copycat.multistate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public interface IMultiStateCopycatBlock {
    String getPropertyFromInteraction(BlockState state, BlockGetter level, BlockPos pos, BlockHitResult hit, boolean isClient);
}
