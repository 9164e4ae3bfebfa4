// Stand-in for Create's DeployerRecipeSearchEvent (not the real class): posted when a deployer
// looks for a recipe; listeners add candidates and the highest priority one wins.
package com.simibubi.create.content.kinetics.deployer;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

public class DeployerRecipeSearchEvent extends Event implements ICancellableEvent {
    private final RecipeWrapper inventory;
    private RecipeHolder<? extends Recipe<?>> recipe;
    private int maxPriority = 0;

    public DeployerRecipeSearchEvent(RecipeWrapper inventory) {
        this.inventory = inventory;
    }

    public RecipeWrapper getInventory() {
        return inventory;
    }

    public RecipeHolder<? extends Recipe<?>> getRecipe() {
        if (isCanceled()) return null;
        return recipe;
    }

    /** Offers a recipe; it is looked at only when its priority beats the best so far. */
    public void addRecipe(Supplier<Optional<? extends RecipeHolder<? extends Recipe<?>>>> recipeSupplier, int priority) {
        if (!shouldAddRecipeWithPriority(priority)) return;
        recipeSupplier.get().ifPresent(newRecipe -> {
            this.recipe = newRecipe;
            maxPriority = priority;
        });
    }

    public boolean shouldAddRecipeWithPriority(int priority) {
        return !isCanceled() && priority > maxPriority;
    }
}
