/*
 * Supplies the item form of painted hull blocks, whose displayed name ArmorThermalText.name
 * derives from the stack together with the block's own name.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalText;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class PaintedHullBlockItem extends BlockItem {
    public PaintedHullBlockItem(Block block, Properties properties) { super(block, properties); }
    /**
     * The block's name serves as the base, so painted blocks show their color-and-base name here.
     */
    @Override public Component getName(ItemStack stack) { return ArmorThermalText.name(stack,getBlock().getName()); }
}
