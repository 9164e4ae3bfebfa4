/*
 * JEI's part as the start plays it when JEI is loaded: the mod's @JeiPlugin goes through JEI's
 * plugin loader, which lists the furnace recipes the client knows in the Industrial Furnace
 * category with the furnace as catalyst; the category lays a recipe out and times it.
 */
package com.lordavan.create_armored_constructs.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.recipe.IndustrialFurnaceRecipe;
import com.lordavan.create_armored_constructs.recipe.IndustrialFurnaceRecipeTypes;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.serialization.JsonOps;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.gui.RecipeLayoutBuilder;
import mezz.jei.library.gui.RecipeSlotBuilder;
import mezz.jei.library.load.PluginLoader;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

/**
 * Both tests boot the host themselves, since JEI's loader and the category need the registries and
 * the client's recipes.
 */
class ArconJeiPluginTest {

    @Test
    void theFurnaceCategoryListsTheShippedRecipesWithTheFurnaceAsCatalyst() {
        ArconTestHost.boot();
        // JEI finds plugins by this annotation. The test then passes the plugin to the loader
        // directly.
        assertTrue(ArconJeiPlugin.class.isAnnotationPresent(JeiPlugin.class));
        // Only this plugin is loaded, so every category, recipe and catalyst checked below comes
        // from it.
        PluginLoader.Result jei = PluginLoader.load(List.<IModPlugin>of(new ArconJeiPlugin()));
        assertInstanceOf(IndustrialFurnaceRecipeCategory.class, jei.categories().getCategory(ArconJeiPlugin.INDUSTRIAL_FURNACE));
        List<RecipeHolder<IndustrialFurnaceRecipe>> recipes = jei.recipes().getRecipes(ArconJeiPlugin.INDUSTRIAL_FURNACE);
        // The shipped nickel_ingot furnace recipe must appear in the category.
        assertTrue(recipes.stream().anyMatch(r -> r.id().equals(ResourceLocation.fromNamespaceAndPath("arcon", "industrial_furnace/nickel_ingot"))));
        List<ItemStack> catalysts = jei.catalysts().getCatalysts(ArconJeiPlugin.INDUSTRIAL_FURNACE);
        // Exactly one catalyst, and it must be the furnace multiblock item.
        assertEquals(1, catalysts.size());
        assertTrue(catalysts.get(0).is(CreateArmoredConstructs.FURNACE_MULTIBLOCK_ITEM.get()));
    }

    @Test
    void theCategoryCondensesInputsPlacesChanceOutputsAndMarksTheHeat() {
        ArconTestHost.boot();
        // Parsed through the serializer's map codec, as a data pack's recipe file would be read.
        IndustrialFurnaceRecipe recipe = IndustrialFurnaceRecipeTypes.SERIALIZER.get().codec().codec().parse(JsonOps.INSTANCE, JsonParser.parseString("""
                {"ingredients": [{"item": "minecraft:iron_ingot"}, {"item": "minecraft:iron_ingot"}, {"item": "minecraft:coal"}],
                 "results": [{"id": "arcon:nickel_ingot"}, {"id": "minecraft:iron_nugget", "chance": 0.125},
                             {"id": "minecraft:gold_ingot"}],
                 "processing_time": 300, "heat_requirement": "superheated"}""")).getOrThrow();
        var holder = new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("arcon", "test_layout"), recipe);
        IndustrialFurnaceRecipeCategory category = new IndustrialFurnaceRecipeCategory(new mezz.jei.library.helpers.GuiHelper());
        RecipeLayoutBuilder layout = new RecipeLayoutBuilder();
        // An empty focus group lays out every slot with no ingredient selected.
        category.setRecipe(layout, holder, IFocusGroup.EMPTY);

        List<RecipeSlotBuilder> inputs = layout.getSlots(RecipeIngredientRole.INPUT);
        // Three ingredients give two slots: the two iron ingots merge into one stack of count 2,
        // and coal takes the second slot.
        assertEquals(2, inputs.size());
        assertEquals(2, inputs.get(0).getItemStacks().get(0).getCount());
        // The two input slots sit on one row at y 51, with x 26 and x 45, 19 apart.
        assertEquals(List.of(26, 51, 45, 51), List.of(inputs.get(0).getX(), inputs.get(0).getY(), inputs.get(1).getX(), inputs.get(1).getY()));
        List<RecipeSlotBuilder> outputs = layout.getSlots(RecipeIngredientRole.OUTPUT);
        // Outputs keep the recipe's order: nickel at (132, 51), the chance nugget at (151, 51),
        // and gold above at (142, 32).
        assertEquals(List.of(132, 51, 151, 51, 142, 32), outputs.stream().flatMap(s -> java.util.stream.Stream.of(s.getX(), s.getY())).toList());
        // A guaranteed output adds no tooltip line.
        assertEquals(List.of(), outputs.get(0).collectTooltip());
        // The 0.125 chance is 12.5 percent, shown as 13.
        assertEquals(13, outputs.get(1).collectTooltip().get(0).getTranslationArgs()[0]);
        // A superheated recipe shows a blaze burner as a render-only slot and a blaze cake as its
        // catalyst.
        assertTrue(layout.getSlots(RecipeIngredientRole.RENDER_ONLY).get(0).getItemStacks().get(0).is(AllBlocks.BLAZE_BURNER.get().asItem()));
        assertTrue(layout.getSlots(RecipeIngredientRole.CATALYST).get(0).getItemStacks().get(0).is(AllItems.BLAZE_CAKE.get()));

        // 300 ticks at the default speed 2 take 150 ticks: 7.5 s over the arrow, nothing elsewhere.
        List<Component> tip = category.getTooltipStrings(holder, layout, 140, 40);
        // The point (140, 40) falls on the arrow, so its tooltip carries the time in seconds.
        assertEquals("7.5", tip.get(0).getTranslationArgs()[0]);
        // At (100, 40), off the arrow, there is no tooltip.
        assertEquals(List.of(), category.getTooltipStrings(holder, layout, 100, 40));
        assertEquals(Items.COAL, inputs.get(1).getItemStacks().get(0).getItem());
    }
}
