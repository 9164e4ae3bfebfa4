// Stand-in for FramedBlocks' FramedBlockEntity (not the real class): keeps the camo of a framed block.
package xfacthd.framedblocks.api.block.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import xfacthd.framedblocks.api.camo.CamoContainer;
import xfacthd.framedblocks.api.camo.EmptyCamoContainer;

public class FramedBlockEntity extends BlockEntity {
    private CamoContainer<?, ?> camo = EmptyCamoContainer.EMPTY;

    public FramedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public CamoContainer<?, ?> getCamo() {
        return camo;
    }

    /** Sets the primary camo ({@code secondary} selects the second slot in double blocks). */
    public void setCamo(CamoContainer<?, ?> camo, boolean secondary) {
        this.camo = camo == null ? EmptyCamoContainer.EMPTY : camo;
        setChanged();
    }

    public void onLoad() {
    }
}
