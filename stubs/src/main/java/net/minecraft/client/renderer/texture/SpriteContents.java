// Stand-in for Minecraft's SpriteContents (not the real class): a named sprite of a given size; no image.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class SpriteContents implements AutoCloseable {
    private final ResourceLocation name;
    final int width;
    final int height;

    public SpriteContents(ResourceLocation name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public ResourceLocation name() { return name; }
    public int width() { return width; }
    public int height() { return height; }

    /** Plain sprites are not animated, so there is no ticker. */
    @Nullable
    public SpriteTicker createTicker() {
        return null;
    }

    @Override
    public void close() {}

    @Override
    public String toString() { return "SpriteContents{name=" + name + ", size=" + width + "x" + height + "}"; }
}
