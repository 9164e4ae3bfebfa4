package com.lordavan.create_armored_constructs.client.render.optics;

import java.util.Objects;

/**
 * Runtime wiring between one surface and the pipeline currently driving it.
 *
 * <p><b>Plain fields, no concurrency primitives.</b>
 * The timestamps are only updated from the render dispatch.
 */
public final class OpticsChannel {

    private final OpticsSurface surface;
    private final OpticsPipeline pipeline;

    /** Game-time tick (not frames) of the last successful update. */
    private long lastUpdateTick = -1L;

    /** Game-time tick of the last render. Different from {@link #lastUpdateTick}
     *  when {@code updateIntervalTicks > 1}. */
    private long lastRenderTick = -1L;

    public OpticsChannel(OpticsSurface surface, OpticsPipeline pipeline) {
        this.surface = Objects.requireNonNull(surface, "surface");
        this.pipeline = Objects.requireNonNull(pipeline, "pipeline");
    }

    public OpticsSurface surface() { return surface; }
    public OpticsPipeline pipeline() { return pipeline; }
    public long lastUpdateTick() { return lastUpdateTick; }
    public long lastRenderTick() { return lastRenderTick; }

    public void markUpdated(long tick) { this.lastUpdateTick = tick; }
    public void markRendered(long tick) { this.lastRenderTick = tick; }

    /**
     * Whether the pipeline's update interval has elapsed since the last update.
     * A channel that was never updated always needs one.
     */
    public boolean needsUpdate(long currentTick) {
        if (lastUpdateTick < 0) return true;
        return (currentTick - lastUpdateTick) >= pipeline.updateIntervalTicks();
    }
}
