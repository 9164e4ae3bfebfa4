// Stand-in for Minecraft's multipart Selector (not the real class): a condition and the model it selects.
package net.minecraft.client.renderer.block.model.multipart;

import java.util.function.Predicate;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Selector {
    private final Condition condition;
    private final UnbakedModel variant;

    public Selector(Condition condition, UnbakedModel variant) {
        this.condition = condition;
        this.variant = variant;
    }

    public UnbakedModel getVariant() { return variant; }

    public Predicate<BlockState> getPredicate(StateDefinition<Block, BlockState> definition) {
        return condition.getPredicate(definition);
    }
}
