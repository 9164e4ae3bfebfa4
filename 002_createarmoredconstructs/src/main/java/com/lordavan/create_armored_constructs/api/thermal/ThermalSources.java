/*
 * Provides the public entry point for external heat sources, forwarding each call unchanged to
 * ExternalThermalSources. Callers identify a source by UUID per level, push updates with an anchor
 * position, and call remove when the source should go away.
 */
package com.lordavan.create_armored_constructs.api.thermal;

import com.lordavan.create_armored_constructs.armor.thermal.ExternalThermalSources;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Integration entry point for external heat sources. See {@link ThermalSourceAdapter} for adapting
 * existing objects.
 */
public final class ThermalSources {
    private ThermalSources() {}

    public static boolean update(ServerLevel level, UUID sourceId, BlockPos anchor, ThermalSource source) {
        // The boolean comes straight from ExternalThermalSources.update.
        return ExternalThermalSources.update(level, sourceId, anchor, source);
    }

    public static void remove(ServerLevel level, UUID sourceId) { ExternalThermalSources.remove(level, sourceId); }
}
