// Stand-in for FramedBlocks' AbstractBlockCamoContainerFactory (not the real class): turns items into block camos and back.
package xfacthd.framedblocks.api.camo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractBlockCamoContainerFactory<T extends AbstractBlockCamoContainer<T>> {
    @Nullable
    protected BlockState getStateFromItemStack(Level level, BlockPos pos, Player player, ItemStack stack) {
        return stack.getItem() instanceof BlockItem blockItem ? blockItem.getBlock().defaultBlockState() : null;
    }

    @Nullable
    public abstract T createContainer(BlockState state, Level level, BlockPos pos, Player player, ItemStack stack);

    public abstract ItemStack dropCamo(T container);
}
