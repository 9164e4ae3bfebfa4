// Stand-in for FramedBlocks' FramedDoubleBlockEntity (not the real class): a framed block with two camos.
package xfacthd.framedblocks.common.blockentity.doubled;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import xfacthd.framedblocks.api.block.blockentity.FramedBlockEntity;
import xfacthd.framedblocks.api.camo.CamoContainer;
import xfacthd.framedblocks.api.camo.EmptyCamoContainer;

public class FramedDoubleBlockEntity extends FramedBlockEntity {
    private CamoContainer<?, ?> camoTwo = EmptyCamoContainer.EMPTY;

    public FramedDoubleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public CamoContainer<?, ?> getCamoTwo() {
        return camoTwo;
    }

    @Override
    public void setCamo(CamoContainer<?, ?> camo, boolean secondary) {
        if (secondary) {
            this.camoTwo = camo == null ? EmptyCamoContainer.EMPTY : camo;
            setChanged();
        } else {
            super.setCamo(camo, false);
        }
    }
}
