/*
 * The mod's JEI plugin, found by JEI through its @JeiPlugin annotation. It adds the industrial
 * furnace category, fills it with every industrial furnace recipe the client knows, and lists the
 * furnace block as the catalyst, so its recipes and uses can be looked up from the furnace.
 */
package com.lordavan.create_armored_constructs.compat.jei;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.recipe.IndustrialFurnaceRecipe;
import com.lordavan.create_armored_constructs.recipe.IndustrialFurnaceRecipeTypes;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

@JeiPlugin
public final class ArconJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("arcon", "jei");
    /** The JEI recipe type of the industrial furnace category; it carries the recipe holders. */
    public static final RecipeType<RecipeHolder<IndustrialFurnaceRecipe>> INDUSTRIAL_FURNACE =
            RecipeType.createRecipeHolderType(ResourceLocation.fromNamespaceAndPath("arcon", "industrial_furnace"));

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new IndustrialFurnaceRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // JEI registers recipes once the client has joined a world, so the client level holds
        // the recipes the server sent; without one there is nothing to list.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        registration.addRecipes(INDUSTRIAL_FURNACE,
                level.getRecipeManager().getAllRecipesFor(IndustrialFurnaceRecipeTypes.TYPE.get()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(CreateArmoredConstructs.FURNACE_MULTIBLOCK_ITEM.get(), INDUSTRIAL_FURNACE);
    }
}
