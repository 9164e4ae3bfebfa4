package com.lordavan.create_armored_constructs.client.render.optics;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector2f;

/**
 * <b>Data layer</b> of the render pipeline: a quad described in world space
 * whose backing texture is some {@link RenderTarget} the pipelines paint into.
 *
 * <p>This is pipeline-agnostic — the surface doesn't know what gets drawn
 * into its texture. Pipelines do that.
 *
 * <p>The manager calls {@link #onRegister} when the surface joins the
 * registry and {@link #onUnregister} when it leaves.
 */
public interface OpticsSurface {

    /** Stable id; the registry key of this surface. */
    ResourceLocation id();

    /** World-space center of the quad. {@code null} when it has no resolvable position. */
    @Nullable Vec3 worldCenter();

    /** World-space orientation of the quad. Same caveats as {@link #worldCenter()}. */
    @Nullable Quaternionf orientation();

    /** Quad dimensions in world units (width, height). */
    Vector2f sizeWorld();

    /** Backing render target. {@code null} while not allocated; such surfaces
     *  are skipped during rendering. */
    @Nullable RenderTarget framebuffer();

    /** Lifecycle hook — called by the manager when the surface enters the registry. */
    default void onRegister() {}

    /** Lifecycle hook — called when the surface leaves the registry. Implementations
     *  should release any GPU resources allocated for it. */
    default void onUnregister() {}

    /** Return {@code false} to mark the surface as torn down without unregistering
     *  it (updates and rendering skip it). */
    default boolean isAlive() { return true; }
}
