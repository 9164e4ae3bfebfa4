/*
 * Lets material compatibility code clear an Ingredient's cached display stacks and stacking ids.
 * Vanilla rebuilds both lazily when they are null, so changed materials show up the next time they
 * are read.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.compat.materials.IngredientCacheAccess;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(Ingredient.class)
public abstract class MaterialIngredientCacheMixin implements IngredientCacheAccess
{
    @Shadow
    private ItemStack[] itemStacks;

    @Shadow
    private IntList stackingIds;

    @Override
    public void arcon$invalidateMaterialDisplay()
    {
        // Both caches are cleared together so that the stacks and their ids cannot fall out of
        // step.
        itemStacks = null;
        stackingIds = null;
    }
}
