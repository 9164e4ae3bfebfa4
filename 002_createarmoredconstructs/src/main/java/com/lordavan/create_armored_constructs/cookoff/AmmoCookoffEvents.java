/*
 * Turns chunk, neighbour, level and server events into calls on each level's AmmoCookoffManager
 * while guarding against stale chunk instances and closed levels. Chunk ownership is tracked with
 * WeakReference tokens whose identity marks one load of a chunk position, so queued work is
 * applied only if the same load is still live. CLOSED and PENDING_LOADS are unsynchronised,
 * whereas INBOXES is synchronised and each inbox locks itself because off-thread neighbour events
 * reach it. All three maps are weak on the level, so their entries go when the level is collected.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.compat.CookoffBearingBlast;
import com.lordavan.create_armored_constructs.cookoff.structural.DebrisLifecycleManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import rbasamoyai.createbigcannons.munitions.ImpactExplosion;

/**
 * Routes chunk, neighbour, explosion and tick events to the ammunition cookoff manager.
 *
 * <p>Only server levels are handled. Events raised off the server thread are either re-submitted to it or
 * queued in a per-level inbox, which is drained at the start of each level's tick within fixed per-tick
 * budgets, before the manager itself ticks.</p>
 */
@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.GAME)
public final class AmmoCookoffEvents {

    private static final Map<ServerLevel, Boolean> CLOSED = new WeakHashMap<>();
    /**
     * Deferred chunk loads that arrived before the chunk was visible, keyed by packed chunk
     * position in arrival order.
     */
    private static final Map<ServerLevel, LinkedHashMap<Long, WeakReference<LevelChunk>>> PENDING_LOADS =
            new WeakHashMap<>();
    private static final Map<ServerLevel, NeighborInbox> INBOXES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Neighbour updates from other threads, tagged with the chunk that owned the position when offered.
     * Positions beyond the cap fall back to reconciling the whole chunk.
     */
    static final class NeighborInbox {
        /**
         * One token per loaded chunk position; a reload stores a new token, so work tagged with
         * the old one no longer passes current.
         */
        final Map<Long, WeakReference<LevelChunk>> owners = new HashMap<>();
        final LinkedHashMap<BlockPos, WeakReference<LevelChunk>> positions = new LinkedHashMap<>();
        final LinkedHashMap<Long, WeakReference<LevelChunk>> overflow = new LinkedHashMap<>();
        boolean closed;
        /**
         * A load replaces the token only for a different chunk instance; an unload removes it only
         * if this instance holds it, so an unload of an older instance cannot evict a newer one.
         */
        synchronized void lifecycle(LevelChunk chunk, boolean load) {
            if (closed) return;
            long key = chunk.getPos().toLong();
            WeakReference<LevelChunk> old = owners.get(key);
            if (load) {
                if (old == null || old.get() != chunk) owners.put(key, new WeakReference<>(chunk));
            } else if (old != null && old.get() == chunk) {
                owners.remove(key);
                overflow.remove(key);
            }
        }
        synchronized void offer(BlockPos pos) {
            if (closed) return;
            // Shifting by 4 gives the chunk coordinate, rounding negatives down: x = -1 maps to
            // chunk -1 and x = 31 to chunk 1.
            long key = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
            WeakReference<LevelChunk> token = owners.get(key);
            // Positions in chunks with no live token are dropped.
            if (token == null || token.get() == null) return;
            // With 65,536 positions queued, a new position records only its chunk for full
            // reconciliation; positions already queued are still updated.
            if (positions.size() >= 65_536 && !positions.containsKey(pos)) overflow.put(key, token);
            else positions.put(pos.immutable(), token);
        }
        synchronized Map.Entry<BlockPos, WeakReference<LevelChunk>> poll() { return positions.pollFirstEntry(); }
        synchronized Map.Entry<Long, WeakReference<LevelChunk>> overflow() { return overflow.pollFirstEntry(); }
        /**
         * Compares token identity, so a token from an earlier load of the same position fails.
         */
        synchronized boolean current(long key, WeakReference<LevelChunk> token) {
            return !closed && owners.get(key) == token;
        }
        synchronized WeakReference<LevelChunk> owner(LevelChunk chunk) {
            WeakReference<LevelChunk> token = owners.get(chunk.getPos().toLong());
            // Returns the token only if this exact chunk instance holds it, else null.
            return token != null && token.get() == chunk ? token : null;
        }
        synchronized void close() {
            // After closing, offers and lifecycle changes are ignored and current always returns
            // false.
            closed = true;
            owners.clear(); positions.clear(); overflow.clear();
        }
    }

    private static NeighborInbox inbox(ServerLevel level) {
        return INBOXES.computeIfAbsent(level, k -> new NeighborInbox());
    }

