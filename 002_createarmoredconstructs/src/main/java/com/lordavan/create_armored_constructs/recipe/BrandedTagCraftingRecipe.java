/*
 * Crafting recipe that copies one ordinary item and brands the copy with the name signed on a
 * branded tag. Both matches and assemble call find, which accepts a grid holding exactly two
 * items: one signed tag and one item that is neither kind of tag. No slot leaves a remainder, so
 * the signed tag is used up rather than handed back.
 */
package com.lordavan.create_armored_constructs.recipe;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.item.BrandedTagData;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class BrandedTagCraftingRecipe extends CustomRecipe {
    public BrandedTagCraftingRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // At least two slots are needed, because find rejects any grid that does not hold exactly
        // two items.
        return width * height >= 2;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return find(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        Pair pair = find(input);
        if (pair == null) return ItemStack.EMPTY;
        // Only a single branded item is produced, even when the target stack holds more than one.
        ItemStack output = pair.target.copyWithCount(1);
        BrandedTagData.brand(output, pair.name);
        return output;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    private static Pair find(CraftingInput input) {
        ItemStack signed = ItemStack.EMPTY;
        ItemStack target = ItemStack.EMPTY;
        // Only non-empty slots are counted, so any third item or a lone item fails here before the
        // loop runs.
        if (input.ingredientCount() != 2) return null;
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) continue;
            if (stack.is(CreateArmoredConstructs.BRANDED_TAG_SIGNED.get())) {
                // A second signed tag makes the input ambiguous, so it is rejected.
                if (!signed.isEmpty()) return null;
                signed = stack;
            } else if (target.isEmpty() && !stack.is(CreateArmoredConstructs.BRANDED_TAG.get())) {
                target = stack;
            } else return null;
        }
        String name = BrandedTagData.signature(signed);
        // A signed tag with an empty signature cannot brand anything.
        if (name.isEmpty() || target.isEmpty()) return null;
        return new Pair(target, name);
    }

    @Override public RecipeSerializer<?> getSerializer() { return BrandedTagRecipeTypes.CRAFTING.get(); }
    private record Pair(ItemStack target, String name) {}
}
