/*
 * Declares a Mixin accessor interface that gives read access to GameRenderer's blur
 * post-processing chain through a prefixed getter.
 */
package com.lordavan.create_armored_constructs.mixin;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@code GameRenderer.blurEffect}, the post-processing chain that
 * blurs the world behind GUI screens.
 */
@Mixin(GameRenderer.class)
public interface GameRendererAccessor
{
    /**
     * May return null, for example when no blur chain is loaded.
     */
    @Accessor("blurEffect")
    @Nullable
    PostChain arcon$getBlurEffect();
}
