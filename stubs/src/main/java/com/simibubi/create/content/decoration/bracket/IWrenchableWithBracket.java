// Stand-in for Create's IWrenchableWithBracket (not the real interface): brackets are not modelled
// here, so there is never a bracket to remove.
package com.simibubi.create.content.decoration.bracket;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public interface IWrenchableWithBracket extends IWrenchable {
    default boolean tryRemoveBracket(UseOnContext context) {
        return false;
    }

    @Override
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        if (tryRemoveBracket(context)) return InteractionResult.SUCCESS;
        return IWrenchable.super.onWrenched(state, context);
    }
}
