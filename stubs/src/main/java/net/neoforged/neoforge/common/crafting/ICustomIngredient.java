// Stand-in for NeoForge's ICustomIngredient (not the real class): only what the arcon mod uses.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface ICustomIngredient {
    boolean test(ItemStack stack);

    Stream<ItemStack> getItems();

    boolean isSimple();

    IngredientType<?> getType();

    /** Wraps this custom ingredient in a vanilla Ingredient. */
    default Ingredient toVanilla() {
        return new Ingredient(this);
    }
}
