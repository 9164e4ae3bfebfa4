// Stand-in for Ponder's PonderGuiTextures (not the real enum): texture regions; drawing does nothing.
package net.createmod.ponder.enums;

import net.createmod.catnip.gui.element.DelegatedStencilElement;
import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public enum PonderGuiTextures implements ScreenElement {
    ICON_CONFIG_RESET("icons", 0, 16, 16, 16),
    ICON_CONFIG_OPEN("icons", 16, 16, 16, 16);

    public final ResourceLocation location;
    public final int startX, startY, width, height;

    PonderGuiTextures(String file, int x, int y, int width, int height) {
        this.location = ResourceLocation.fromNamespaceAndPath("ponder", "textures/gui/" + file + ".png");
        this.startX = x;
        this.startY = y;
        this.width = width;
        this.height = height;
    }

    public DelegatedStencilElement asStencil() {
        return new DelegatedStencilElement(this, width, height);
    }

    /**
     * Draws nothing in this stub, unlike Ponder, which blits this texture region at x, y.
     */
    @Override
    public void render(GuiGraphics graphics, int x, int y) {
    }
}
