// Stand-in for Catnip's ElementWidget (not the real class): a widget showing a render element.
package net.createmod.catnip.gui.widget;

import net.createmod.catnip.gui.element.RenderElement;

public class ElementWidget extends AbstractSimiWidget {
    protected RenderElement element = RenderElement.EMPTY;

    public ElementWidget(int x, int y) {
        super(x, y);
    }

    public ElementWidget(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    @SuppressWarnings("unchecked")
    public <T extends ElementWidget> T showingElement(RenderElement element) {
        this.element = element;
        return (T) this;
    }

    public RenderElement getRenderElement() {
        return element;
    }
}
