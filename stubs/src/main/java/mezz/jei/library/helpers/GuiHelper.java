// Stand-in for JEI's GuiHelper (not the real class): hands out plain drawables.
package mezz.jei.library.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.library.gui.DrawableItemStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Item drawables from here draw nothing, unlike JEI's, which render the item.
 */
public class GuiHelper implements IGuiHelper {
    @Override
    public IDrawable createDrawableItemLike(ItemLike itemLike) {
        return new DrawableItemStack(new ItemStack(itemLike), 16, 16);
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new DrawableItemStack(stack, 16, 16);
    }

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new DrawableItemStack(ItemStack.EMPTY, width, height);
    }
}
