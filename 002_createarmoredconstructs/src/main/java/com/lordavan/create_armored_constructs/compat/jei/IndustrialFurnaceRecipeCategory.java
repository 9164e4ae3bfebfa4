/*
 * Describes how JEI shows an industrial furnace recipe. setRecipe places condensed inputs on the
 * layout grid and rollable outputs in a two-column stack, plus blaze burner or blaze cake markers
 * for the heat the recipe needs. draw paints the arrow, the heat bar text and the animated furnace
 * model, whose heat comes from the same recipe condition. getTooltipStrings shows the processing
 * time when the cursor is over the arrow, using the server's configured speed.
 */
package com.lordavan.create_armored_constructs.compat.jei;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.recipe.IndustrialFurnaceRecipe;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.compat.jei.category.CreateRecipeCategory;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.item.ItemHelper;
import com.simibubi.create.foundation.utility.CreateLang;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.createmod.catnip.data.Pair;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.apache.commons.lang3.mutable.MutableInt;

public final class IndustrialFurnaceRecipeCategory implements IRecipeCategory<RecipeHolder<IndustrialFurnaceRecipe>> {
    private static final int WIDTH = 177;
    private static final int HEIGHT = 110;

    private final IDrawable icon;
    /**
     * One furnace drawer is reused for every recipe this category draws, and it keeps no
     * per-recipe fields.
     */
    private final AnimatedIndustrialFurnace furnace = new AnimatedIndustrialFurnace();

    public IndustrialFurnaceRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemLike(CreateArmoredConstructs.FURNACE_MULTIBLOCK.get());
    }

    @Override
    public RecipeType<RecipeHolder<IndustrialFurnaceRecipe>> getRecipeType() {
        return ArconJeiPlugin.INDUSTRIAL_FURNACE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.arcon.industrial_furnace");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return this.icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<IndustrialFurnaceRecipe> holder, IFocusGroup focuses) {
        IndustrialFurnaceRecipe recipe = holder.value();
        // Equal ingredients are merged into one entry with a count, so slot positions are computed
        // from the condensed list, not the raw ingredient list.
        List<Pair<Ingredient, MutableInt>> inputs = ItemHelper.condenseIngredients(recipe.getIngredients());
        for (int i = 0; i < inputs.size(); i++) {
            Pair<Ingredient, MutableInt> input = inputs.get(i);
            IndustrialFurnaceJeiLayout.GridPosition position =
                    IndustrialFurnaceJeiLayout.inputPosition(i, inputs.size());
            IRecipeSlotBuilder slot = builder.addInputSlot(position.x(), position.y())
                    .setBackground(CreateRecipeCategory.getRenderedSlot(), -1, -1);
            ItemStack[] alternatives = input.getFirst().getItems();
            // An ingredient with no item stacks is added as it is. Otherwise each alternative is
            // shown carrying the condensed count.
            if (alternatives.length == 0) {
                slot.addIngredients(input.getFirst());
            } else {
                slot.addItemStacks(Arrays.stream(alternatives)
                        .map(stack -> stack.copyWithCount(input.getSecond().intValue()))
                        .toList());
            }
        }

        List<ProcessingOutput> outputs = recipe.getRollableResults();
        for (int i = 0; i < outputs.size(); i++) {
            ProcessingOutput output = outputs.get(i);
            // Outputs pair up at x 132 and 151, and an odd final output sits alone at 142. For
            // example, with three outputs i=0 is at 132, i=1 at 151 and i=2 at 142.
            int x = 142 - (outputs.size() % 2 != 0 && i == outputs.size() - 1 ? 0
                    : i % 2 == 0 ? 10 : -9);
            // Each pair of outputs goes one 19-pixel row higher, so i=2 lands at y 32.
            int y = 51 - (i / 2) * 19;
            IRecipeSlotBuilder slot = builder.addOutputSlot(x, y)
                    .setBackground(CreateRecipeCategory.getRenderedSlot(output), -1, -1)
                    .addItemStack(output.getStack());
            if (output.getChance() < 1) {
                // Chance is rounded to a whole percent, so 0.125 shows as 13.
                int percent = Math.round(output.getChance() * 100);
                slot.addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable(
                        "jei.arcon.output_chance", percent)));
            }
        }

        HeatCondition requiredHeat = recipe.getRequiredHeat();
        // A burner icon appears when an unheated burner does not meet the condition. A blaze cake
        // is added as a catalyst when even KINDLED does not meet it.
        if (!requiredHeat.testBlazeBurner(BlazeBurnerBlock.HeatLevel.NONE)) {
            builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 134, 81)
                    .addItemStack(AllBlocks.BLAZE_BURNER.asStack());
        }
        if (!requiredHeat.testBlazeBurner(BlazeBurnerBlock.HeatLevel.KINDLED)) {
            builder.addSlot(RecipeIngredientRole.CATALYST, 153, 81)
                    .addItemStack(AllItems.BLAZE_CAKE.asStack());
        }
    }

    @Override
    public void draw(RecipeHolder<IndustrialFurnaceRecipe> holder, IRecipeSlotsView recipeSlotsView,
            GuiGraphics graphics, double mouseX, double mouseY) {
        IndustrialFurnaceRecipe recipe = holder.value();
        AllGuiTextures.JEI_DOWN_ARROW.render(graphics, 136, 32);

        graphics.pose().pushPose();
        // Stretches the light texture by 29/26 horizontally and 17/11 vertically, anchored at
        // 73,79.
        graphics.pose().translate(73, 79, 0);
        graphics.pose().scale(29f / 26, 17f / 11, 1);
        AllGuiTextures.JEI_LIGHT.render(graphics, 0, 0);
        graphics.pose().popPose();

        AllGuiTextures.JEI_HEAT_BAR.render(graphics, 4, 80);
        Font font = Minecraft.getInstance().font;
        graphics.drawString(font, CreateLang.translateDirect(recipe.getRequiredHeat().getTranslationKey()),
                9, 86, recipe.getRequiredHeat().getColor(), false);
        // The model is centred at 102,56 and shows the burner heat that the recipe's condition
        // maps to.
        this.furnace.draw(graphics, 102, 56, recipe.getRequiredHeat().visualizeAsBlazeBurner());
    }

    @Override
    public List<Component> getTooltipStrings(RecipeHolder<IndustrialFurnaceRecipe> holder,
            IRecipeSlotsView recipeSlotsView, double mouseX, double mouseY) {
        // The tooltip area matches the 18x14 down arrow drawn at 136,32, and there is no tooltip
        // elsewhere.
        if (mouseX < 136 || mouseX >= 154 || mouseY < 32 || mouseY >= 46) {
            return List.of();
        }
        int speed = ArconConfigs.server().industrialFurnaceProcessingSpeed.get();
        // The tick duration is divided by the speed, rounded up to a whole tick, then turned into
        // seconds at 20 ticks per second. For example, 300 ticks at speed 2 is 150 ticks, or 7.5
        // s, and 400 ticks at speed 1 is 20 s.
        double seconds = Math.ceil((double) holder.value().getProcessingDuration() / speed) / 20D;
        // Whole seconds print without a decimal, such as 20, and other values print with one
        // decimal place in the default locale.
        String formattedTime = seconds == Math.rint(seconds)
                ? Integer.toString((int) seconds)
                : String.format("%.1f", seconds);
        return List.of(Component.translatable("jei.arcon.processing_time", formattedTime));
    }

    @Override
    public ResourceLocation getRegistryName(RecipeHolder<IndustrialFurnaceRecipe> recipe) {
        return recipe.id();
    }
}
