// Stand-in for Catnip's DelegatedStencilElement (not the real class): wraps a screen element; draws nothing itself.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

public class DelegatedStencilElement extends RenderElement {
    protected final ScreenElement element;

    public DelegatedStencilElement(ScreenElement element, int width, int height) {
        this.element = element;
        this.width = width;
        this.height = height;
    }

    public ScreenElement getElement() {
        return element;
    }

    @Override
    public void render(GuiGraphics graphics) {
    }
}
