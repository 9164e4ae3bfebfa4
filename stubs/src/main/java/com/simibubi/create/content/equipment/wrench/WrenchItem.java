// Stand-in for Create's WrenchItem (not the real class): using it on an IWrenchable block calls
// onWrenched, or onSneakWrenched while sneaking.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        boolean canUse = player != null && player.mayBuild();
        if (!canUse)
            return super.useOn(context);

        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        Block block = state.getBlock();
        // Non-IWrenchable blocks go straight to the plain item use here, while Create's wrench can
        // also sneak-pick-up blocks in its wrench-pickup tag.
        if (!(block instanceof IWrenchable actor))
            return super.useOn(context);

        if (player.isShiftKeyDown())
            return actor.onSneakWrenched(state, context);
        return actor.onWrenched(state, context);
    }
}
