// Stand-in for NeoForge's EventHooks (not the real class): only what the arcon mod uses.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class EventHooks {
    private EventHooks() {
    }

    /** Whether the player may harvest the block: true unless it needs a tool the player lacks. */
    public static boolean doPlayerHarvestCheck(Player player, BlockState state, BlockGetter level, BlockPos pos) {
        return !state.requiresCorrectToolForDrops() || player.hasCorrectToolForDrops(state);
    }
}
