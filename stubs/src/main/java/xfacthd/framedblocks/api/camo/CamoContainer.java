// Stand-in for FramedBlocks' CamoContainer (not the real class): what a framed block is dressed in.
package xfacthd.framedblocks.api.camo;

import net.minecraft.world.level.block.state.BlockState;

public abstract class CamoContainer<C, T extends CamoContainer<C, T>> {
    /** Block state used for the camo's appearance and properties. */
    public abstract BlockState getState();

    public boolean isEmpty() {
        return false;
    }
}
