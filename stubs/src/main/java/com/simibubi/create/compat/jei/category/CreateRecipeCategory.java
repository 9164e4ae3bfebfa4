// Stand-in for Create's CreateRecipeCategory (not the real class): only the slot backgrounds.
package com.simibubi.create.compat.jei.category;

import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.foundation.gui.AllGuiTextures;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.client.gui.GuiGraphics;

public abstract class CreateRecipeCategory<T> {
    public static IDrawable getRenderedSlot() {
        return asDrawable(AllGuiTextures.JEI_SLOT);
    }

    public static IDrawable getRenderedSlot(ProcessingOutput output) {
        return asDrawable(output.getChance() == 1 ? AllGuiTextures.JEI_SLOT : AllGuiTextures.JEI_CHANCE_SLOT);
    }

    public static IDrawable asDrawable(AllGuiTextures texture) {
        return new IDrawable() {
            @Override
            public int getWidth() {
                return texture.getWidth();
            }

            @Override
            public int getHeight() {
                return texture.getHeight();
            }

            @Override
            public void draw(GuiGraphics graphics, int xOffset, int yOffset) {
                texture.render(graphics, xOffset, yOffset);
            }
        };
    }
}
