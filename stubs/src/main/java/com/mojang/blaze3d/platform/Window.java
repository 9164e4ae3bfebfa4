// Stand-in for Minecraft's (blaze3d) Window (not the real class): a plain size holder, no GLFW.
package com.mojang.blaze3d.platform;

/**
 * getWidth and getScreenWidth return the same stored width here, while the real Window keeps the
 * framebuffer size apart from the window size.
 */
public final class Window {
    private final long window;
    private int width;
    private int height;
    private int guiScaledWidth;
    private int guiScaledHeight;
    private double guiScale = 1.0;

    public Window(long handle, int width, int height) {
        this.window = handle;
        this.width = width;
        this.height = height;
        setGuiScale(1.0);
    }

    public Window() {
        this(1L, 854, 480);
    }

    public long getWindow() { return window; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
    public double getGuiScale() { return guiScale; }

    public void setWidth(int width) { this.width = width; setGuiScale(guiScale); }
    public void setHeight(int height) { this.height = height; setGuiScale(guiScale); }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
        int w = (int) (width / scale);
        int h = (int) (height / scale);
        this.guiScaledWidth = width / scale > w ? w + 1 : w;
        this.guiScaledHeight = height / scale > h ? h + 1 : h;
    }
}
