/*
 * Hooks Create's basin recipes so that armor with damage cannot be used up as an input when the
 * recipe's result is itself armor. It also adjusts the shapeless hull recoloring recipes that are
 * converted for basin use, so those recipes accept only undamaged armor. The two hooks are
 * independent. The first filters every ingredient test inside apply. The second edits the
 * converted recipe once, right after conversion.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.UndamagedArmorIngredient;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.basin.BasinRecipe;

import java.util.Arrays;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BasinRecipe.class, remap = false)
public abstract class ArmorThermalBasinMixin {
	/**
	 * Every Ingredient.test call made inside apply passes through here, so this check runs for
	 * each stack the basin tries against each ingredient.
	 */
	@WrapOperation(
			method = "apply(Lcom/simibubi/create/content/processing/basin/BasinBlockEntity;Lnet/minecraft/world/item/crafting/Recipe;Z)Z",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/crafting/Ingredient;test(Lnet/minecraft/world/item/ItemStack;)Z")
	)
	private static boolean arcon$rejectDamageLosingInput(
			Ingredient ingredient,
			ItemStack item,
			Operation<Boolean> original,
			BasinBlockEntity basin,
			Recipe<?> recipe,
			boolean simulate
	) {
		// The rejection needs two things: the recipe's result counts for ArmorDamage, and the
		// tested stack carries a positive damage scale. For example, a scale of 0.0 falls through
		// to the normal test, while 0.25 reports no match and leaves the damaged stack in the
		// basin.
		if (ArmorDamage.applies(recipe.getResultItem(basin.getLevel().registryAccess()))
				&& ArmorDamage.read(item).scale > 0.0D) {
			return false;
		}
		return original.call(ingredient, item);
	}

	/**
	 * Runs after convertShapeless has built its result, and edits that result rather than
	 * replacing it.
	 */
	@Inject(method = "convertShapeless", at = @At("RETURN"))
	private static void arcon$guardComponentLosingConversion(
			RecipeHolder<?> source,
			CallbackInfoReturnable<RecipeHolder<BasinRecipe>> callback
	) {
		RecipeHolder<BasinRecipe> converted = callback.getReturnValue();
		// A null return means nothing was converted. Only ids in the "arcon" namespace whose path
		// starts with "recoloring/crafting/hull_" are changed; every other recipe is left exactly
		// as converted.
		if (converted == null || !source.id().getNamespace().equals("arcon")
				|| !source.id().getPath().startsWith("recoloring/crafting/hull_")) {
			return;
		}

		NonNullList<Ingredient> ingredients = converted.value().getIngredients();
		for (int index = 0; index < ingredients.size(); index++) {
			Ingredient ingredient = ingredients.get(index);
			// An ingredient is wrapped if any one of its candidate stacks counts for ArmorDamage.
			// Ingredients with no armor candidates stay as they are, and set replaces each entry
			// at the same index.
			if (Arrays.stream(ingredient.getItems()).anyMatch(ArmorDamage::applies)) {
				ingredients.set(index, new UndamagedArmorIngredient(ingredient).toVanilla());
			}
		}
	}
}
