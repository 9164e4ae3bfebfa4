// Stand-in for Create's BracketedBlockEntityBehaviour (not the real class): the bracket block state
// a pipe or shaft carries; air when it has none.
package com.simibubi.create.content.decoration.bracket;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BracketedBlockEntityBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<BracketedBlockEntityBehaviour> TYPE = new BehaviourType<>("bracket");

    private BlockState bracket;

    public BracketedBlockEntityBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public void applyBracket(BlockState state) {
        this.bracket = state;
    }

    public boolean isBracketPresent() {
        return bracket != null;
    }

    /** Takes the bracket off; the removed state, or null when there was none. */
    public BlockState removeBracket(boolean inOnReplacedContext) {
        BlockState removed = bracket;
        bracket = null;
        if (removed != null) blockEntity.setChanged();
        return removed;
    }

    public BlockState getBracket() {
        return bracket == null ? Blocks.AIR.defaultBlockState() : bracket;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }
}
