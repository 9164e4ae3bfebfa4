package com.lordavan.create_armored_constructs.client.render.optics;

import com.lordavan.create_armored_constructs.client.render.viewport.OpticsDescriptor;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * <b>Strategy layer</b> of the render pipeline. The thing that decides
 * <i>how</i> an {@link OpticsSurface} turns its view target into pixels.
 *
 * <p><b>Two-phase contract: {@link #update} then {@link #render}.</b>
 * The manager calls {@link #render} every frame while only calling
 * {@link #update} every {@link #updateIntervalTicks()} ticks.
 *
 * <p><b>State machine support.</b> {@link #descriptor()} returns a
 * capability blob that a coordinator above the pipeline can read to decide
 * which content/strategy to apply.
 *
 * <p><b>GL state ownership.</b> The pipeline assumes the manager has bound
 * the surface FBO before {@link #render} is called and that the manager
 * will restore GL state afterwards. Pipelines own their own scratch FBO,
 * shaders, and any temporary state for {@link #update}.
 */
public interface OpticsPipeline {

    /** Stable id. */
    ResourceLocation id();

    /**
     * Minimum gap in <b>game ticks</b> between two {@link #update}
     * passes for the same channel. The render path runs every frame
     * regardless. {@code 1} = update every tick.
     */
    default int updateIntervalTicks() { return 1; }

    /**
     * Higher = preferred when the scheduler must cap update work.
     * Defaults to {@code 100}.
     */
    default int priority() { return 100; }

    /**
     * Whether the manager clears the surface FBO before {@link #render}.
     * Disable to draw over the previous frame's content.
     */
    default boolean clearFramebuffer() { return true; }

    /**
     * Read-only capability descriptor used by upper layers. Default returns an
     * empty descriptor; pipelines that need to be steered override it.
     */
    default OpticsDescriptor descriptor() { return OpticsDescriptor.empty(); }

    /**
     * <b>Update step.</b> Runs only when {@link #updateIntervalTicks()}
     * elapsed since the last update for this channel, and only as far as the
     * scheduler's per-frame cap allows.
     */
    void update(UpdateContext ctx);

    /**
     * <b>Render step.</b> Runs every frame for alive channels with a
     * framebuffer. The surface FBO is already bound and viewport set.
     */
    void render(RenderContext ctx);

    /** Read-only view passed to {@link #update}. */
    interface UpdateContext {
        Minecraft minecraft();
        OpticsSurface surface();
        DeltaTracker delta();
        /** Game-time tick of the client level (not frames). */
        long currentTickClient();
    }

    /** Read-only view passed to {@link #render}. */
    interface RenderContext {
        Minecraft minecraft();
        OpticsSurface surface();
        /** Surface FBO already bound and viewport already set. */
        RenderTarget target();
        DeltaTracker delta();
    }
}
