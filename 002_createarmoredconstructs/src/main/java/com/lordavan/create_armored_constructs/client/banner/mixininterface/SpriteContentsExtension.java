/*
 * Declares the accessors a mixin adds to sprite contents, so other code can read and replace their
 * SpriteTicker.
 */
package com.lordavan.create_armored_constructs.client.banner.mixininterface;

import net.minecraft.client.renderer.texture.SpriteTicker;

/**
 * Add accessor methods for the SpriteContentsExtension mixin.
 */
public interface SpriteContentsExtension {
    /**
     * Reads back the ticker last stored through the setter.
     */
    SpriteTicker arcon$getTicker();

    /**
     * Sets the SpriteTicker of these sprite contents.
     * @param spriteTicker the ticker to store
     */
    void arcon$setTicker(SpriteTicker spriteTicker);
}
