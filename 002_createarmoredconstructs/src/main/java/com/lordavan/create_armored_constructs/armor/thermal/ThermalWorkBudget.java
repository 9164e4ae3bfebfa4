/*
 * Rations thermal work per server tick: one counter set per server, kept in a weak map, records
 * how much discovery, update and contact work has been granted. Every entry point goes through
 * frame(), which zeroes the counters whenever the server's tick count moves on, so no explicit
 * reset call is needed. Limits are read from the performance config on each call.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.config.ArconConfigs;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Per-server-tick budgets for contraption discovery, thermal updates and contact cells.
 * The counters reset whenever the server tick advances.
 */
final class ThermalWorkBudget {
    // Weak keys so this static map does not retain stopped servers.
    private static final Map<MinecraftServer, ThermalWorkBudget> FRAMES = new WeakHashMap<>();

    /**
     * Starts at MIN_VALUE so the first frame() call sees a new tick and resets.
     */
    private int tick = Integer.MIN_VALUE;
    private int discovery;
    private int updates;
    private int contacts;

    private static ThermalWorkBudget frame(ServerLevel level) {
        ThermalWorkBudget frame = FRAMES.computeIfAbsent(level.getServer(), s -> new ThermalWorkBudget());
        int now = level.getServer().getTickCount();
        if (frame.tick != now) {
            frame.tick = now;
            frame.contacts = 0;
            frame.updates = 0;
            frame.discovery = 0;
        }
        return frame;
    }

    static int discovery(ServerLevel level, int wanted) {
        ThermalWorkBudget frame = frame(level);
        // Grants at most the remaining budget: with a limit of 64, 50 already used and 20 wanted,
        // the grant is 14 and later calls that tick get 0; max(0, ...) keeps it non-negative if
        // the limit was lowered mid-tick.
        int grant = Math.min(wanted, Math.max(0,
                ArconConfigs.server().performance.contraptionDiscoveryCellsPerTick.get() - frame.discovery));
        frame.discovery += grant;
        return grant;
    }

    static boolean update(ServerLevel level) {
        ThermalWorkBudget frame = frame(level);
        if (frame.updates >= ArconConfigs.server().performance.thermalUpdatesPerTick.get()) return false;
        frame.updates++;
        return true;
    }

    static boolean available(ServerLevel level) {
        ThermalWorkBudget frame = frame(level);
        var p = ArconConfigs.server().performance;
        return frame.discovery < p.contraptionDiscoveryCellsPerTick.get()
                || frame.updates < p.thermalUpdatesPerTick.get();
    }

    static int contacts(ServerLevel level, int wanted) {
        ThermalWorkBudget frame = frame(level);
        int grant = Math.min(wanted, Math.max(0,
                ArconConfigs.server().performance.thermalContactCellsPerTick.get() - frame.contacts));
        frame.contacts += grant;
        return grant;
    }
}
