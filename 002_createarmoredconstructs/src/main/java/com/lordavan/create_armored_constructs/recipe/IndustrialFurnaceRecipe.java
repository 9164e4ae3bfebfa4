/*
 * Create processing recipe for the industrial furnace, allowing up to 8 ingredients and 4 outputs,
 * with optional heat and duration. It matches only when findIngredientSlots can give every
 * ingredient its own unit from the input slots. Slot counts serve as capacities in
 * CapacitatedIngredientMatcher. An unset duration falls back to 1200 and an unset heat falls back
 * to HEATED.
 */
package com.lordavan.create_armored_constructs.recipe;

import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.Level;

public final class IndustrialFurnaceRecipe extends StandardProcessingRecipe<RecipeInput> {
	public IndustrialFurnaceRecipe(ProcessingRecipeParams params) {
		super(IndustrialFurnaceRecipeTypes.TYPE_INFO, params);
	}

	@Override
	public boolean matches(RecipeInput input, Level level) {
		return findIngredientSlots(input).isPresent();
	}

	@Override
	protected int getMaxInputCount() {
		return 8;
	}

	@Override
	protected int getMaxOutputCount() {
		return 4;
	}

	@Override
	protected boolean canRequireHeat() {
		return true;
	}
	@Override
	protected boolean canSpecifyDuration() {
		return true;
	}

	@Override
	public int getProcessingDuration() {
		int configured = super.getProcessingDuration();
		// Zero or a negative value means unset.
		return configured > 0 ? configured : 1200;
	}

	@Override
	public HeatCondition getRequiredHeat() {
		HeatCondition configured = super.getRequiredHeat();
		// NONE is upgraded to HEATED, so this recipe never reports that it needs no heat.
		return configured == HeatCondition.NONE ? HeatCondition.HEATED : configured;
	}

	/**
	 * Assigns each ingredient to an input slot, treating each slot's stack count as the number of
	 * ingredients it can satisfy, so duplicated ingredients cannot all be met by a single item.
	 */
	public Optional<int[]> findIngredientSlots(RecipeInput input) {
		// A recipe with no ingredients never matches.
		if (input == null || input.isEmpty() || getIngredients().isEmpty() || input.size() == 0)
			return Optional.empty();

		boolean[][] candidates = new boolean[getIngredients().size()][input.size()];
		int[] counts = new int[input.size()];
		for (int slot = 0; slot < input.size(); slot++) {
			ItemStack stack = input.getItem(slot);
			// Example: with ingredients [iron, iron], a slot holding 1 iron has capacity 1 and
			// fails. With 2 iron, both ingredients map to that slot, giving [0,0]. Empty slots
			// keep count 0 and no candidates.
			counts[slot] = stack.getCount();
			if (stack.isEmpty()) continue;
			for (int ingredient = 0; ingredient < candidates.length; ingredient++)
				candidates[ingredient][slot] = getIngredients().get(ingredient).test(stack);
		}

		// Index i of the result is the slot chosen for ingredient i.
		return CapacitatedIngredientMatcher.match(candidates, counts);
	}

}
