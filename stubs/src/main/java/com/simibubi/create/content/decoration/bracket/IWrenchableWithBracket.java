// Stand-in for Create's IWrenchableWithBracket (not the real interface): a wrench first takes off the
// bracket the block entity carries and hands it back to the player.
package com.simibubi.create.content.decoration.bracket;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public interface IWrenchableWithBracket extends IWrenchable {
    default boolean tryRemoveBracket(UseOnContext context) {
        Optional<ItemStack> bracket = removeBracket(context.getLevel(), context.getClickedPos(), false);
        if (bracket.isEmpty()) return false;
        Player player = context.getPlayer();
        if (!context.getLevel().isClientSide && player != null && !player.isCreative())
            player.getInventory().placeItemBackInInventory(bracket.get());
        return true;
    }

    /** Takes the bracket off the block entity at pos; its item, or empty when it has none. */
    default Optional<ItemStack> removeBracket(BlockGetter world, BlockPos pos, boolean inOnReplacedContext) {
        BracketedBlockEntityBehaviour behaviour = BlockEntityBehaviour.get(world, pos, BracketedBlockEntityBehaviour.TYPE);
        BlockState removed = behaviour == null ? null : behaviour.removeBracket(inOnReplacedContext);
        return removed == null ? Optional.empty() : Optional.of(new ItemStack(removed.getBlock()));
    }

    @Override
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        if (tryRemoveBracket(context)) return InteractionResult.SUCCESS;
        return IWrenchable.super.onWrenched(state, context);
    }
}
