// Stand-in for CBC's BigCannonMunitionBlock (not the real class): a block that can be loaded into a big cannon.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public interface BigCannonMunitionBlock {
    BooleanProperty DAMP = BooleanProperty.create("damp");
    BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /** The item a loaded munition turns back into when taken out of the cannon. */
    default ItemStack getExtractedItem(StructureBlockInfo info, HolderLookup.Provider registries) {
        return info == null || info.state().isAir() ? ItemStack.EMPTY : new ItemStack(info.state().getBlock());
    }
}
