// Stand-in for FramedBlocks' SimpleBlockCamoContainer (not the real class).
package xfacthd.framedblocks.api.camo.block;

import net.minecraft.world.level.block.state.BlockState;

public class SimpleBlockCamoContainer extends AbstractBlockCamoContainer<SimpleBlockCamoContainer> {
    public SimpleBlockCamoContainer(BlockState state) {
        super(state);
    }

    @Override
    public SimpleBlockCamoContainer copyWithState(BlockState state) {
        return new SimpleBlockCamoContainer(state);
    }
}
