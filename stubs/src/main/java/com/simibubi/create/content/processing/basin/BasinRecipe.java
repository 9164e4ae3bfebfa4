// Stand-in for Create's BasinRecipe (not the real class): a processing recipe run in a basin;
// apply matches each ingredient against the basin's input stacks and moves results to the output.
package com.simibubi.create.content.processing.basin;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

public class BasinRecipe extends StandardProcessingRecipe<RecipeInput> {
    public BasinRecipe(IRecipeTypeInfo type, ProcessingRecipeParams params) {
        super(type, params);
    }

    /** Tries the recipe on the basin; with test true nothing is changed. */
    public static boolean apply(BasinBlockEntity basin, Recipe<?> recipe, boolean test) {
        // Checks neither the required heat, fluids nor free output space before consuming.
        // Create's basin recipes check all of these first, so here the inputs are taken even when
        // some results fit in no output slot.
        ItemStackHandler input = basin.getInputInventory();
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < input.getSlots(); i++) stacks.add(input.getStackInSlot(i).copy());
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) continue;
            boolean found = false;
            for (ItemStack stack : stacks) {
                if (stack.isEmpty() || !ingredient.test(stack)) continue;
                stack.shrink(1);
                found = true;
                break;
            }
            if (!found) return false;
        }
        if (test) return true;
        for (int i = 0; i < input.getSlots(); i++) input.setStackInSlot(i, stacks.get(i));
        List<ItemStack> results = new ArrayList<>();
        if (recipe instanceof BasinRecipe basinRecipe)
            results.addAll(basinRecipe.rollResults(basin.getLevel() == null ? net.minecraft.util.RandomSource.create() : basin.getLevel().random));
        else if (basin.getLevel() != null)
            results.add(recipe.getResultItem(basin.getLevel().registryAccess()).copy());
        for (ItemStack result : results) {
            ItemStack remainder = result;
            for (int i = 0; i < basin.getOutputInventory().getSlots() && !remainder.isEmpty(); i++)
                remainder = basin.getOutputInventory().insertItem(i, remainder, false);
        }
        basin.notifyUpdate();
        return true;
    }

    /** A shapeless crafting recipe as a basin (mixing) recipe. */
    public static RecipeHolder<BasinRecipe> convertShapeless(RecipeHolder<?> recipe) {
        if (!(recipe.value() instanceof ShapelessRecipe shapeless)) return null;
        ProcessingRecipeParams params = new ProcessingRecipeParams();
        params.withIngredients(shapeless.getIngredients());
        ItemStack result = shapeless.getResultItem(null);
        params.withResults(NonNullList.of(ProcessingOutput.EMPTY, new ProcessingOutput(result, 1)));
        return new RecipeHolder<>(recipe.id(), new BasinRecipe(AllRecipeTypes.MIXING, params));
    }

    @Override
    protected int getMaxInputCount() {
        return 64;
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
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }
}
