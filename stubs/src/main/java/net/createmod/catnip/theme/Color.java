// Stand-in for Catnip's Color (not the real class): an ARGB colour value.
package net.createmod.catnip.theme;

public class Color {
    public static final Color WHITE = new Color(0xFFFFFFFF);
    public static final Color BLACK = new Color(0xFF000000);

    protected int value;

    public Color(int r, int g, int b, int a) {
        value = ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
    }

    public Color(int rgba) {
        this.value = rgba;
    }

    public Color(int rgb, boolean hasAlpha) {
        this.value = hasAlpha ? rgb : rgb | 0xff000000;
    }

    public int getRed() { return (value >> 16) & 0xff; }
    public int getGreen() { return (value >> 8) & 0xff; }
    public int getBlue() { return value & 0xff; }
    public int getAlpha() { return (value >> 24) & 0xff; }
    public int getRGB() { return value; }

    public Color setAlpha(float alpha) {
        return new Color(getRed(), getGreen(), getBlue(), (int) (alpha * 255));
    }

    @Override
    public boolean equals(Object o) { return o instanceof Color c && c.value == value; }

    @Override
    public int hashCode() { return value; }
}
