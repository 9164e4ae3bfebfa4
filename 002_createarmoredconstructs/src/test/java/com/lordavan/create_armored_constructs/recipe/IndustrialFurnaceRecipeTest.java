/*
 * The industrial furnace recipe as the recipe manager decodes it through the registered serializer:
 * matching gives every ingredient its own unit from the input stacks, and unset heat and duration
 * fall back to HEATED and 1200 ticks.
 */
package com.lordavan.create_armored_constructs.recipe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.serialization.JsonOps;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.processing.recipe.HeatCondition;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class IndustrialFurnaceRecipeTest {

    private static IndustrialFurnaceRecipe parse(String json) {
        ArconTestHost.boot();
        return IndustrialFurnaceRecipeTypes.SERIALIZER.get().codec().codec()
                .parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    private static FurnaceRecipeInput input(ItemStack... stacks) {
        return new FurnaceRecipeInput(List.of(stacks));
    }

    @Test
    void eachIngredientTakesItsOwnUnitAndUnsetHeatAndDurationFallBack() {
        IndustrialFurnaceRecipe recipe = parse("""
                {"ingredients": [[{"item": "minecraft:iron_ingot"}, {"item": "minecraft:gold_ingot"}],
                                 {"item": "minecraft:iron_ingot"},
                                 {"item": "create:crushed_raw_nickel"}, {"item": "create:crushed_raw_nickel"}],
                 "results": [{"id": "arcon:nickel_ingot"}]}""");
        ItemStack iron = new ItemStack(Items.IRON_INGOT);
        ItemStack gold = new ItemStack(Items.GOLD_INGOT);
        // The iron-or-gold ingredient must leave the only iron ingot to the iron-only one.
        assertArrayEquals(new int[] {1, 0, 2, 2},
                recipe.findIngredientSlots(input(iron, gold, AllItems.CRUSHED_NICKEL.asStack(2), ItemStack.EMPTY)).orElseThrow());
        // Two nickel ingredients cannot share one crushed nickel, nor the two iron ones one ingot.
        assertFalse(recipe.matches(input(iron, gold, AllItems.CRUSHED_NICKEL.asStack(1)), null));
        assertFalse(recipe.matches(input(iron, new ItemStack(Items.COAL), AllItems.CRUSHED_NICKEL.asStack(2)), null));
        assertTrue(recipe.matches(input(new ItemStack(Items.IRON_INGOT, 2), AllItems.CRUSHED_NICKEL.asStack(2)), null));

        assertEquals(HeatCondition.HEATED, recipe.getRequiredHeat());
        assertEquals(1200, recipe.getProcessingDuration());
        IndustrialFurnaceRecipe timed = parse("""
                {"ingredients": [{"item": "minecraft:iron_ingot"}], "results": [{"id": "arcon:nickel_ingot"}],
                 "processing_time": 300, "heat_requirement": "superheated"}""");
        assertEquals(300, timed.getProcessingDuration());
        assertEquals(HeatCondition.SUPERHEATED, timed.getRequiredHeat());
    }
}
