/*
 * Counts render-subsystem events in one process-wide instance. Each hook increments the AtomicLong
 * for its Counter, and most also pass a message to trace, which logs only while tracing is on.
 * Emergency clears are the exception and always log a warning. Readers call get for one count or
 * snapshot for a copy of all counts.
 */
package com.lordavan.create_armored_constructs.client.render.telemetry;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.render.viewport.ViewportContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;

/**
 * Render subsystem diagnostics.
 *
 * <p>Lightweight counter-based telemetry. Per-event trace logging is only emitted
 * while tracing is enabled.
 */
public final class RenderTelemetry {

    private static final RenderTelemetry INSTANCE = new RenderTelemetry();

    public static RenderTelemetry get() { return INSTANCE; }

    public enum Counter {
        VIEWPORT_PUSH,
        VIEWPORT_POP,
        VIEWPORT_EMERGENCY_CLEAR,

        OPTICS_SURFACE_REGISTERED,
        OPTICS_SURFACE_UNREGISTERED,
        OPTICS_CHANNEL_BOUND,
        OPTICS_CHANNEL_UNBOUND,
        OPTICS_PIPELINE_UPDATED,
        OPTICS_PIPELINE_RENDERED,

        FRAME_BUDGET_OVERRUN,
        RENDER_PHASE_DISPATCH
    }

    /**
     * Filled in the constructor with an entry for every Counter and then wrapped as unmodifiable,
     * so lookups in get and bump never return null. Only the AtomicLong values change, so
     * increments from several threads need no lock on the map.
     */
    private final Map<Counter, AtomicLong> counters;
    /**
     * Volatile so that a toggle made on one thread is seen by threads calling trace.
     */
    private volatile boolean tracingEnabled = false;

    private RenderTelemetry() {
        Map<Counter, AtomicLong> m = new HashMap<Counter, AtomicLong>();
        for (Counter c : Counter.values()) m.put(c, new AtomicLong());
        this.counters = Collections.unmodifiableMap(m);
    }

    public void setTracingEnabled(boolean v) { this.tracingEnabled = v; }
    public boolean isTracingEnabled() { return tracingEnabled; }

    public long get(Counter c) { return counters.get(c).get(); }

    /**
     * Reads each counter separately into a new map the caller owns, so counts can move between
     * reads and the copy is not one consistent moment.
     */
    public Map<Counter, Long> snapshot() {
        Map<Counter, Long> out = new HashMap<Counter, Long>(counters.size());
        counters.forEach((k, v) -> out.put(k, v.get()));
        return out;
    }

    // ── Internal helpers ────────────────────────────────────────────────────

    private void bump(Counter c) { counters.get(c).incrementAndGet(); }

    /**
     * Callers build the message string before this check, so tracing off skips only the logging,
     * not the concatenation.
     */
    private void trace(String msg) {
        if (tracingEnabled) CreateArmoredConstructs.LOGGER.info("[render-telemetry] {}", msg);
    }

    // ── Hooks called by the render subsystem ────────────────────────────────

    public void onViewportPushed(ViewportContext ctx) {
        bump(Counter.VIEWPORT_PUSH);
        trace("viewport.push " + ctx);
    }
    public void onViewportPopped(ViewportContext ctx) {
        bump(Counter.VIEWPORT_POP);
        trace("viewport.pop " + ctx);
    }
    /**
     * Logs at warn level whether or not tracing is enabled; dropped is the stack depth that was
     * discarded.
     */
    public void onViewportEmergencyClear(int dropped, String reason) {
        bump(Counter.VIEWPORT_EMERGENCY_CLEAR);
        CreateArmoredConstructs.LOGGER.warn(
            "[render-telemetry] viewport.emergencyClear dropped={} reason={}", dropped, reason);
    }

    public void onSurfaceRegistered(ResourceLocation id) {
        bump(Counter.OPTICS_SURFACE_REGISTERED);
        trace("surface.register " + id);
    }
    public void onSurfaceUnregistered(ResourceLocation id) {
        bump(Counter.OPTICS_SURFACE_UNREGISTERED);
        trace("surface.unregister " + id);
    }
    public void onChannelBound(ResourceLocation surface, ResourceLocation pipeline) {
        bump(Counter.OPTICS_CHANNEL_BOUND);
        trace("channel.bind " + surface + "←" + pipeline);
    }
    public void onChannelUnbound(ResourceLocation surface, ResourceLocation pipeline) {
        bump(Counter.OPTICS_CHANNEL_UNBOUND);
        trace("channel.unbind " + surface + "←" + pipeline);
    }
    /**
     * The pipeline and render-phase hooks only count and never log, even with tracing enabled.
     */
    public void onPipelineUpdated(ResourceLocation pipeline) {
        bump(Counter.OPTICS_PIPELINE_UPDATED);
    }
    public void onPipelineRendered(ResourceLocation pipeline) {
        bump(Counter.OPTICS_PIPELINE_RENDERED);
    }

    /**
     * For example, requested=12 and allowed=8 bumps the counter and, when tracing, logs
     * "budget.overrun requested=12 allowed=8".
     */
    public void onFrameBudgetOverrun(int requested, int allowed) {
        bump(Counter.FRAME_BUDGET_OVERRUN);
        trace("budget.overrun requested=" + requested + " allowed=" + allowed);
    }
    public void onRenderPhaseDispatch() {
        bump(Counter.RENDER_PHASE_DISPATCH);
    }
}
