// Stand-in for Create's ItemApplicationRecipe (not the real class): applies a held item (slot 1)
// to a processed item (slot 0).
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

public class ItemApplicationRecipe extends ProcessingRecipe<RecipeWrapper, ItemApplicationRecipeParams> {
    private final boolean keepHeldItem;

    public ItemApplicationRecipe(IRecipeTypeInfo type, ItemApplicationRecipeParams params) {
        super(type, params);
        this.keepHeldItem = params.keepHeldItem;
    }

    @Override
    public boolean matches(RecipeWrapper inv, Level level) {
        return getProcessedItem().test(inv.getItem(0)) && getRequiredHeldItem().test(inv.getItem(1));
    }

    @Override
    protected int getMaxInputCount() {
        return 2;
    }

    @Override
    protected int getMaxOutputCount() {
        return 4;
    }

    public boolean shouldKeepHeldItem() {
        return keepHeldItem;
    }

    public Ingredient getRequiredHeldItem() {
        if (ingredients.size() < 2) throw new IllegalStateException("Item Application Recipe has no tool!");
        return ingredients.get(1);
    }

    public Ingredient getProcessedItem() {
        if (ingredients.isEmpty()) throw new IllegalStateException("Item Application Recipe has no ingredient!");
        return ingredients.get(0);
    }
}
