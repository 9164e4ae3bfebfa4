// Stand-in for Minecraft's TextureAtlas (not the real class): hands out one 16x16 sprite per name (on a
// notional grid) and keeps it, so the same name always gives the same sprite.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Unknown names get a fresh 16x16 sprite in the next free grid cell, not the game's missing
 * sprite. The atlas is always 4096 pixels square, and load does nothing.
 */
public class TextureAtlas extends AbstractTexture {
    @Deprecated
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    @Deprecated
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private static final int SIZE = 4096;
    private static final int CELL = 16;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> texturesByName = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public void load(ResourceManager resourceManager) {}

    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        return texturesByName.computeIfAbsent(name, n -> {
            int index = texturesByName.size();
            int perRow = SIZE / CELL;
            return new TextureAtlasSprite(location, new SpriteContents(n, CELL, CELL), SIZE, SIZE,
                    (index % perRow) * CELL, (index / perRow) * CELL);
        });
    }

    public synchronized void register(TextureAtlasSprite sprite) {
        texturesByName.put(sprite.contents().name(), sprite);
    }

    public synchronized Map<ResourceLocation, TextureAtlasSprite> getTextures() {
        return new LinkedHashMap<>(texturesByName);
    }

    public ResourceLocation location() { return location; }

    public int getWidth() { return SIZE; }
    public int getHeight() { return SIZE; }
}
