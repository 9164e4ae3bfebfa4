// Stand-in for Create's AllRecipeTypes (not the real enum): Create's recipe types, each registered
// as create:<name> when first asked for; serializers exist for the standard processing types.
package com.simibubi.create;

import java.util.Locale;

import com.simibubi.create.content.processing.basin.BasinRecipe;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Every standard type here builds a BasinRecipe through one StandardProcessingRecipe serializer,
 * unlike Create's own per-type recipe classes, and the three non-standard types get no serializer,
 * so getSerializer returns null for them.
 */
public enum AllRecipeTypes implements IRecipeTypeInfo {
    CRUSHING(true), MILLING(true), PRESSING(true), SPLASHING(true), HAUNTING(true), MIXING(true), COMPACTING(true),
    DEPLOYING(false), ITEM_APPLICATION(false), SEQUENCED_ASSEMBLY(false), BASIN(true);

    private final ResourceLocation id;
    private final boolean standard;
    private RecipeType<?> type;
    private RecipeSerializer<?> serializer;

    AllRecipeTypes(boolean standard) {
        this.id = Create.asResource(name().toLowerCase(Locale.ROOT));
        this.standard = standard;
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends RecipeSerializer<?>> T getSerializer() {
        if (serializer == null && standard) {
            RecipeSerializer<?> existing = BuiltInRegistries.RECIPE_SERIALIZER.containsKey(id) ? BuiltInRegistries.RECIPE_SERIALIZER.get(id) : null;
            if (existing != null) {
                serializer = existing;
            } else {
                serializer = new StandardProcessingRecipe.Serializer<>(params -> new BasinRecipe(this, params));
                if (BuiltInRegistries.RECIPE_SERIALIZER instanceof MappedRegistry<RecipeSerializer<?>> mapped)
                    mapped.register(ResourceKey.create(BuiltInRegistries.RECIPE_SERIALIZER.key(), id), serializer);
            }
        }
        return (T) serializer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <I extends RecipeInput, R extends Recipe<I>> RecipeType<R> getType() {
        if (type == null) {
            RecipeType<?> existing = BuiltInRegistries.RECIPE_TYPE.containsKey(id) ? BuiltInRegistries.RECIPE_TYPE.get(id) : null;
            if (existing != null) {
                type = existing;
            } else {
                type = RecipeType.simple(id);
                if (BuiltInRegistries.RECIPE_TYPE instanceof MappedRegistry<RecipeType<?>> mapped)
                    mapped.register(ResourceKey.create(BuiltInRegistries.RECIPE_TYPE.key(), id), type);
            }
        }
        return (RecipeType<R>) type;
    }

    public static void register() {
        for (AllRecipeTypes t : values()) {
            t.getType();
            t.getSerializer();
        }
    }
}