    /**
     * Applies at most 256 queued positions and 4 overflow chunks per call; the rest wait for later
     * ticks.
     */
    private static void drainNeighbors(ServerLevel level) {
        NeighborInbox inbox = INBOXES.get(level);
        if (inbox == null) return;
        AmmoCookoffManager manager = AmmoCookoffManager.get(level);
        for (int n = 0; n < 256; n++) {
            Map.Entry<BlockPos, WeakReference<LevelChunk>> e = inbox.poll();
            if (e == null) break;
            LevelChunk chunk = e.getValue().get();
            BlockPos p = e.getKey();
            // Skips the position if its chunk was collected, its token is stale, or the chunk is
            // no longer the live instance at that position.
            if (chunk == null || !inbox.current(ChunkPos.asLong(p.getX() >> 4, p.getZ() >> 4), e.getValue())
                    || level.getChunkSource().getChunkNow(p.getX() >> 4, p.getZ() >> 4) != chunk) continue;
            manager.invalidate(p); manager.deferWatch(p);
        }
        for (int n = 0; n < 4; n++) {
            Map.Entry<Long, WeakReference<LevelChunk>> e = inbox.overflow();
            if (e == null) break;
            LevelChunk chunk = e.getValue().get();
            if (chunk == null || !inbox.current(e.getKey(), e.getValue())
                    || level.getChunkSource().getChunkNow(chunk.getPos().x, chunk.getPos().z) != chunk) continue;
            manager.reconcileChunk(chunk);
        }
    }

