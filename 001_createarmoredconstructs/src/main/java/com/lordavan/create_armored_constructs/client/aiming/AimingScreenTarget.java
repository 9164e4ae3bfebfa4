package com.lordavan.create_armored_constructs.client.aiming;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Offscreen render target + GUI texture proxy backing the aiming-module
 * viewport. The FBO's color attachment is wrapped as an {@link AbstractTexture}
 * so it can be blitted from GUI code.
 *
 * <p><b>Ownership</b>: single process-wide singleton.</p>
 */
public final class AimingScreenTarget {

    /** Texture identifier under which the FBO color attachment is registered. */
    public static final ResourceLocation TEXTURE_ID =
            ResourceLocation.fromNamespaceAndPath("arcon", "aiming_module_feed");

    /** Nominal FBO output resolution. */
    public static final int WIDTH = 512;
    public static final int HEIGHT = 512;

    private static AimingScreenTarget INSTANCE;

    /** Backing FBO with a depth attachment. Color attachment doubles as the GUI texture. */
    private RenderTarget target;

    /** Wrapper exposing the FBO color attachment as a Minecraft GUI texture. */
    private FboTexture textureProxy;

    /** Whether {@link #textureProxy} has been registered with the
     *  {@link net.minecraft.client.renderer.texture.TextureManager}. */
    private boolean registered = false;

    public static AimingScreenTarget get() {
        if (INSTANCE == null) INSTANCE = new AimingScreenTarget();
        return INSTANCE;
    }

    private AimingScreenTarget() {}

    /**
     * Lazily build the FBO and register its GUI texture. Idempotent.
     */
    public void ensureInit() {
        if (target != null) return;
        RenderSystem.assertOnRenderThread();

        int w = ArconConfigs.client().aiming.fboWidth.get();
        int h = ArconConfigs.client().aiming.fboHeight.get();
        target = new TextureTarget(w, h, true, Minecraft.ON_OSX);
        target.setClearColor(0, 0, 0, 1); // opaque-black backdrop
        target.clear(Minecraft.ON_OSX);

        textureProxy = new FboTexture();
        if (!registered) {
            Minecraft.getInstance().getTextureManager().register(TEXTURE_ID, textureProxy);
            registered = true;
        }
    }

    /**
     * The FBO this module renders into; null until initialised or after close.
     */
    public RenderTarget getTarget() {
        return target;
    }

    /**
     * Destroy the FBO and release the texture wrapper. Safe to call when not initialised.
     * Does not unregister the texture from {@link net.minecraft.client.renderer.texture.TextureManager}.
     */
    public void close() {
        if (target != null) {
            target.destroyBuffers();
            target = null;
        }
        if (textureProxy != null) {
            textureProxy.releaseId();
        }
        registered = false;
    }

    public int getCurrentWidth() { return target != null ? target.width : 0; }
    public int getCurrentHeight() { return target != null ? target.height : 0; }

    /** Internal texture proxy whose {@link #getId()} reads the current FBO
     *  color attachment id at draw-time, so swapping {@link #target} requires
     *  no renderer change. */
    private final class FboTexture extends AbstractTexture {
        @Override
        public int getId() {
            return target != null ? target.getColorTextureId() : 0;
        }

        @Override
        public void load(ResourceManager resourceManager) {
            // No-op: the texture id comes from the live FBO.
        }

        @Override
        public void releaseId() {
            // Only release an id held by this texture itself; the color
            // attachment is owned and destroyed by the FBO.
            if (id != 0) super.releaseId();
        }
    }
}
