/*
 * A recipe ingredient with no parameters, hence its unit codec, that matches stacks ArmorDamage
 * applies to whose damage scale is at least 0.875. It is marked non-simple because the match
 * depends on the stack's data, not only its item.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

public record DamagedArmorIngredient() implements ICustomIngredient {
    public static final DamagedArmorIngredient INSTANCE = new DamagedArmorIngredient();
    public static final MapCodec<DamagedArmorIngredient> CODEC = MapCodec.unit(INSTANCE);

    @Override public boolean test(ItemStack stack) { return ArmorDamage.applies(stack) && ArmorDamage.read(stack).scale >= 0.875; }
    @Override public boolean isSimple() { return false; }
    @Override public IngredientType<?> getType() { return ArmorThermalRegistry.DAMAGED.get(); }
    /**
     * Shows every registered item that ArmorDamage applies to, each with a fresh record written to
     * it.
     */
    @Override public Stream<ItemStack> getItems() {
        return BuiltInRegistries.ITEM.stream().map(ItemStack::new).filter(ArmorDamage::applies).map(stack -> {
                ArmorDamage.write(stack, new ArmorThermalRecord(1, 0, 0));
                return stack;
        });
    }
}
