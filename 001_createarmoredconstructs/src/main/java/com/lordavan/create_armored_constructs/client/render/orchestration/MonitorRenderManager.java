package com.lordavan.create_armored_constructs.client.render.orchestration;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.render.optics.OpticsChannel;
import com.lordavan.create_armored_constructs.client.render.optics.OpticsPipeline;
import com.lordavan.create_armored_constructs.client.render.optics.OpticsSurface;
import com.lordavan.create_armored_constructs.client.render.telemetry.RenderTelemetry;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Singleton holder of the live surface/pipeline registry, backed by
 * concurrent maps.
 *
 * <p>The manager knows nothing about panels, controllers, or assemblies. It
 * sees surfaces (just texture+quad) and pipelines (just an update/render
 * pair). Bindings come from whoever has knowledge of both.
 *
 * <p><b>Lifecycle of a binding.</b>
 * <pre>
 *   registerSurface / registerPipeline
 *   |
 *   bindChannel(surfaceId, pipelineId)
 *   |
 *   RenderPhaseDispatcher consumes channels every frame
 *   |
 *   pipeline.update() throttled by scheduler, pipeline.render() every frame
 *   |
 *   surface unregisters → manager drops the channel automatically
 * </pre>
 */
public final class MonitorRenderManager {

    private static final MonitorRenderManager INSTANCE = new MonitorRenderManager();
    public static MonitorRenderManager get() { return INSTANCE; }

    private final Map<ResourceLocation, OpticsSurface> surfaces = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, OpticsPipeline> pipelines = new ConcurrentHashMap<>();
    /** Keyed by surface id — one channel per surface, replaced on each bind. */
    private final Map<ResourceLocation, OpticsChannel> channels = new ConcurrentHashMap<>();

    private MonitorRenderManager() {}

    /* ---------------- surfaces ---------------- */

    public void registerSurface(OpticsSurface surface) {
        Objects.requireNonNull(surface, "surface");
        ResourceLocation id = surface.id();
        OpticsSurface prev = surfaces.putIfAbsent(id, surface);
        if (prev != null) {
            CreateArmoredConstructs.LOGGER.warn(
                    "MonitorRenderManager: surface '{}' already registered, ignoring duplicate", id);
            return;
        }
        surface.onRegister();
        RenderTelemetry.get().onSurfaceRegistered(id);
    }

    public void unregisterSurface(ResourceLocation id) {
        OpticsSurface surface = surfaces.remove(id);
        if (surface == null) return;
        OpticsChannel ch = channels.remove(id);
        if (ch != null) {
            RenderTelemetry.get().onChannelUnbound(id, ch.pipeline().id());
        }
        surface.onUnregister();
        RenderTelemetry.get().onSurfaceUnregistered(id);
    }

    public Optional<OpticsSurface> getSurface(ResourceLocation id) {
        return Optional.ofNullable(surfaces.get(id));
    }

    /* ---------------- pipelines ---------------- */

    public void registerPipeline(OpticsPipeline pipeline) {
        Objects.requireNonNull(pipeline, "pipeline");
        OpticsPipeline prev = pipelines.putIfAbsent(pipeline.id(), pipeline);
        if (prev != null) {
            CreateArmoredConstructs.LOGGER.warn(
                    "MonitorRenderManager: pipeline '{}' already registered, ignoring duplicate",
                    pipeline.id());
        }
    }

    public Optional<OpticsPipeline> getPipeline(ResourceLocation id) {
        return Optional.ofNullable(pipelines.get(id));
    }

    /* ---------------- channels ---------------- */

    /**
     * Bind a pipeline to a surface, replacing any previous binding for that
     * surface. If either id is not registered yet, nothing is bound.
     */
    public void bindChannel(ResourceLocation surfaceId, ResourceLocation pipelineId) {
        OpticsSurface s = surfaces.get(surfaceId);
        if (s == null) {
            CreateArmoredConstructs.LOGGER.debug(
                    "MonitorRenderManager.bindChannel: unknown surface '{}' (likely not yet registered)",
                    surfaceId);
            return;
        }
        OpticsPipeline p = pipelines.get(pipelineId);
        if (p == null) {
            CreateArmoredConstructs.LOGGER.debug(
                    "MonitorRenderManager.bindChannel: unknown pipeline '{}'", pipelineId);
            return;
        }
        OpticsChannel old = channels.put(surfaceId, new OpticsChannel(s, p));
        if (old != null) {
            RenderTelemetry.get().onChannelUnbound(surfaceId, old.pipeline().id());
        }
        RenderTelemetry.get().onChannelBound(surfaceId, pipelineId);
    }

    public void unbindChannel(ResourceLocation surfaceId) {
        OpticsChannel ch = channels.remove(surfaceId);
        if (ch != null) {
            RenderTelemetry.get().onChannelUnbound(surfaceId, ch.pipeline().id());
        }
    }

    /** Live view of currently bound channels. Read-only. */
    public Collection<OpticsChannel> activeChannels() {
        return Collections.unmodifiableCollection(channels.values());
    }
}