    private AmmoCookoffEvents() {}

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        // Order per level: drain neighbour updates, retry deferred loads, then tick the cookoff
        // and debris managers.
        for (ServerLevel level : e.getServer().getAllLevels()) {
            drainNeighbors(level);
            LinkedHashMap<Long, WeakReference<LevelChunk>> pending = PENDING_LOADS.get(level);
            if (pending != null) {
                LinkedHashMap<Long, WeakReference<LevelChunk>> retry = new LinkedHashMap<>();
                // The budget is fixed before the loop, so retries put back during this pass are
                // not polled again in the same tick.
                int budget = Math.min(256, pending.size());
                for (int n = 0; n < budget; n++) {
                    var entry = pending.pollFirstEntry();
                    if (entry == null) break;
                    long key = entry.getKey();
                    WeakReference<LevelChunk> reference = entry.getValue();
                    LevelChunk chunk = reference.get();
                    if (chunk != null) {
                        LevelChunk current = level.getChunkSource().getChunkNow(chunk.getPos().x, chunk.getPos().z);
                        // A live match is registered now; no visible chunk is retried; a different
                        // instance or a collected chunk is dropped.
                        if (current == chunk) {
                            inbox(level).lifecycle(chunk, true);
                            AmmoCookoffManager.get(level).chunkLoaded(level, chunk);
                        } else if (current == null) {
                            retry.put(key, reference);
                        }
                    }
                }
                // Retries go to the back of the queue, and putIfAbsent keeps any newer entry added
                // for the same key during the pass.
                retry.forEach(pending::putIfAbsent);
                if (pending.isEmpty()) PENDING_LOADS.remove(level);
            }
            AmmoCookoffManager.get(level).tick(level);
            DebrisLifecycleManager.get(level).tick(level,
                    ArconConfigs.server().ammoCookoff.maximumDebrisAssembliesPerTick.get());
        }
    }

    @SubscribeEvent
    public static void load(ChunkEvent.Load e) {
        if (e.getLevel() instanceof ServerLevel level && e.getChunk() instanceof LevelChunk chunk) {
            chunkEvent(level, chunk, true, false, null);
        }
    }

    @SubscribeEvent
    public static void unload(ChunkEvent.Unload e) {
        if (e.getLevel() instanceof ServerLevel level && e.getChunk() instanceof LevelChunk chunk) {
            chunkEvent(level, chunk, false, false, null);
        }
    }

    private static void chunkEvent(ServerLevel level, LevelChunk chunk, boolean loading, boolean deferred,
            WeakReference<LevelChunk> expectedOwner) {
        MinecraftServer server = level.getServer();
        if (!server.isSameThread()) {
            // The queued task holds only weak references so it does not keep the level or chunk alive.
            WeakReference<ServerLevel> owner = new WeakReference<>(level);
            WeakReference<LevelChunk> source = new WeakReference<>(chunk);
            NeighborInbox mailbox = INBOXES.get(level);
            // An unload captures the ownership token now; a load needs none because it registers
            // fresh ownership when run.
            WeakReference<LevelChunk> token = !loading && mailbox != null ? mailbox.owner(chunk) : null;
            server.execute(() -> {
                ServerLevel live = owner.get();
                LevelChunk actual = source.get();
                if (live != null && actual != null) chunkEvent(live, actual, loading, true, token);
            });
            return;
        }
        // Ignores closed levels and levels the server no longer holds for that dimension.
        if (CLOSED.containsKey(level) || server.getLevel(level.dimension()) != level) return;
        LevelChunk current = level.getChunkSource().getChunkNow(chunk.getPos().x, chunk.getPos().z);
        if (loading) {
            // A deferred load may arrive before the chunk is visible; retry it from the tick handler.
            if (deferred && current == null) {
                PENDING_LOADS.computeIfAbsent(level, ignored -> new LinkedHashMap<>())
                        .put(chunk.getPos().toLong(), new WeakReference<>(chunk));
                return;
            }
            // Another chunk instance is live here, so this load is obsolete; a non-deferred load
            // with nothing visible is still processed.
            if (current != null && current != chunk) return;
            // Register the chunk with the neighbour inbox before the manager processes it.
            inbox(level).lifecycle(chunk, true);
            AmmoCookoffManager.get(level).chunkLoaded(level, chunk);
        } else {
            LinkedHashMap<Long, WeakReference<LevelChunk>> pending = PENDING_LOADS.get(level);
            if (pending != null) {
                // Drops a parked load only if it is for this same instance.
                WeakReference<LevelChunk> previous = pending.get(chunk.getPos().toLong());
                if (previous != null && previous.get() == chunk) pending.remove(chunk.getPos().toLong());
                if (pending.isEmpty()) PENDING_LOADS.remove(level);
            }
            NeighborInbox mailbox = inbox(level);
            // A different chunk instance now occupies this position; leave it alone.
            if (current != null && current != chunk) return;
            // A deferred unload applies only if the chunk still holds the inbox ownership it had when queued.
            if (deferred && (expectedOwner == null
                    || !mailbox.current(chunk.getPos().toLong(), expectedOwner))) return;
            mailbox.lifecycle(chunk, false);
            AmmoCookoffManager.get(level).chunkUnloaded(chunk);
        }
    }

    @SubscribeEvent
    public static void unloadLevel(LevelEvent.Unload e) {
        if (e.getLevel() instanceof ServerLevel level) closeLevel(level);
    }

    private static void closeLevel(ServerLevel level) {
        // Re-submits itself so all closing work runs on the server thread.
        if (!level.getServer().isSameThread()) {
            WeakReference<ServerLevel> reference = new WeakReference<>(level);
            level.getServer().execute(() -> {
                ServerLevel live = reference.get();
                if (live != null) closeLevel(live);
            });
            return;
        }
        CLOSED.put(level, Boolean.TRUE);
        PENDING_LOADS.remove(level);
        NeighborInbox inbox = INBOXES.get(level);
        // The closed inbox stays in INBOXES until the level is collected, so later off-thread
        // offers are ignored rather than creating a new inbox.
        if (inbox != null) inbox.close();
        CookoffBearingBlast.unload(level);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        e.getServer().getAllLevels().forEach(AmmoCookoffEvents::closeLevel);
        // Also removes pending loads for levels of this server that getAllLevels no longer lists.
        PENDING_LOADS.keySet().removeIf(level -> level.getServer() == e.getServer());
    }

    @SubscribeEvent
    public static void neighbors(BlockEvent.NeighborNotifyEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)
                || !ArconConfigs.server().ammoCookoff.enabled.get()) return;
        if (!level.getServer().isSameThread()) {
            NeighborInbox inbox = INBOXES.get(level);
            // Uses get rather than inbox(), so off-thread updates are dropped for levels that have
            // no inbox yet.
            if (inbox == null) return;
            inbox.offer(e.getPos());
            for (Direction d : e.getNotifiedSides()) {
                inbox.offer(e.getPos().relative(d));
            }
            return;
        }
        if (CLOSED.containsKey(level) || level.getServer().getLevel(level.dimension()) != level) return;
        AmmoCookoffManager manager = AmmoCookoffManager.get(level);
        // On the server thread only the source position is invalidated; the notified neighbours
        // are only watched.
        manager.invalidate(e.getPos());
        manager.deferWatch(e.getPos());
        for (Direction d : e.getNotifiedSides()) manager.deferWatch(e.getPos().relative(d));
    }

    /**
     * Removes blowout panels from the blocks affected by CBC impact explosions when blowout panels and their
     * collateral protection are enabled.
     */
    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
        if (!c.blowoutPanels.enabled.get() || !c.blowoutPanels.protectFromCbcCollateral.get()
                || !(e.getExplosion() instanceof ImpactExplosion)) return;
        // Block state is read only where a chunk is loaded; positions in other chunks stay in the
        // affected list.
        e.getAffectedBlocks().removeIf(pos -> level.hasChunkAt(pos)
                && level.getBlockState(pos).getBlock() instanceof BlowoutPanelBlock);
    }
}
