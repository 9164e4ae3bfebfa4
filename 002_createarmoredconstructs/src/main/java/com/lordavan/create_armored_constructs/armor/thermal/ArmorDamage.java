/*
 * Stores thermal armor damage on item stacks and derives it from block states, so damage can
 * follow an armor piece between block and item form. Only blocks whose state has the SCALE
 * property count as thermal armor, and each method checks that first. An item keeps only scale,
 * rust and pattern under KEY in its custom data. Heat and cooling time are never written, so they
 * read back as zero.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;

public final class ArmorDamage {
    public static final String KEY = "ArconThermalDamage";

    private ArmorDamage() {
    }

    public static boolean applies(BlockState state) {
        return state.hasProperty(ThermalHullArmorBlock.SCALE);
    }

    public static boolean applies(ItemStack stack) {
        // An item counts when it places a block whose default state has SCALE.
        return stack.getItem() instanceof BlockItem item && applies(item.getBlock().defaultBlockState());
    }

    public static ArmorThermalRecord read(ItemStack stack) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A stack without the entry yields an empty compound, which loads as an all-zero record.
        return ArmorThermalRecord.load(root.getCompound(KEY));
    }

    public static void write(ItemStack stack, ArmorThermalRecord r) {
        if (!applies(stack)) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            CompoundTag tag = new CompoundTag();
            tag.putDouble("scale", r.scale);
            tag.putDouble("rust", r.rust);
            tag.putInt("pattern", r.pattern);
            // A record with zero scale also has zero rust, so its entry is removed and undamaged
            // items carry no thermal data.
            if (r.scale > 0) {
                root.put(KEY, tag);
            } else {
                root.remove(KEY);
            }
        });
    }

    public static ArmorThermalRecord fromState(BlockState state) {
        // Block properties hold eighths, so SCALE 4 and RUST 2 become scale 0.5 and rust 0.25.
        return applies(state) ? new ArmorThermalRecord(
            state.getValue(ThermalHullArmorBlock.SCALE) / 8.0, state.getValue(ThermalHullArmorBlock.RUST) / 8.0,
            state.getValue(ThermalHullArmorBlock.PATTERN)) : new ArmorThermalRecord(0, 0, 0);
    }

    public static void preserve(ItemStack in, ItemStack out) {
        if (!applies(in) || !applies(out)) {
            return;
        }
        // Damage is only carried over between items of the same material.
        String first = BuiltInRegistries.ITEM.getKey(in.getItem()).getPath().split("_")[1];
        String second = BuiltInRegistries.ITEM.getKey(out.getItem()).getPath().split("_")[1];
        // The second part of each registry path must match before damage and the variant selection
        // are copied.
        if (first.equals(second)) {
            write(out, read(in));
            ArmorVariantSelection.set(out, ArmorVariantSelection.get(in));
        }
    }
}
