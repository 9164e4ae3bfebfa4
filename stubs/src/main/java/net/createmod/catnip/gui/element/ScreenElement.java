// Stand-in for Catnip's ScreenElement (not the real interface): something drawable at a position.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

public interface ScreenElement {
    void render(GuiGraphics graphics, int x, int y);
}
