// Stand-in for FramedBlocks' AbstractBlockCamoContainer (not the real class): a camo made of a block state.
package xfacthd.framedblocks.api.camo.block;

import net.minecraft.world.level.block.state.BlockState;
import xfacthd.framedblocks.api.camo.CamoContainer;

public abstract class AbstractBlockCamoContainer<T extends AbstractBlockCamoContainer<T>> extends CamoContainer<BlockState, T> {
    protected final BlockState state;

    protected AbstractBlockCamoContainer(BlockState state) {
        this.state = state;
    }

    @Override
    public BlockState getState() {
        return state;
    }

    /** The same kind of container holding another state (e.g. after rotation). */
    public abstract T copyWithState(BlockState state);
}
