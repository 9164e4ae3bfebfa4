/*
 * Rewrites loaded recipe JSON before parsing. The tfmg smelting and blasting recipes that turn
 * raw nickel into one nickel ingot get their ingredient replaced by an arcon:material ingredient.
 * That ingredient keeps the raw nickel item and adds the c:raw_materials/nickel tag. Every other
 * entry passes through unchanged, and the returned map is a copy, so the input map is not modified.
 */
package com.lordavan.create_armored_constructs.compat.materials;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class MaterialRecipeJson {
    private static final Set<String> TFMG_NICKEL = Set.of(
            "smelting/nickel_ingot",
            "smelting/nickel_ingot_blasting");

    public static Map<ResourceLocation, JsonElement> adapt(Map<ResourceLocation, JsonElement> input) {
        // Copying first keeps the input's entries and order. Only matching ids are overwritten in
        // the copy.
        LinkedHashMap<ResourceLocation, JsonElement> result = new LinkedHashMap<>(input);
        input.forEach((id, json) -> {
            if (!id.getNamespace().equals("tfmg") || !TFMG_NICKEL.contains(id.getPath()) || !json.isJsonObject()) {
                return;
            }
            JsonObject recipe = json.getAsJsonObject();
            // Each shape check returns quietly, so a recipe whose type, ingredient or output
            // differs is left as it was.
            if (!recipe.has("type")
                    || !Set.of("minecraft:smelting", "minecraft:blasting").contains(recipe.get("type").getAsString())
                    || !recipe.has("ingredient")
                    || !recipe.get("ingredient").isJsonObject()
                    || !recipe.get("ingredient").getAsJsonObject().equals(item("tfmg:raw_nickel"))
                    || !recipe.has("result")
                    || !recipe.get("result").isJsonObject()) {
                return;
            }
            JsonObject output = recipe.getAsJsonObject("result");
            if (!output.has("id")
                    || !output.get("id").getAsString().equals("tfmg:nickel_ingot")
                    || output.has("count") && output.get("count").getAsInt() != 1) {
                return;
            }

            // The deep copy leaves the JsonObject in the input untouched, while every other field
            // of the recipe carries over.
            JsonObject copy = recipe.deepCopy();
            // The item key is kept so MaterialIngredient's item field still names raw nickel. The
            // type and tag keys are what its codec reads.
            JsonObject ingredient = item("tfmg:raw_nickel");
            ingredient.addProperty("type", "arcon:material");
            ingredient.addProperty("tag", "c:raw_materials/nickel");
            copy.add("ingredient", ingredient);
            result.put(id, copy);
        });
        return result;
    }

    private static JsonObject item(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("item", id);
        return o;
    }

    private MaterialRecipeJson() {}
}
