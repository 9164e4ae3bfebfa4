// Stand-in for Create's AllIcons (not the real class): icon cells of the icon sheet; drawing does nothing.
package com.simibubi.create.foundation.gui;

import com.simibubi.create.Create;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class AllIcons implements ScreenElement {
    public static final ResourceLocation ICON_ATLAS = Create.asResource("textures/gui/icons.png");

    public static final AllIcons I_ADD = new AllIcons(0, 0);
    public static final AllIcons I_TRASH = new AllIcons(1, 0);
    public static final AllIcons I_3x3 = new AllIcons(2, 0);
    public static final AllIcons I_TARGET = new AllIcons(3, 0);
    public static final AllIcons I_CONFIRM = new AllIcons(4, 0);

    private final int iconX;
    private final int iconY;

    public AllIcons(int x, int y) {
        this.iconX = x * 16;
        this.iconY = y * 16;
    }

    public int getIconX() { return iconX; }
    public int getIconY() { return iconY; }

    /**
     * Draws nothing in this stub, whereas Create draws this 16 by 16 cell of ICON_ATLAS.
     */
    @Override
    public void render(GuiGraphics graphics, int x, int y) {
    }
}
