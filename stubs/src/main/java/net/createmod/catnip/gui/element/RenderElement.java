// Stand-in for Catnip's RenderElement (not the real class): a sized, positioned drawable element.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

public abstract class RenderElement implements ScreenElement {
    public static final RenderElement EMPTY = new RenderElement() {
        @Override
        public void render(GuiGraphics graphics) {
        }
    };

    protected int width = 16, height = 16;
    protected float x = 0, y = 0, z = 0;
    protected float alpha = 1f;

    public static RenderElement of(ScreenElement renderable) {
        return new RenderElement() {
            @Override
            public void render(GuiGraphics graphics) {
                renderable.render(graphics, (int) x, (int) y);
            }
        };
    }

    public <T extends RenderElement> T at(float x, float y) {
        this.x = x;
        this.y = y;
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }

    public <T extends RenderElement> T at(float x, float y, float z) {
        this.z = z;
        return at(x, y);
    }

    public <T extends RenderElement> T withBounds(int width, int height) {
        this.width = width;
        this.height = height;
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }

    public <T extends RenderElement> T withAlpha(float alpha) {
        this.alpha = alpha;
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public float getX() { return x; }
    public float getY() { return y; }

    public abstract void render(GuiGraphics graphics);

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        this.x = x;
        this.y = y;
        render(graphics);
    }
}
