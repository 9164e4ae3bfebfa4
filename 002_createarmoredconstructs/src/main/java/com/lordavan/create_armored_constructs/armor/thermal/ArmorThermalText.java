/*
 * Builds display names for thermally damaged armor items from the damage stored on the stack.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ArmorThermalText {
    private ArmorThermalText() {
    }

    // Rust takes precedence over scale; null when the item shows no damage.
    public static String kind(ItemStack stack) {
        if (!ArmorDamage.applies(stack)) {
            return null;
        }
        var damage = ArmorDamage.read(stack);
        // Stages count whole quarters, so rust or scale below 0.25 shows no damage word.
        if (ArmorThermalRecord.stage(damage.rust) > 0) {
            return "rust";
        }
        return ArmorThermalRecord.stage(damage.scale) > 0 ? "scaled" : null;
    }

    // The material word is the second part of the item's registry path.
    public static Component name(ItemStack stack, Component original) {
        String kind = kind(stack);
        if (kind == null) {
            return original;
        }
        // A path a_b_c gives b, which selects the block name key block.arcon.hull_b passed into
        // the scaled or rust name.
        String material = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().split("_")[1];
        return Component.translatable(
            "item.arcon.thermal." + kind + ".name",
            Component.translatable("block.arcon.hull_" + material));
    }
}
