// Stand-in for Copycats+' ICopycatBlock (not the real class): the material a copycat block would accept from an item.
package com.copycatsplus.copycats.foundation.copycat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface ICopycatBlock {
    @Nullable
    default BlockState getAcceptedBlockState(Level level, BlockPos pos, ItemStack stack, Direction face) {
        return stack.getItem() instanceof BlockItem blockItem ? blockItem.getBlock().defaultBlockState() : null;
    }
}
