// Stand-in for JEI's item drawable (not the real class): a 16x16 icon that remembers its stack; drawing is plain.
package mezz.jei.library.gui;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public class DrawableItemStack implements IDrawable {
    private final ItemStack stack;
    private final int width;
    private final int height;

    public DrawableItemStack(ItemStack stack, int width, int height) {
        this.stack = stack;
        this.width = width;
        this.height = height;
    }

    public ItemStack getStack() {
        return stack;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
    }
}
