package com.lordavan.create_armored_constructs.client.render.orchestration;

import com.lordavan.create_armored_constructs.client.render.optics.OpticsChannel;
import com.lordavan.create_armored_constructs.client.render.telemetry.RenderTelemetry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Decides <i>which</i> channels get a pipeline update call this frame, and
 * respects a configurable per-frame cap. Channels that miss the cap simply
 * skip update this frame.
 *
 * <p><b>Ordering rule.</b> Highest pipeline priority first, then oldest
 * update wins, so within the same priority no pipeline gets starved
 * indefinitely.
 */
public final class FrameBudgetScheduler {

    /** Cap on update passes per frame. */
    private int maxUpdatesPerFrame = 4;

    public int maxUpdatesPerFrame() { return maxUpdatesPerFrame; }

    public void setMaxUpdatesPerFrame(int n) {
        if (n < 1) throw new IllegalArgumentException("maxUpdatesPerFrame >= 1, got " + n);
        this.maxUpdatesPerFrame = n;
    }

    /**
     * Returns a list of channels to update this frame, ordered by descending
     * priority then by ascending {@code lastUpdateTick}. The list is bounded
     * by {@link #maxUpdatesPerFrame}; excess channels are simply omitted.
     */
    public List<OpticsChannel> selectChannelsForUpdate(Collection<OpticsChannel> all, long currentTick) {
        List<OpticsChannel> candidates = new ArrayList<>(all.size());
        for (OpticsChannel c : all) {
            if (!c.surface().isAlive()) continue;
            if (!c.needsUpdate(currentTick)) continue;
            candidates.add(c);
        }
        if (candidates.isEmpty()) return List.of();

        candidates.sort(Comparator
                .comparingInt((OpticsChannel c) -> -c.pipeline().priority())
                .thenComparingLong(OpticsChannel::lastUpdateTick));

        if (candidates.size() <= maxUpdatesPerFrame) return candidates;
        RenderTelemetry.get().onFrameBudgetOverrun(candidates.size(), maxUpdatesPerFrame);
        return candidates.subList(0, maxUpdatesPerFrame);
    }
}
