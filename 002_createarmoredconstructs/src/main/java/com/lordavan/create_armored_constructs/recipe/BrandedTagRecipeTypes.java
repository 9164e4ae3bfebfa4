/*
 * Registers the serializer for the branded-tag crafting recipe as arcon:apply_branded_tag. The
 * serializer builds BrandedTagCraftingRecipe from nothing but a crafting book category. register
 * must be called with the mod event bus before CRAFTING can resolve.
 */
package com.lordavan.create_armored_constructs.recipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BrandedTagRecipeTypes {
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "arcon");

    /**
     * BrandedTagCraftingRecipe.getSerializer returns this holder.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BrandedTagCraftingRecipe>> CRAFTING =
            SERIALIZERS.register("apply_branded_tag", () -> new SimpleCraftingRecipeSerializer<>(BrandedTagCraftingRecipe::new));

    private BrandedTagRecipeTypes() {}
    public static void register(IEventBus bus) { SERIALIZERS.register(bus); }
}
