// Stand-in for Minecraft's TextureManager (not the real class): keeps registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * Unregistered ids get a new texture that is never loaded: a TextureAtlas for paths under
 * textures/atlas/, otherwise a SimpleTexture. bindForSetup only assigns an id.
 */
public class TextureManager implements AutoCloseable {
    public static final ResourceLocation INTENTIONAL_MISSING_TEXTURE = ResourceLocation.withDefaultNamespace("");
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(ResourceLocation path) {
        return byPath.computeIfAbsent(path, p -> p.getPath().startsWith("textures/atlas/") ? new TextureAtlas(p) : new SimpleTexture(p));
    }

    @Nullable
    public AbstractTexture getTexture(ResourceLocation path, @Nullable AbstractTexture defaultTexture) {
        return byPath.getOrDefault(path, defaultTexture);
    }

    /** The atlas registered (or created) under this id. */
    public TextureAtlas getAtlas(ResourceLocation location) {
        AbstractTexture texture = getTexture(location);
        if (texture instanceof TextureAtlas atlas) return atlas;
        TextureAtlas atlas = new TextureAtlas(location);
        byPath.put(location, atlas);
        return atlas;
    }

    public void bindForSetup(ResourceLocation path) {
        getTexture(path).bind();
    }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) texture.close();
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
