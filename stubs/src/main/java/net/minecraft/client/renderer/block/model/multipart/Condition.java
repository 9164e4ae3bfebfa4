// Stand-in for Minecraft's multipart Condition (not the real class).
package net.minecraft.client.renderer.block.model.multipart;

import java.util.function.Predicate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

@FunctionalInterface
public interface Condition {
    Condition TRUE = definition -> state -> true;
    Condition FALSE = definition -> state -> false;

    Predicate<BlockState> getPredicate(StateDefinition<Block, BlockState> definition);
}
