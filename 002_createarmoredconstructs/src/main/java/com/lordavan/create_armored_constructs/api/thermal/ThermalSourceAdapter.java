/*
 * Converts an external object into a ThermalSource and pushes it to ThermalSources under a
 * caller-chosen id and anchor. Each sync call sends one fresh snapshot; no state is kept between
 * calls.
 */
package com.lordavan.create_armored_constructs.api.thermal;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Adapts an external object to {@link ThermalSources}. The adapter does not poll by itself; callers
 * invoke {@link #sync} whenever they want to push the current emission.
 */
@FunctionalInterface
public interface ThermalSourceAdapter<T> {
    ThermalSource emission(T source);

    default boolean sync(ServerLevel level, UUID sourceId, BlockPos anchor, T source) {
        // Returns whatever ThermalSources.update reports for the pushed emission.
        return ThermalSources.update(level, sourceId, anchor, emission(source));
    }
}
