// Stand-in for FramedBlocks' SimpleBlockCamoContainerFactory (not the real class).
package xfacthd.framedblocks.api.camo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class SimpleBlockCamoContainerFactory extends AbstractBlockCamoContainerFactory<SimpleBlockCamoContainer> {
    @Override
    @Nullable
    public SimpleBlockCamoContainer createContainer(BlockState state, Level level, BlockPos pos, Player player, ItemStack stack) {
        return state == null ? null : new SimpleBlockCamoContainer(state);
    }

    @Override
    public ItemStack dropCamo(SimpleBlockCamoContainer container) {
        return new ItemStack(container.getState().getBlock());
    }

    @Nullable
    public SimpleBlockCamoContainer applyCamoInCraftingRecipe(ItemStack stack) {
        if (!(stack.getItem() instanceof BlockItem blockItem)) return null;
        Block block = blockItem.getBlock();
        return new SimpleBlockCamoContainer(block.defaultBlockState());
    }
}
