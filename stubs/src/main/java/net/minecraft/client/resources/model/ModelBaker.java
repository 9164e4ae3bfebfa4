// Stand-in for Minecraft's ModelBaker (not the real class).
package net.minecraft.client.resources.model;

import java.util.function.Function;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves models by location. The three-argument bake here ignores its sprite getter.
 */
public interface ModelBaker {
    UnbakedModel getModel(ResourceLocation location);

    @Nullable
    BakedModel bake(ResourceLocation location, ModelState state);

    @Nullable
    default BakedModel bake(ResourceLocation location, ModelState state, Function<Material, TextureAtlasSprite> sprites) {
        return bake(location, state);
    }

    default Function<Material, TextureAtlasSprite> getModelTextureGetter() {
        return Material::sprite;
    }
}
