// Stand-in for Catnip's BoxWidget (not the real class): only what the arcon mod uses.
package net.createmod.catnip.gui.widget;

import net.createmod.catnip.gui.element.RenderElement;

public class BoxWidget extends ElementWidget {
    public BoxWidget() {
        this(0, 0);
    }

    public BoxWidget(int x, int y) {
        this(x, y, 16, 16);
    }

    public BoxWidget(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    @Override
    public BoxWidget showingElement(RenderElement element) {
        super.showingElement(element);
        return this;
    }

    @Override
    public BoxWidget withCallback(Runnable cb) {
        super.withCallback(cb);
        return this;
    }
}
