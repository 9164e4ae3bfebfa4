/*
 * Counts cook-off work per server per tick and compares it with configured limits or limits the
 * caller passes in, so costly steps spread over later ticks. The first call in a new server tick
 * resets every counter. All levels of one server share a single budget.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.config.ArconConfigs;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class CookoffWorkBudget {
    /**
     * A weak map lets a stopped server's entry be collected. The map is unsynchronised, so calls
     * must stay on the server thread.
     */
    private static final Map<MinecraftServer, CookoffWorkBudget> SERVERS = new WeakHashMap<>();

    /**
     * Integer.MIN_VALUE makes the first frame call for a new budget reset it.
     */
    private int tick = Integer.MIN_VALUE;
    private int heatNodes, detonations, preparationNodes, ventSearches, assemblies;

    private static CookoffWorkBudget frame(ServerLevel level) {
        CookoffWorkBudget budget = SERVERS.computeIfAbsent(level.getServer(), ignored -> new CookoffWorkBudget());
        // Only the server tick count is compared, so each dimension's level draws on the same
        // counters within one tick.
        int current = level.getServer().getTickCount();
        if (current != budget.tick) {
            budget.tick = current;
            budget.heatNodes = budget.detonations = budget.preparationNodes = budget.ventSearches = budget.assemblies = 0;
        }
        return budget;
    }

    /**
     * The config is read on every call, so a changed limit applies at the next check.
     */
    public static boolean assemblyAvailable(ServerLevel level) {
        return frame(level).assemblies < ArconConfigs.server().ammoCookoff.maximumDebrisAssembliesPerTick.get();
    }

    /**
     * Checks, then increments; both calls fall in the same tick, so the counter cannot pass the
     * limit here.
     */
    public static boolean takeAssembly(ServerLevel level) {
        if (!assemblyAvailable(level)) return false;
        frame(level).assemblies++;
        return true;
    }

    static int heatAvailable(ServerLevel level) {
        // Returns the nodes left, clamped at zero even if usage has gone over the limit.
        return Math.max(0, ArconConfigs.server().performance.cookoffHeatDiscoveryNodesPerTick.get() - frame(level).heatNodes);
    }
    static void usedHeat(ServerLevel level, int amount) { frame(level).heatNodes += amount; }

    static int preparation(ServerLevel level, int requested) {
        CookoffWorkBudget budget = frame(level);
        // Grants only what is left; with a limit of 100 and 70 used, a request for 50 gets 30 and
        // the counter reaches 100.
        int granted = Math.min(requested, Math.max(0, ArconConfigs.server().performance.cookoffPreparationOperationsPerTick.get() - budget.preparationNodes));
        budget.preparationNodes += granted;
        return granted;
    }

    static boolean ventAvailable(ServerLevel level, int capacity) { return frame(level).ventSearches < capacity; }

    /**
     * Gives back unused preparation operations; negative amounts are treated as zero.
     */
    static void returnPreparation(ServerLevel level, int amount) { frame(level).preparationNodes -= Math.max(0, amount); }

    static void usedVent(ServerLevel level) { frame(level).ventSearches++; }

    /**
     * Takes its capacity from the caller, unlike assemblies, which read the config.
     */
    static boolean detonation(ServerLevel level, int capacity) {
        CookoffWorkBudget budget = frame(level);
        if (budget.detonations >= capacity) return false;
        budget.detonations++;
        return true;
    }
}
