// Stand-in for FramedBlocks' EmptyCamoContainer (not the real class): no camo (air).
package xfacthd.framedblocks.api.camo;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class EmptyCamoContainer extends CamoContainer<Object, EmptyCamoContainer> {
    public static final EmptyCamoContainer EMPTY = new EmptyCamoContainer();

    private EmptyCamoContainer() {
    }

    @Override
    public BlockState getState() {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean isEmpty() {
        return true;
    }
}
