// Stand-in for Create's ItemHelper (not the real class): only what the arcon mod uses.
package com.simibubi.create.foundation.item;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.data.Pair;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.apache.commons.lang3.mutable.MutableInt;

public class ItemHelper {
    /** Equal ingredients (same stacks in the same order) merged into one entry with a count. */
    public static List<Pair<Ingredient, MutableInt>> condenseIngredients(NonNullList<Ingredient> recipeIngredients) {
        List<Pair<Ingredient, MutableInt>> actualIngredients = new ArrayList<>();
        Ingredients:
        for (Ingredient igd : recipeIngredients) {
            for (Pair<Ingredient, MutableInt> pair : actualIngredients) {
                ItemStack[] stacks1 = pair.getFirst().getItems();
                ItemStack[] stacks2 = igd.getItems();
                if (stacks1.length != stacks2.length) continue;
                for (int i = 0; i <= stacks1.length; i++) {
                    if (i == stacks1.length) {
                        pair.getSecond().increment();
                        continue Ingredients;
                    }
                    if (!ItemStack.matches(stacks1[i], stacks2[i])) break;
                }
            }
            actualIngredients.add(Pair.of(igd, new MutableInt(1)));
        }
        return actualIngredients;
    }
}
