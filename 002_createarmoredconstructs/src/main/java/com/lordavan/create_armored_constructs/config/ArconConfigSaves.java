/*
 * Keeps a set of config types whose files need writing, marked by defer and written in batches by
 * flush, and counts successful writes for callers that poll pendingCount and writeCount. Every
 * shared map and set is guarded by the pending monitor, but the save calls themselves run outside
 * that lock. Only types that ArconConfigs.byType resolves can ever be pending, so flush can look
 * up each spec without a null check.
 */
package com.lordavan.create_armored_constructs.config;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicLong;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Coalesced persistence for Arcon config files.
 *
 * <p>Saves are only marked pending by {@link #defer} and written later by {@link #flush}. Client files are
 * flushed on the client side, other files on whichever side currently owns the server. Requests made while a
 * flush is running on the same thread are ignored. A failed save keeps runtime values applied and is retried
 * after a short delay, up to three attempts in total.</p>
 */
public final class ArconConfigSaves {

    /**
     * Guards failures and retryAfter as well as itself, so all three change together under one
     * lock.
     */
    private static final EnumSet<ModConfig.Type> pending = EnumSet.noneOf(ModConfig.Type.class);
    private static final ThreadLocal<Boolean> flushing = ThreadLocal.withInitial(() -> false);
    private static final AtomicLong writes = new AtomicLong();
    /**
     * Failed attempts per type; it is kept after the third failure and cleared only by a
     * successful save or by a fresh defer.
     */
    private static final EnumMap<ModConfig.Type, Integer> failures = new EnumMap<>(ModConfig.Type.class);
    /**
     * Earliest System.nanoTime at which a failed type may be written again; a missing entry means
     * no wait.
     */
    private static final EnumMap<ModConfig.Type, Long> retryAfter = new EnumMap<>(ModConfig.Type.class);

    public static int pendingCount() {
        synchronized (pending) {
            return pending.size();
        }
    }

    public static long writeCount() {
        return writes.get();
    }

    private ArconConfigSaves() {}

    public static boolean defer(ModConfigSpec spec) {
        // A defer from inside flush on this thread returns false without marking anything.
        if (flushing.get()) return false;
        // Finds the type by spec identity; a spec that belongs to no registered Arcon config
        // returns false.
        for (ModConfig.Type type : ModConfig.Type.values()) {
            ArconConfigBase config = ArconConfigs.byType(type);
            if (config == null || config.specification != spec) continue;
            synchronized (pending) {
                // Counters are reset only when the type is newly marked, so re-deferring during a
                // retry wait keeps its failure count and delay.
                if (!pending.contains(type)) {
                    failures.remove(type);
                    retryAfter.remove(type);
                }
                pending.add(type);
            }
            return true;
        }
        return false;
    }

    public static void flush(boolean client) {
        EnumSet<ModConfig.Type> ready = EnumSet.noneOf(ModConfig.Type.class);
        boolean hasServer = ServerLifecycleHooks.getCurrentServer() != null;
        synchronized (pending) {
            for (ModConfig.Type type : pending) {
                // CLIENT is ready only on a client flush; other types are ready when client
                // differs from hasServer. Example: a client flush with no running server writes
                // SERVER, while a client flush during an integrated server leaves it to the server
                // flush.
                if ((type == ModConfig.Type.CLIENT ? client : client != hasServer)
                        && System.nanoTime() >= retryAfter.getOrDefault(type, 0L)) ready.add(type);
            }
            // Ready types leave the set before saving, so a concurrent defer re-marks them for the
            // next flush.
            pending.removeAll(ready);
        }
        flushing.set(true);
        try {
            for (ModConfig.Type type : ready) {
                try {
                    ArconConfigs.byType(type).specification.save();
                    writes.incrementAndGet();
                    synchronized (pending) {
                        failures.remove(type);
                        retryAfter.remove(type);
                    }
                } catch (RuntimeException ex) {
                    synchronized (pending) {
                        int count = failures.merge(type, 1, Integer::sum);
                        if (count < 3) {
                            pending.add(type);
                            // Failures 1 and 2 re-mark the type with a 100 ms delay; the third
                            // drops it, giving three attempts in all.
                            retryAfter.put(type, System.nanoTime() + 100_000_000L);
                        }
                    }
                    CreateArmoredConstructs.LOGGER.error("Arcon {} config save failed; runtime values remain applied", type, ex);
                }
            }
        } finally {
            flushing.remove();
        }
    }
}
