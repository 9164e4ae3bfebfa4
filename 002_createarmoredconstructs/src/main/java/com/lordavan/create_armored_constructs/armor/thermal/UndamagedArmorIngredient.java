/*
 * Wraps another ingredient and additionally rejects stacks that ArmorDamage applies to whose armor
 * damage scale is not zero; the codec stores only the wrapped ingredient under "base".
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.mojang.serialization.MapCodec;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/// Matches the base ingredient only while the stack is not subject to armor damage
/// or carries no armor damage (damage scale 0).
public record UndamagedArmorIngredient(Ingredient base) implements ICustomIngredient {

    public static final MapCodec<UndamagedArmorIngredient> CODEC =
            Ingredient.CODEC.fieldOf("base").xmap(UndamagedArmorIngredient::new, UndamagedArmorIngredient::base);

    @Override
    public boolean test(ItemStack stack) {
        return base.test(stack) && (!ArmorDamage.applies(stack) || ArmorDamage.read(stack).scale == 0.0);
    }

    @Override
    public Stream<ItemStack> getItems() {
        // Display items are the base items that pass test, so base stacks counted as damaged are
        // left out.
        return Arrays.stream(base.getItems()).filter(this::test);
    }

    @Override
    public boolean isSimple() {
        // False because matching reads each stack's armor damage, not only its item.
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return ArmorThermalRegistry.UNDAMAGED.get();
    }
}
