// Stand-in for Create's SpriteShiftEntry (not the real class): an original and a target texture;
// the sprites are looked up by whoever stitches them (null until then).
package com.simibubi.create.foundation.block.connected;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class SpriteShiftEntry {
    protected ResourceLocation originalTextureLocation;
    protected ResourceLocation targetTextureLocation;
    protected TextureAtlasSprite original;
    protected TextureAtlasSprite target;

    public void set(ResourceLocation originalTextureLocation, ResourceLocation targetTextureLocation) {
        this.originalTextureLocation = originalTextureLocation;
        this.targetTextureLocation = targetTextureLocation;
    }

    public ResourceLocation getOriginalResourceLocation() {
        return originalTextureLocation;
    }

    public ResourceLocation getTargetResourceLocation() {
        return targetTextureLocation;
    }

    public TextureAtlasSprite getOriginal() {
        return original;
    }

    public TextureAtlasSprite getTarget() {
        return target;
    }

    public void setSprites(TextureAtlasSprite original, TextureAtlasSprite target) {
        this.original = original;
        this.target = target;
    }
}
