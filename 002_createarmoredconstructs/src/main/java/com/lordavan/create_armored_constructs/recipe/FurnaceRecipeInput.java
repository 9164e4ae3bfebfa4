/*
 * The recipe input the industrial furnace matches its recipes against: a view over the stacks in
 * its input slots, in slot order. It holds the handler's own stacks rather than copies, so it
 * always reflects the furnace's current contents.
 */
package com.lordavan.create_armored_constructs.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** The furnace's live input stacks; isEmpty comes from RecipeInput and is true when all are empty. */
public record FurnaceRecipeInput(List<ItemStack> stacks) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return stacks.get(index);
    }

    @Override
    public int size() {
        return stacks.size();
    }
}
