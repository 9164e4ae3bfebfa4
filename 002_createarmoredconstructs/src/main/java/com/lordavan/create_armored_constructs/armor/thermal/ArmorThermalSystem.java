/*
 * Keeps a per-level index of heat-emitting blocks and a due-time queue of thermal updates for
 * armor blocks, whose records live in each chunk's ArmorThermalRegistry.STORE data. Block changes,
 * chunk load and unload events and sub-level lifecycle calls update the index, records and queue.
 * tick then drains them in a fixed order: pending loads, one bootstrap scan step, contact scans
 * between sources and sub-level bodies, and finally a bounded number of due tasks. Entry points
 * called off the server thread are posted to it with server.execute, and Runtime mutations check
 * the thread that created them. Once a level is marked in CLOSED, every entry point returns early.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Tracks heat sources per level and schedules bounded thermal updates for armor records. */
public final class ArmorThermalSystem {
    /**
     * Per-level runtime, created lazily by runtime(). The WeakHashMap keys let a discarded
     * ServerLevel and its whole index be collected. Only server-thread code reads or writes it.
     */
    private static final Map<ServerLevel, Runtime> LEVELS = new WeakHashMap<>();
    /**
     * Levels that unload has finished. Entry points check this before calling runtime(), because
     * computeIfAbsent would otherwise build a fresh Runtime for a level that is already gone.
     */
    private static final Map<ServerLevel, Boolean> CLOSED = new WeakHashMap<>();
    /**
     * Chunk-event inboxes per level. Chunk events can arrive on worker threads, so access goes
     * through lifecycle(), which locks this map.
     */
    private static final Map<ServerLevel, LifecycleInbox> LIFECYCLES = new WeakHashMap<>();
    /**
     * Upper limit on due tasks polled in one tick. ThermalWorkBudget.update can end the loop
     * sooner.
     */
    private static final int BUDGET = 384;

    /**
     * key is the ChunkPos long. The chunk is weakly held so a queued event does not keep an
     * unloaded chunk alive. Events are compared by identity, so two events with equal fields are
     * still different events.
     */
    private record ChunkEvent(long key, WeakReference<LevelChunk> chunk, boolean load) {
    }

    /**
     * Remembers the newest event per chunk position, so an event applied later on the server
     * thread can tell whether a newer one has replaced it. Every method is synchronized because
     * arrive runs on whatever thread reports the chunk.
     */
    private static final class LifecycleInbox {
        private final Long2ObjectOpenHashMap<ChunkEvent> latest = new Long2ObjectOpenHashMap<>();
        private boolean closed;

        /**
         * Returns the event to apply, or null to drop the report. A closed inbox drops every
         * report.
         */
        synchronized ChunkEvent arrive(LevelChunk chunk, boolean load) {
            if (closed) {
                return null;
            }
            var key = chunk.getPos().toLong();
            var old = latest.get(key);
            // An unload for a chunk instance other than the latest recorded one belongs to an
            // older instance. Dropping it keeps the newer load current. An unload with no prior
            // entry is accepted.
            if (!load && old != null && old.chunk.get() != chunk) {
                return null;
            }
            // A repeated load of the same instance returns the existing event object, so
            // loadChunk's loadedEvents identity check sees it as already applied.
            if (load && old != null && old.load && old.chunk.get() == chunk) {
                return old;
            }
            var event = new ChunkEvent(key, new WeakReference<>(chunk), load);
            latest.put(key, event);
            return event;
        }

        /**
         * True only for the newest event of its key on an open inbox. An event replaced by a later
         * arrive is stale.
         */
        synchronized boolean current(ChunkEvent event) {
            return !closed && latest.get(event.key) == event;
        }

        /**
         * Removes the entry only if it is still this event, so a newer event that arrived
         * meanwhile stays current.
         */
        synchronized void retired(ChunkEvent event) {
            if (latest.get(event.key) == event) {
                latest.remove(event.key);
            }
        }

        /**
         * After this, arrive always returns null and current always returns false, so events
         * already posted to the server thread are dropped when they run.
         */
        synchronized void close() {
            closed = true;
            latest.clear();
        }
    }

    /**
     * Creates the inbox on first use. The lock is needed because chunkEvent and stopped can reach
     * this map from different threads.
     */
    private static LifecycleInbox lifecycle(ServerLevel level) {
        synchronized (LIFECYCLES) {
            return LIFECYCLES.computeIfAbsent(level, ignored -> new LifecycleInbox());
        }
    }

    /**
     * Off the server thread, posts work and returns true. The posted task re-checks that the level
     * is still registered for its dimension and not closed, because both can change before it
     * runs. On the server thread nothing is run, and the return value only reports whether the
     * level is closed.
     */
    static boolean defer(ServerLevel level, Runnable work) {
        var server = level.getServer();
        if (!server.isSameThread()) {
            server.execute(() -> {
                if (server.getLevel(level.dimension()) == level && !CLOSED.containsKey(level)) {
                    work.run();
                }
            });
            return true;
        }
        return CLOSED.containsKey(level);
    }

    static void requireServerThread(ServerLevel level) {
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Armor thermal access outside server thread: " + Thread.currentThread().getName());
        }
    }

    /**
     * pos is a block key and due is the earliest game tick the task may run. start is the tick
     * that integration begins from, so elapsed time is measured as now minus start. generation
     * increases with every task, so no two tasks are equal as records. scheduled holds the one
     * live task per position.
     */
    private record Task(long pos, long due, long start, long generation) {
    }

    /**
     * A record taken from a chunk when its armor block was replaced by a different block. snapshot
     * can still return it for the replaced state until expires.
     */
    private record Removed(ArmorThermalRecord record, BlockState state, long expires) {
    }

    /**
     * A chunk scan in progress. section is the index of the next chunk section that index() will
     * scan.
     */
    private record Bootstrap(LevelChunk chunk, int section) {
    }

    /**
     * Value copy of a sub-level pose. Record equality lets refreshMovingSources skip owners whose
     * pose has not changed.
     */
    private record SourcePose(double x, double y, double z,
                              double qx, double qy, double qz, double qw,
                              double rx, double ry, double rz) {
        /**
         * Returns null for anything that is not a SubLevel, including null, so callers treat a
         * missing body as "no pose".
         */
        static SourcePose read(Object raw) {
            if (raw instanceof SubLevel body) {
                var pose = body.logicalPose();
                var p = pose.position();
                var q = pose.orientation();
                var r = pose.rotationPoint();
                return new SourcePose(p.x(), p.y(), p.z(), q.x(), q.y(), q.z(), q.w(), r.x(), r.y(), r.z());
            }
            return null;
        }
    }

    /**
     * All index state for one level. The invariants checked by indexConsistent: every key in
     * sources sits in chunkSources under its chunk and in sourceSections under its section; every
     * moving source has sourceSection and sourceWorld entries; ownerSources and ownerRecords
     * mirror sourceOwners and recordOwners.
     */
    private static final class Runtime {
        /**
         * runtime() only builds a Runtime on the server thread, so this is the server thread.
         */
        final Thread owner = Thread.currentThread();

        void requireOwner() {
            if (Thread.currentThread() != owner) {
                throw new IllegalStateException("Thermal index mutation outside owner thread");
            }
        }

        /**
         * Chunk key to source keys in that chunk, in logical block coordinates. removeChunk drops
         * a whole bucket at once.
         */
        final Long2ObjectOpenHashMap<LongOpenHashSet> chunkSources = new Long2ObjectOpenHashMap<>();
        /**
         * Ordered by due. It can hold stale tasks that were cancelled or replaced; a polled task
         * counts only if scheduled maps its pos to that exact object.
         */
        final PriorityQueue<Task> queue = new PriorityQueue<>(Comparator.comparingLong(Task::due));
        /**
         * The live task per position. scheduleFrom keeps at most one here.
         */
        final Long2ObjectOpenHashMap<Task> scheduled = new Long2ObjectOpenHashMap<>();
        /**
         * The chunk instance currently indexed for each chunk key. indexSource also writes it, so
         * its fast path can tell whether the stored entry refers to the same instance.
         */
        final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
        /**
         * The load event that produced the chunks entry. It lets loadChunk skip an event it has
         * already applied.
         */
        final Long2ObjectOpenHashMap<ChunkEvent> loadedEvents = new Long2ObjectOpenHashMap<>();
        /**
         * Recently removed records, keyed by block position. tick drops them after expiry.
         */
        final Long2ObjectOpenHashMap<Removed> removed = new Long2ObjectOpenHashMap<>();
        /**
         * Chunks awaiting or partway through a scan, in insertion order. tick advances only the
         * first one each tick, and an unfinished chunk is put back at the end, so chunks take
         * turns.
         */
        final LinkedHashMap<Long, Bootstrap> bootstrap = new LinkedHashMap<>();
        /**
         * Load events whose chunk was not yet the one getChunkNow returns. tick retries them, at
         * most 256 per tick.
         */
        final LinkedHashMap<Long, ChunkEvent> pendingLoads = new LinkedHashMap<>();
        /**
         * Every indexed source key, static or moving.
         */
        final LongOpenHashSet sources = new LongOpenHashSet();
        /**
         * Sources that indexSource saw inside a sub-level (non-null owner). Their world position
         * changes as the body moves.
         */
        final LongOpenHashSet movingSources = new LongOpenHashSet();
        /**
         * Section key to source keys. Moving sources are filed under the section of their world
         * position, and static sources under the section of their block position.
         */
        final Long2ObjectOpenHashMap<LongOpenHashSet> sourceSections = new Long2ObjectOpenHashMap<>();
        /**
         * World section per moving source. Static sources have no entry here, and their section is
         * computed from the key wherever it is needed.
         */
        final Long2LongOpenHashMap sourceSection = new Long2LongOpenHashMap();
        /**
         * World-space center of each moving source, refreshed by refreshMovingSources.
         */
        final Long2ObjectOpenHashMap<Vec3> sourceWorld = new Long2ObjectOpenHashMap<>();
        /**
         * Owner id per moving source. The value may be null when SableBridge.stableSubLevelId
         * returns null.
         */
        final Long2ObjectOpenHashMap<UUID> sourceOwners = new Long2ObjectOpenHashMap<>();
        /**
         * Owner id per record position, used to find every record of a body in removeOwner.
         */
        final Long2ObjectOpenHashMap<UUID> recordOwners = new Long2ObjectOpenHashMap<>();
        /**
         * Inverse of recordOwners. removeOwned deletes an owner once its set becomes empty.
         */
        final Map<UUID, LongOpenHashSet> ownerRecords = new HashMap<>();
        /**
         * Inverse of sourceOwners. refreshMovingSources walks it to move each body's sources when
         * the pose changes.
         */
        final Map<UUID, LongOpenHashSet> ownerSources = new HashMap<>();
        /**
         * Last pose seen per owner. It is cleared when the owner's last source is unindexed, so a
         * re-added owner is always recomputed.
         */
        final Map<UUID, SourcePose> sourcePoses = new HashMap<>();
        /**
         * FIFO of sections waiting for a ContactJob. contactQueued keeps each section in the deque
         * only once.
         */
        final ArrayDeque<Long> contactSections = new ArrayDeque<>();
        final LongOpenHashSet contactQueued = new LongOpenHashSet();
        /**
         * The one contact job in progress, or null.
         */
        ContactJob contact;
        /**
         * Source of Task.generation values.
         */
        long generation;
    }

    private ArmorThermalSystem() {
    }

    /**
     * Requires the server thread, so the Runtime's owner thread is the server thread.
     */
    private static Runtime runtime(ServerLevel level) {
        requireServerThread(level);
        return LEVELS.computeIfAbsent(level, ignored -> new Runtime());
    }

    /**
     * getChunkNow only returns a chunk that is already loaded and returns null otherwise, so no
     * lookup here loads chunks. >> 4 floors to chunk coordinates, for example x = -1 gives -1 and
     * x = 17 gives 1.
     */
    private static LevelChunk loaded(ServerLevel level, BlockPos pos) {
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /**
     * Checks in order: lava fluid, fire or soul fire, campfire (0 while unlit), the strong tag,
     * then the normal tag. The first match wins and 0.0 means "not a source". Since the first
     * check reads the fluid state, any state holding lava counts as lava.
     */
    public static double power(BlockState state) {
        if (state.getFluidState().is(FluidTags.LAVA)) {
            return ArconConfigs.server().externalHeat.lavaHeatOutput.get();
        }
        if (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)) {
            return ArconConfigs.server().externalHeat.fireHeatOutput.get();
        }
        if (state.getBlock() instanceof CampfireBlock) {
            return state.getValue(CampfireBlock.LIT) ? ArconConfigs.server().externalHeat.campfireHeatOutput.get() : 0.0;
        }
        if (state.is(ThermalSourceTags.STRONG)) {
            return ArconConfigs.server().externalHeat.strongTaggedHeatOutput.get();
        }
        return state.is(ThermalSourceTags.NORMAL) ? ArconConfigs.server().externalHeat.taggedHeatOutput.get() : 0.0;
    }

    /**
     * Entry point for block changes from any thread. On the server thread it simply delegates.
     * Elsewhere, changes that leave power, armor applicability, block-entity presence and water
     * contact all unchanged are dropped before anything is posted.
     */
    public static void changed(ServerLevel level, LevelChunk origin, BlockPos pos, BlockState previous, BlockState next) {
        if (level.getServer().isSameThread()) {
            changed(level, pos, previous, next);
            return;
        }
        if (power(previous) == power(next) && !ArmorDamage.applies(previous) && !ArmorDamage.applies(next)
                && !previous.hasBlockEntity() && !next.hasBlockEntity()
                && previous.getFluidState().is(FluidTags.WATER) == next.getFluidState().is(FluidTags.WATER)) {
            return;
        }
        // The caller's pos may be a mutable position that it reuses, so an immutable copy is
        // captured for the posted task.
        var frozen = pos.immutable();
        defer(level, () -> {
            // Skip if the chunk was replaced before this ran.
            if (loaded(level, frozen) != origin) {
                return;
            }
            // previous and next describe the change as it was captured. The source index and the
            // chunk's saved source list are then rebuilt from the block's state at run time, in
            // case it changed again while the task waited.
            changed(level, frozen, previous, next);
            unindexSource(runtime(level), frozen.asLong());
            var active = power(origin.getBlockState(frozen)) > 0.0;
            var data = origin.getData(ArmorThermalRegistry.STORE);
            if (active) {
                data.sources.add(frozen.asLong());
                indexSource(level, runtime(level), frozen.asLong());
            } else {
                data.sources.remove(frozen.asLong());
            }
            // The chunk is marked unsaved so the updated source list is written out.
            origin.setUnsaved(true);
        });
    }

    /**
     * Server-thread change handler. It runs three steps in order: drop the record of a replaced
     * armor block, update the source index and the saved source list, then wake the changed block
     * and, if heat or water changed, its neighbours.
     */
    public static void changed(ServerLevel level, BlockPos pos, BlockState previous, BlockState next) {
        requireServerThread(level);
        if (CLOSED.containsKey(level)) {
            return;
        }
        var rt = runtime(level);
        // Runs only when the block type changes, so a state change within the same block keeps its
        // record. Positions that ArmorThermalTransfer.moving reports are left alone.
        if (previous.getBlock() != next.getBlock() && ArmorDamage.applies(previous)
                && !ArmorThermalTransfer.moving(level, pos)) {
            var chunk = loaded(level, pos);
            if (chunk != null && chunk.hasData(ArmorThermalRegistry.STORE)) {
                var old = chunk.getData(ArmorThermalRegistry.STORE).records.remove(pos.asLong());
                if (old != null) {
                    // The record is kept for two ticks so snapshot can still return it for the old
                    // state.
                    rt.removed.put(pos.asLong(), new Removed(old, previous, level.getGameTime() + 2));
                    chunk.setUnsaved(true);
                }
            }
            cancel(rt, pos.asLong());
            unindexRecord(rt, pos.asLong());
        }
        // Compared through power, so lighting or putting out a campfire counts as a source change
        // even though the block stays the same.
        var sourceChanged = power(previous) != power(next);
        if (sourceChanged) {
            // The entry is unindexed first so indexSource recomputes owner and section from
            // scratch.
            unindexSource(rt, pos.asLong());
            if (power(next) > 0.0) {
                indexSource(level, rt, pos.asLong());
            }
            var chunk = loaded(level, pos);
            if (chunk != null) {
                var data = chunk.getData(ArmorThermalRegistry.STORE);
                if (power(next) > 0.0) {
                    data.sources.add(pos.asLong());
                } else {
                    data.sources.remove(pos.asLong());
                }
                chunk.setUnsaved(true);
            }
        }
        // Newly placed armor or block entities are woken so they get a record or task if they need
        // one.
        if ((ArmorDamage.applies(next) || next.hasBlockEntity()) && previous.getBlock() != next.getBlock()) {
            wake(level, pos);
        }
        // A heat or water change alters what source() and water() return for the six face
        // neighbours, so each is woken.
        if (sourceChanged || previous.getFluidState().is(FluidTags.WATER) != next.getFluidState().is(FluidTags.WATER)) {
            for (var direction : Direction.values()) {
                wake(level, pos.relative(direction));
            }
        }
    }

    /**
     * Stores an externally built record and sets its owner to the containing sub-level's id. A
     * record with neither scale nor heat is not stored, but the position is still woken. Does
     * nothing for unloaded chunks or closed levels.
     */
    public static void install(ServerLevel level, BlockPos pos, ArmorThermalRecord record) {
        requireServerThread(level);
        if (CLOSED.containsKey(level)) {
            return;
        }
        var chunk = loaded(level, pos);
        if (chunk == null) {
            return;
        }
        record.owner = SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, pos));
        if (record.scale > 0.0 || record.heat > 0.0) {
            chunk.getData(ArmorThermalRegistry.STORE).records.put(pos.asLong(), record);
            chunk.setUnsaved(true);
            indexRecord(runtime(level), pos.asLong(), record.owner);
        }
        wake(level, pos);
    }

    /**
     * Returns a copy made by a save/load round trip, so the caller cannot change the stored
     * record. The lookup order is: live record, then a recently removed record whose old state is
     * this exact BlockState instance, then a fresh record from the state.
     */
    public static ArmorThermalRecord snapshot(ServerLevel level, BlockPos pos, BlockState state) {
        requireServerThread(level);
        var chunk = loaded(level, pos);
        if (chunk != null && chunk.hasData(ArmorThermalRegistry.STORE)) {
            var record = chunk.getData(ArmorThermalRegistry.STORE).records.get(pos.asLong());
            if (record != null) {
                return ArmorThermalRecord.load(record.save());
            }
        }
        var rt = LEVELS.get(level);
        var removed = rt == null ? null : rt.removed.get(pos.asLong());
        // With expires set to removal time + 2, a removal at tick 100 is still returned at ticks
        // 100, 101 and 102.
        if (removed != null && removed.state == state && removed.expires >= level.getGameTime()) {
            return ArmorThermalRecord.load(removed.record.save());
        }
        return ArmorDamage.fromState(state);
    }

    public static void wake(ServerLevel level, BlockPos pos) {
        wake(level, pos, false, null);
    }

    /**
     * Decides whether a position needs a record and a task. loadChunk passes knownHeat and
     * knownOwner for blocks next to a source it just indexed. A call from another thread is posted
     * as a plain wake, which drops both hints.
     */
    private static void wake(ServerLevel level, BlockPos pos, boolean knownHeat, UUID knownOwner) {
        if (!level.getServer().isSameThread()) {
            var frozen = pos.immutable();
            defer(level, () -> wake(level, frozen));
            return;
        }
        if (CLOSED.containsKey(level)) {
            return;
        }
        var current = LEVELS.get(level);
        var now = level.getGameTime();
        var planned = current == null ? null : current.scheduled.get(pos.asLong());
        // A task already due by the next tick and integrating from no later than now makes a new
        // request pointless; scheduleFrom would keep it anyway.
        if (planned != null && planned.due <= now + 1 && planned.start <= now) {
            return;
        }
        var chunk = loaded(level, pos);
        if (chunk == null) {
            return;
        }
        var state = chunk.getBlockState(pos);
        // Non-armor blocks get a task only when CamoArmorThermal.wake returns true for a block
        // entity.
        if (!ArmorDamage.applies(state)) {
            if (state.hasBlockEntity() && CamoArmorThermal.wake(level, pos)) {
                schedule(level, pos.asLong(), 1);
            }
            return;
        }
        var data = chunk.hasData(ArmorThermalRegistry.STORE) ? chunk.getData(ArmorThermalRegistry.STORE) : null;
        var record = data == null ? null : data.records.get(pos.asLong());
        var heat = -1.0;
        if (record == null) {
            // Callers that already know the block touches a source skip the source scan.
            heat = knownHeat ? 0.0 : source(level, pos);
            // An armor block with no record, no nearby heat and SCALE 0 needs nothing yet, so no
            // record is created.
            if (!knownHeat && heat == 0.0 && state.getValue(ThermalHullArmorBlock.SCALE) == 0) {
                return;
            }
            record = ArmorDamage.fromState(state);
            if (record.scale == 0.0) {
                // Takes the lowest bit of the key XORed with itself shifted right by 23, giving
                // pattern 0 or 1. For example, key 0 gives 0.
                record.pattern = (int) ((pos.asLong() ^ (pos.asLong() >>> 23)) & 1L);
            }
            record.owner = knownHeat ? knownOwner : SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, pos));
            // Calls getData on the chunk rather than using data, which is null when the chunk had
            // no store.
            chunk.getData(ArmorThermalRegistry.STORE).records.put(pos.asLong(), record);
            chunk.setUnsaved(true);
        }
        indexRecord(runtime(level), pos.asLong(), record.owner);
        // heat is -1 when a record already existed and no scan has run yet, so source() is called
        // only in that case. A task is scheduled for known heat, an unstable record or any
        // positive heat.
        if (knownHeat || !record.stable() || (heat < 0.0 ? source(level, pos) : heat) > 0.0) {
            schedule(level, pos.asLong(), 1);
        }
    }

    /**
     * Removes both directions of the record-owner index for pos.
     */
    private static void unindexRecord(Runtime runtime, long pos) {
        runtime.requireOwner();
        var previous = runtime.recordOwners.remove(pos);
        removeOwned(runtime.ownerRecords, previous, pos);
    }

    /**
     * Does nothing when the owner is unchanged. A null owner leaves the position unindexed.
     */
    private static void indexRecord(Runtime runtime, long pos, UUID owner) {
        if (Objects.equals(owner, runtime.recordOwners.get(pos))) {
            return;
        }
        unindexRecord(runtime, pos);
        if (owner != null) {
            runtime.recordOwners.put(pos, owner);
            runtime.ownerRecords.computeIfAbsent(owner, ignored -> new LongOpenHashSet()).add(pos);
        }
    }

    /**
     * Deletes an owner's set once it is empty, so containsKey on the index means "owner still has
     * entries". unindexSource relies on this to clear sourcePoses.
     */
    private static void removeOwned(Map<UUID, LongOpenHashSet> index, UUID owner, long pos) {
        if (owner == null) {
            return;
        }
        var entries = index.get(owner);
        if (entries != null) {
            entries.remove(pos);
            if (entries.isEmpty()) {
                index.remove(owner);
            }
        }
    }

    /**
     * Only the scheduled entry is removed. The queued task becomes stale and tick skips it.
     */
    private static void cancel(Runtime rt, long pos) {
        rt.requireOwner();
        rt.scheduled.remove(pos);
    }

    static boolean scheduled(ServerLevel level, BlockPos pos) {
        requireServerThread(level);
        var rt = LEVELS.get(level);
        return rt != null && rt.scheduled.containsKey(pos.asLong());
    }

    /**
     * Integration for a new task starts at the current tick.
     */
    private static void schedule(ServerLevel level, long pos, int delay) {
        scheduleFrom(level, pos, delay, level.getGameTime());
    }

    /**
     * Merges with an existing task by keeping the earlier due and the earlier start. Example at
     * tick 100 with an old task of due 105 and start 90: a request with delay 20 and start 100
     * keeps the old task. A request with delay 1 makes a new task with due 101 and start 90, and
     * the old queued one goes stale.
     */
    private static void scheduleFrom(ServerLevel level, long pos, int delay, long integratedUntil) {
        var rt = runtime(level);
        var due = level.getGameTime() + delay;
        var old = rt.scheduled.get(pos);
        if (old != null && old.due <= due && old.start <= integratedUntil) {
            return;
        }
        if (old != null) {
            due = Math.min(due, old.due);
        }
        var start = old == null ? integratedUntil : Math.min(old.start, integratedUntil);
        var task = new Task(pos, due, start, ++rt.generation);
        rt.scheduled.put(pos, task);
        rt.queue.add(task);
    }

    /**
     * Sums external heat, the six face neighbours in the same body (or both outside any body),
     * world blocks near the world position of armor inside a sub-level, and indexed moving sources
     * from other bodies. The total is capped at 0.08.
     */
    public static double source(ServerLevel level, BlockPos pos) {
        requireServerThread(level);
        var sum = ExternalThermalSources.source(level, pos);
        var owner = SableBridge.getContainingSubLevel(level, pos);
        for (var direction : Direction.values()) {
            var adjacent = pos.relative(direction);
            // Compared by reference, so two blocks outside any sub-level (both null) count as the
            // same owner.
            if (loaded(level, adjacent) != null && SableBridge.getContainingSubLevel(level, adjacent) == owner) {
                sum += power(level.getBlockState(adjacent));
            }
        }
        if (owner != null) {
            // Armor inside a body is mapped to world space, and the 3x3x3 world blocks around it
            // are checked.
            var center = SableBridge.localToWorld(owner, Vec3.atCenterOf(pos));
            var physical = BlockPos.containing(center);
            for (var candidate : BlockPos.betweenClosed(physical.offset(-1, -1, -1), physical.offset(1, 1, 1))) {
                // Only blocks outside every sub-level count, within a squared distance of 2.3
                // (about 1.52 blocks). Face neighbours (1) and edge neighbours (about 1.41) pass,
                // corners (about 1.73) do not.
                if (loaded(level, candidate) != null && SableBridge.getContainingSubLevel(level, candidate) == null
                        && Vec3.atCenterOf(candidate).distanceToSqr(center) <= 2.3) {
                    sum += power(level.getBlockState(candidate));
                }
            }
        }
        var rt = LEVELS.get(level);
        // Only runs when moving sources exist. The query box reaches 1.5 blocks around the world
        // position. Sources with no owner or with the armor's own owner are skipped, as the checks
        // above already handle those.
        if (rt != null && !rt.movingSources.isEmpty()) {
            var center = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(pos));
            for (long key : nearbySources(level, new AABB(center, center).inflate(1.5))) {
                var sourcePos = BlockPos.of(key);
                var sourceOwner = SableBridge.getContainingSubLevel(level, sourcePos);
                if (sourceOwner == null || sourceOwner == owner || loaded(level, sourcePos) == null) {
                    continue;
                }
                var sourceCenter = rt.sourceWorld.get(key);
                if (sourceCenter != null && sourceCenter.distanceToSqr(center) <= 2.3) {
                    sum += power(level.getBlockState(sourcePos));
                }
            }
        }
        // For example, two neighbours giving 0.05 each sum to 0.10, which is returned as 0.08.
        return Math.min(0.08, sum);
    }

    public static void chunkLoaded(ServerLevel level, LevelChunk chunk) {
        chunkEvent(level, chunk, true);
    }

    /**
     * The event is first recorded in the thread-safe inbox, then applied directly or posted to the
     * server thread. The posted task holds the level weakly and applies the event only while that
     * level is still registered for its dimension.
     */
    private static void chunkEvent(ServerLevel level, LevelChunk chunk, boolean load) {
        var inbox = lifecycle(level);
        var event = inbox.arrive(chunk, load);
        if (event == null) {
            return;
        }
        var server = level.getServer();
        if (server.isSameThread()) {
            applyEvent(level, inbox, event);
            return;
        }
        var reference = new WeakReference<>(level);
        server.execute(() -> {
            var live = reference.get();
            if (live == null) {
                return;
            }
            if (server.getLevel(live.dimension()) == live) {
                applyEvent(live, inbox, event);
            }
        });
    }

    /**
     * The event is ignored if the level is closed or a newer event has replaced it. A collected
     * chunk only retires the event.
     */
    private static void applyEvent(ServerLevel level, LifecycleInbox inbox, ChunkEvent event) {
        requireServerThread(level);
        if (CLOSED.containsKey(level) || !inbox.current(event)) {
            return;
        }
        var chunk = event.chunk.get();
        if (chunk == null) {
            inbox.retired(event);
            return;
        }
        if (!event.load) {
            removeChunk(level, chunk);
            inbox.retired(event);
            return;
        }
        // Any other instance still indexed under this key is removed before the new one is
        // handled.
        var published = level.getChunkSource().getChunkNow(chunk.getPos().x, chunk.getPos().z);
        var rt = runtime(level);
        var indexed = rt.chunks.get(event.key);
        if (indexed != null && indexed != published) {
            removeChunk(level, indexed);
        }
        // If the chunk is not yet the one getChunkNow returns, the event waits in pendingLoads
        // until tick retries it.
        if (published != chunk) {
            rt.pendingLoads.put(event.key, event);
            return;
        }
        loadChunk(level, chunk, event);
    }

    /**
     * Indexes a newly published chunk: queues a scan if needed, re-indexes its saved sources,
     * drops records that no longer fit, wakes affected blocks and notifies block entities.
     */
    private static void loadChunk(ServerLevel level, LevelChunk chunk, ChunkEvent event) {
        if (CLOSED.containsKey(level)) {
            return;
        }
        var published = level.getChunkSource().getChunkNow(chunk.getPos().x, chunk.getPos().z);
        // Re-checks the published chunk. Only a different published instance stops the load; a
        // null result lets it continue.
        if (published != null && published != chunk) {
            return;
        }
        var rt = runtime(level);
        var chunkKey = chunk.getPos().toLong();
        var previous = rt.chunks.get(chunkKey);
        if (previous == chunk && rt.loadedEvents.get(chunkKey) == event) {
            return; // This load event was already applied.
        }
        // An older indexed instance is removed first, so its tasks and sources do not outlive it.
        if (previous != null) {
            removeChunk(level, previous);
        }
        rt.chunks.put(chunkKey, chunk);
        rt.loadedEvents.put(chunkKey, event);
        var data = chunk.getData(ArmorThermalRegistry.STORE);
        // Rescan the chunk when it was never indexed or the source tags have changed since.
        if (!data.indexed || data.sourceSignature != ThermalSourceTags.signature()) {
            data.indexed = false;
            rt.bootstrap.put(chunkKey, new Bootstrap(chunk, 0));
        }
        // The owning sub-level is looked up once, at the chunk's minimum corner at y = 0, and
        // applied to the whole chunk.
        var owner = SableBridge.getContainingSubLevel(level, new BlockPos(chunk.getPos().getMinBlockX(), 0, chunk.getPos().getMinBlockZ()));
        var ownerId = SableBridge.stableSubLevelId(owner);
        var wakes = new LongOpenHashSet();
        // Saved sources that still give heat are indexed and their six neighbours collected for
        // waking. Entries that no longer give heat are removed from the saved list.
        for (var sources = data.sources.iterator(); sources.hasNext();) {
            var key = sources.nextLong();
            var block = BlockPos.of(key);
            var state = chunk.getBlockState(block);
            if (power(state) > 0.0) {
                indexSource(level, rt, key, chunk, state, owner);
                for (var direction : Direction.values()) {
                    wakes.add(block.relative(direction).asLong());
                }
            } else {
                sources.remove();
                chunk.setUnsaved(true);
            }
        }
        var coldRecords = new LongArrayList();
        for (var entry = data.records.long2ObjectEntrySet().iterator(); entry.hasNext();) {
            var record = entry.next();
            var pos = record.getLongKey();
            var state = chunk.getBlockState(BlockPos.of(pos));
            // A record is dropped when its block is no longer armor, or when both it and the chunk
            // have owner ids and they differ.
            if (!ArmorDamage.applies(state) || (record.getValue().owner != null && ownerId != null
                    && !record.getValue().owner.equals(ownerId))) {
                entry.remove();
                chunk.setUnsaved(true);
                continue;
            }
            indexRecord(rt, pos, record.getValue().owner);
            // Records beside a source are woken in the next loop with the heat hint. The rest get
            // a plain wake.
            if (!wakes.contains(pos)) {
                coldRecords.add(pos);
            }
        }
        for (long pos : wakes) {
            // Neighbours with the chunk's owner are known to touch a source.
            var sameOwner = sourceChunk(pos) == chunkKey || SableBridge.getContainingSubLevel(level, BlockPos.of(pos)) == owner;
            wake(level, BlockPos.of(pos), sameOwner, ownerId);
        }
        for (long pos : coldRecords) {
            wake(level, BlockPos.of(pos));
        }
        // Iterates a snapshot of the block-entity map rather than the live map.
        for (var entity : List.copyOf(chunk.getBlockEntities().values())) {
            CamoArmorThermal.loaded(entity);
        }
    }

    public static void chunkUnloaded(ServerLevel level, LevelChunk chunk) {
        chunkEvent(level, chunk, false);
    }

    /**
     * Drops a pending load for this chunk instance. Indexes are cleared only if this exact
     * instance is the one indexed. Tasks and record-owner entries go, while the records stay in
     * the chunk data.
     */
    private static void removeChunk(ServerLevel level, LevelChunk chunk) {
        requireServerThread(level);
        if (CLOSED.containsKey(level)) {
            return;
        }
        var rt = LEVELS.get(level);
        if (rt == null) {
            return;
        }
        var chunkKey = chunk.getPos().toLong();
        var pending = rt.pendingLoads.get(chunkKey);
        if (pending != null && pending.chunk.get() == chunk) {
            rt.pendingLoads.remove(chunkKey);
        }
        if (rt.chunks.get(chunkKey) != chunk) {
            return;
        }
        rt.chunks.remove(chunkKey);
        rt.loadedEvents.remove(chunkKey);
        rt.bootstrap.remove(chunkKey);
        for (var pos : chunk.getBlockEntities().keySet()) {
            cancel(rt, pos.asLong());
        }
        if (chunk.hasData(ArmorThermalRegistry.STORE)) {
            var data = chunk.getData(ArmorThermalRegistry.STORE);
            for (long parentKey : data.records.keySet()) {
                cancel(rt, parentKey);
                unindexRecord(rt, parentKey);
            }
        }
        var removedSources = rt.chunkSources.remove(chunkKey);
        if (removedSources != null) {
            for (long sourceKey : removedSources) {
                // false because the chunk's whole bucket was already removed just above.
                unindexSource(rt, sourceKey, false);
            }
        }
    }

    /**
     * The inbox closes at once on any thread, so new chunk events are dropped. Removing the
     * runtime and marking CLOSED happen on the server thread, where this re-posts itself.
     */
    public static void unload(ServerLevel level) {
        lifecycle(level).close();
        if (!level.getServer().isSameThread()) {
            var reference = new WeakReference<>(level);
            level.getServer().execute(() -> {
                var live = reference.get();
                if (live != null) {
                    unload(live);
                }
            });
            return;
        }
        LEVELS.remove(level);
        CLOSED.put(level, Boolean.TRUE);
    }

    /**
     * Collects levels from both maps, so a level with only an inbox is closed too. Only levels of
     * the given server are unloaded.
     */
    static void stopped(MinecraftServer server) {
        if (!server.isSameThread()) {
            throw new IllegalStateException("Thermal server cleanup outside server thread");
        }
        var levels = new HashSet<>(LEVELS.keySet());
        synchronized (LIFECYCLES) {
            levels.addAll(LIFECYCLES.keySet());
        }
        for (var level : levels) {
            if (level.getServer() == server) {
                unload(level);
            }
        }
    }

    /**
     * Rebuilds the source index from scratch. Every loaded chunk's saved source list is cleared
     * and the chunk is queued for a full rescan.
     */
    public static void reloadSources(ServerLevel level) {
        if (!level.getServer().isSameThread()) {
            defer(level, () -> reloadSources(level));
            return;
        }
        if (CLOSED.containsKey(level)) {
            return;
        }
        var rt = LEVELS.get(level);
        if (rt == null) {
            return;
        }
        // Drop the source index and queue every loaded chunk for a rescan.
        rt.bootstrap.clear();
        // Iterates a copy because unindexSource removes keys from sources.
        for (var key : rt.sources.toLongArray()) {
            unindexSource(rt, key);
        }
        for (var chunk : rt.chunks.values()) {
            var data = chunk.getData(ArmorThermalRegistry.STORE);
            data.sources.clear();
            data.indexed = false;
            rt.bootstrap.put(chunk.getPos().toLong(), new Bootstrap(chunk, 0));
            chunk.setUnsaved(true);
        }
    }

    /**
     * Removes the stored record, its task and its owner index for a position.
     */
    public static void forget(ServerLevel level, BlockPos pos) {
        requireServerThread(level);
        if (CLOSED.containsKey(level)) {
            return;
        }
        var chunk = loaded(level, pos);
        if (chunk != null && chunk.hasData(ArmorThermalRegistry.STORE)) {
            chunk.getData(ArmorThermalRegistry.STORE).records.remove(pos.asLong());
            chunk.setUnsaved(true);
        }
        var rt = LEVELS.get(level);
        if (rt != null) {
            cancel(rt, pos.asLong());
            unindexRecord(rt, pos.asLong());
        }
    }

    /**
     * Drops every source and record indexed under a sub-level id. Copies are iterated because
     * unindexSource and forget shrink the owner sets. A source whose chunk is not loaded leaves
     * the index but keeps its saved entry.
     */
    public static void removeOwner(ServerLevel level, UUID owner) {
        if (!level.getServer().isSameThread()) {
            defer(level, () -> removeOwner(level, owner));
            return;
        }
        if (CLOSED.containsKey(level)) {
            return;
        }
        var rt = LEVELS.get(level);
        if (rt == null) {
            return;
        }
        var ownedSources = rt.ownerSources.get(owner);
        if (ownedSources != null) {
            for (var key : ownedSources.toLongArray()) {
                var chunk = loaded(level, BlockPos.of(key));
                if (chunk != null && chunk.hasData(ArmorThermalRegistry.STORE)) {
                    chunk.getData(ArmorThermalRegistry.STORE).sources.remove(key);
                    chunk.setUnsaved(true);
                }
                unindexSource(rt, key);
            }
        }
        var ownedRecords = rt.ownerRecords.get(owner);
        if (ownedRecords != null) {
            for (var key : ownedRecords.toLongArray()) {
                forget(level, BlockPos.of(key));
            }
        }
    }

    /**
     * Called once a body is ready. Saved sources in its plot chunks are re-indexed, which makes
     * them moving sources with this owner. Unowned records are claimed for the body and woken, and
     * records owned by another body are forgotten.
     */
    public static void ownerReady(ServerLevel level, SubLevel body) {
        if (!level.getServer().isSameThread()) {
            defer(level, () -> ownerReady(level, body));
            return;
        }
        if (CLOSED.containsKey(level) || body.isRemoved()) {
            return;
        }
        var rt = runtime(level);
        for (var holder : body.getPlot().getLoadedChunks()) {
            var chunk = holder.getChunk();
            if (chunk == null || !chunk.hasData(ArmorThermalRegistry.STORE)) {
                continue;
            }
            var data = chunk.getData(ArmorThermalRegistry.STORE);
            for (long key : data.sources) {
                indexSource(level, rt, key);
            }
            for (var parentKey : data.records.keySet().toLongArray()) {
                var record = data.records.get(parentKey);
                if (record.owner == null || record.owner.equals(body.getUniqueId())) {
                    record.owner = body.getUniqueId();
                    indexRecord(rt, parentKey, record.owner);
                    wake(level, BlockPos.of(parentKey));
                    chunk.setUnsaved(true);
                } else {
                    forget(level, BlockPos.of(parentKey));
                }
            }
        }
    }

    /**
     * Per-tick driver. Order: pending loads, one bootstrap step, queue compaction, expiry of
     * removed records, a moving-source refresh with contact queuing every 20 ticks, contact work,
     * then up to BUDGET due tasks.
     */
    public static void tick(ServerLevel level) {
        if (!level.getServer().isSameThread()) {
            defer(level, () -> tick(level));
            return;
        }
        if (CLOSED.containsKey(level)) {
            return;
        }
        var rt = LEVELS.get(level);
        if (rt == null) {
            return;
        }
        // The count is fixed before the loop, because applyEvent can put a still-unpublished load
        // back into pendingLoads. This keeps the loop from running over the same entries in one
        // tick.
        for (var n = Math.min(256, rt.pendingLoads.size()); n-- > 0;) {
            var entry = rt.pendingLoads.pollFirstEntry();
            applyEvent(level, lifecycle(level), entry.getValue());
        }
        if (!rt.bootstrap.isEmpty()) {
            // index() puts an unfinished chunk back at the end of the map, so chunks share scan
            // time round-robin.
            index(level, rt.bootstrap.pollFirstEntry().getValue());
        }
        var now = level.getGameTime();
        // For example, with 100 live tasks the queue is compacted once it holds more than 1224
        // entries.
        if (rt.queue.size() > rt.scheduled.size() * 2 + 1024) {
            // Drop queued tasks that were superseded or cancelled.
            rt.queue.removeIf(task -> rt.scheduled.get(task.pos) != task);
        }
        rt.removed.long2ObjectEntrySet().removeIf(entry -> entry.getValue().expires < now);
        // Once per second at 20 ticks per second. Every source section is queued so contacts with
        // bodies that have moved are found again.
        if (now % 20 == 0) {
            refreshMovingSources(level, rt);
            for (long section : rt.sourceSections.keySet()) {
                queueContact(rt, section);
            }
        }
        contacts(level, rt);
        var budget = BUDGET;
        // Stops at the budget, at an empty queue, at the first task not yet due, or when
        // ThermalWorkBudget.update returns false.
        while (budget-- > 0 && !rt.queue.isEmpty() && rt.queue.peek().due <= now && ThermalWorkBudget.update(level)) {
            var task = rt.queue.poll();
            if (rt.scheduled.get(task.pos) != task) {
                continue;
            }
            // Removed before processing, so a reschedule below creates a new live task rather than
            // merging with this one.
            rt.scheduled.remove(task.pos);
            var pos = BlockPos.of(task.pos);
            var chunk = loaded(level, pos);
            if (chunk == null) {
                continue;
            }
            var state = chunk.getBlockState(pos);
            // dt is elapsed seconds capped at 10. Example: start 1000, now 1300 gives 300 ticks,
            // or 15 s, capped to 10. integratedUntil is then 1200, so catchingUp reschedules after
            // 1 tick from 1200, and the next run integrates the remaining ticks.
            var dt = Math.min(10.0, Math.max(0, now - task.start) / 20.0);
            var integratedUntil = Math.min(now, task.start + 200);
            var catchingUp = integratedUntil < now;
            if (!ArmorDamage.applies(state)) {
                if (state.hasBlockEntity()) {
                    var delay = CamoArmorThermal.advance(level, pos, dt);
                    if (delay > 0) {
                        scheduleFrom(level, task.pos, catchingUp ? 1 : delay, integratedUntil);
                    }
                }
                continue;
            }
            if (!chunk.hasData(ArmorThermalRegistry.STORE)) {
                continue;
            }
            var data = chunk.getData(ArmorThermalRegistry.STORE);
            var record = data.records.get(task.pos);
            if (record == null) {
                continue;
            }
            var externalHeat = source(level, pos);
            var rain = water(level, pos);
            var exposed = rain(level, pos);
            // Hot, heated or recently cooling records (coolDwell below 60) are checked every 20
            // ticks, and others every 100.
            var next = record.heat > 0.0 || externalHeat > 0.0 || record.coolDwell < 60.0 ? 20 : 100;
            var settings = ArconConfigs.server().armorThermal;
            // The local named rain holds the water-contact result and exposed holds the rain
            // check. The cooling argument is 0.08 touching water, 0.03 in rain and 0.015
            // otherwise, and the wet flag is set by either.
            ArmorThermalIntegrator.advance(record, dt, externalHeat, rain ? 0.08 : exposed ? 0.03 : 0.015,
                    rain || exposed, settings.heatingSpeed.get(), settings.corrosionSpeed.get(),
                    settings.lightlyScaledCorrosionMultiplier.get());
            conduct(level, pos, record, dt, settings.contactConductivity.get());
            // The block is set only when the visual state differs. Flag 2 sends the change to
            // clients without neighbour updates.
            var rendered = ThermalHullArmorBlock.visual(state, record);
            if (rendered != state) {
                level.setBlock(pos, rendered, 2);
            }
            chunk.setUnsaved(true);
            // A record with no scale and no heat is deleted. A stable record without heat simply
            // gets no new task until something wakes it.
            if (record.scale == 0.0 && record.heat == 0.0) {
                data.records.remove(task.pos);
                unindexRecord(rt, task.pos);
            } else if (!record.stable() || externalHeat > 0.0) {
                scheduleFrom(level, task.pos, catchingUp ? 1 : next, integratedUntil);
            }
        }
    }

    /**
     * True when any face neighbour in a loaded chunk holds water fluid.
     */
    static boolean water(ServerLevel level, BlockPos pos) {
        for (var direction : Direction.values()) {
            var offset = pos.relative(direction);
            if (loaded(level, offset) != null && level.getFluidState(offset).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the block's world position, projected out of any sub-level, and checks rain at the
     * block above it.
     */
    static boolean rain(ServerLevel level, BlockPos pos) {
        var physical = BlockPos.containing(SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(pos)));
        return loaded(level, physical) != null && level.isRainingAt(physical.above());
    }

    /**
     * Exchanges heat with face neighbours in the same body when amount is positive and heat is
     * above 0.02. A neighbour that changed is scheduled 20 ticks later.
     */
    static void conduct(ServerLevel level, BlockPos pos, ArmorThermalRecord record, double dt, double amount) {
        if (amount <= 0.0 || record.heat <= 0.02) {
            return;
        }
        var ownerBody = SableBridge.getContainingSubLevel(level, pos);
        for (var direction : Direction.values()) {
            var neighborPos = pos.relative(direction);
            var chunk = loaded(level, neighborPos);
            if (chunk == null || SableBridge.getContainingSubLevel(level, neighborPos) != ownerBody) {
                continue;
            }
            var neighborState = chunk.getBlockState(neighborPos);
            if (ArmorDamage.applies(neighborState)) {
                var data = chunk.getData(ArmorThermalRegistry.STORE);
                var neighbor = data.records.get(neighborPos.asLong());
                // Only a hot enough record creates a record for a neighbour that has none.
                if (neighbor == null) {
                    // Below 0.08 heat, only neighbours that already have a record take part.
                    if (record.heat < 0.08) {
                        continue;
                    }
                    neighbor = ArmorDamage.fromState(neighborState);
                    // A new neighbour record takes this record's owner and the same position-based
                    // pattern bit that wake uses.
                    neighbor.owner = record.owner;
                    neighbor.pattern = (int) ((neighborPos.asLong() ^ (neighborPos.asLong() >>> 23)) & 1L);
                    data.records.put(neighborPos.asLong(), neighbor);
                }
                indexRecord(runtime(level), neighborPos.asLong(), neighbor.owner);
                if (ArmorThermalIntegrator.exchange(record, neighbor, dt, amount) != 0.0) {
                    chunk.setUnsaved(true);
                    schedule(level, neighborPos.asLong(), 20);
                }
            } else if (neighborState.hasBlockEntity() && !(record.heat < 0.08)) {
                var changed = false;
                for (var neighbor : CamoArmorThermal.contactRecords(level, neighborPos)) {
                    changed |= ArmorThermalIntegrator.exchange(record, neighbor, dt, amount) != 0.0;
                }
                if (changed) {
                    var block = level.getBlockEntity(neighborPos);
                    if (block != null) {
                        block.setChanged();
                    }
                    schedule(level, neighborPos.asLong(), 20);
                }
            }
        }
    }

    /**
     * Scans a bootstrapped chunk from item.section onward. Sections whose palette cannot hold
     * armor or sources are skipped, and at most one candidate section is scanned per call. It
     * returns early if the chunk is no longer the published one.
     */
    private static void index(ServerLevel level, Bootstrap item) {
        var chunk = item.chunk;
        if (level.getChunkSource().getChunkNow(chunk.getPos().x, chunk.getPos().z) != chunk) {
            return;
        }
        var data = chunk.getData(ArmorThermalRegistry.STORE);
        var section = item.section;
        for (; section < chunk.getSections().length; section++) {
            var palette = chunk.getSections()[section];
            // For example, with a minimum build height of -64, section 5 covers y 16 to 31.
            var base = chunk.getMinBuildHeight() + section * 16;
            if (!palette.getStates().maybeHas(state -> ArmorDamage.applies(state) || power(state) > 0.0)) {
                continue;
            }
            for (var y = 0; y < 16; y++) {
                for (var z = 0; z < 16; z++) {
                    for (var x = 0; x < 16; x++) {
                        var state = palette.getBlockState(x, y, z);
                        var pos = new BlockPos(chunk.getPos().getMinBlockX() + x, base + y, chunk.getPos().getMinBlockZ() + z);
                        if (power(state) > 0.0) {
                            data.sources.add(pos.asLong());
                            indexSource(level, runtime(level), pos.asLong());
                        }
                        if (ArmorDamage.applies(state)) {
                            wake(level, pos);
                        }
                    }
                }
            }
            // break skips the loop's own increment, so it is done by hand to resume at the next
            // section.
            section++;
            break;
        }
        // The chunk counts as indexed only after every section is passed, and only then is the
        // current tag signature stored.
        data.indexed = section >= chunk.getSections().length;
        if (data.indexed) {
            data.sourceSignature = ThermalSourceTags.signature();
        }
        if (!data.indexed) {
            runtime(level).bootstrap.put(chunk.getPos().toLong(), new Bootstrap(chunk, section));
        }
        chunk.setUnsaved(true);
    }

    /**
     * Checks the Runtime invariants and returns false at the first mismatch. A level without a
     * runtime counts as consistent.
     */
    static boolean indexConsistent(ServerLevel level) {
        requireServerThread(level);
        var rt = LEVELS.get(level);
        if (rt == null) {
            return true;
        }
        for (long key : rt.sources) {
            var bucket = rt.chunkSources.get(sourceChunk(key));
            if (bucket == null || !bucket.contains(key)) {
                return false;
            }
            // Static sources have no sourceSection entry, so their section is derived from the
            // block key.
            var section = rt.sourceSection.containsKey(key)
                    ? rt.sourceSection.get(key)
                    : SectionPos.asLong(BlockPos.getX(key) >> 4, BlockPos.getY(key) >> 4, BlockPos.getZ(key) >> 4);
            var spatial = rt.sourceSections.get(section);
            if (spatial == null || !spatial.contains(key)) {
                return false;
            }
            var indexedOwner = rt.sourceOwners.get(key);
            // A source with an owner id must be a moving source and appear in that owner's set.
            if (indexedOwner != null && (!rt.movingSources.contains(key) || !rt.ownerSources.containsKey(indexedOwner)
                    || !rt.ownerSources.get(indexedOwner).contains(key))) {
                return false;
            }
        }
        for (var entry : rt.chunkSources.long2ObjectEntrySet()) {
            for (long key : entry.getValue()) {
                if (sourceChunk(key) != entry.getLongKey() || !rt.sources.contains(key)) {
                    return false;
                }
            }
        }
        for (var entry : rt.sourceSections.long2ObjectEntrySet()) {
            for (long key : entry.getValue()) {
                var section = rt.sourceSection.containsKey(key)
                        ? rt.sourceSection.get(key)
                        : SectionPos.asLong(BlockPos.getX(key) >> 4, BlockPos.getY(key) >> 4, BlockPos.getZ(key) >> 4);
                if (!rt.sources.contains(key) || section != entry.getLongKey()) {
                    return false;
                }
            }
        }
        for (long key : rt.movingSources) {
            if (!rt.sources.contains(key) || !rt.sourceSection.containsKey(key) || !rt.sourceWorld.containsKey(key)) {
                return false;
            }
        }
        for (var entry : rt.ownerSources.entrySet()) {
            for (long key : entry.getValue()) {
                if (!entry.getKey().equals(rt.sourceOwners.get(key))) {
                    return false;
                }
            }
        }
        for (var entry : rt.ownerRecords.entrySet()) {
            for (long key : entry.getValue()) {
                if (!entry.getKey().equals(rt.recordOwners.get(key))) {
                    return false;
                }
            }
        }
        return true;
    }

    static int indexedSources(ServerLevel level, long chunk) {
        requireServerThread(level);
        var rt = LEVELS.get(level);
        if (rt == null) {
            return 0;
        }
        var set = rt.chunkSources.get(chunk);
        return set == null ? 0 : set.size();
    }

    static boolean indexedSource(ServerLevel level, BlockPos logicalPos) {
        requireServerThread(level);
        var rt = LEVELS.get(level);
        return rt != null && rt.sources.contains(logicalPos.asLong());
    }

    /**
     * Chunk key from the logical block coordinates, used even for moving sources.
     */
    private static long sourceChunk(long key) {
        return ChunkPos.asLong(BlockPos.getX(key) >> 4, BlockPos.getZ(key) >> 4);
    }

    private static void unindexSource(Runtime rt, long key) {
        unindexSource(rt, key, true);
    }

    /**
     * Removes a key from every source map. updateChunkIndex is false only when the caller has
     * already removed the whole chunk bucket.
     */
    private static void unindexSource(Runtime rt, long key, boolean updateChunkIndex) {
        rt.requireOwner();
        if (updateChunkIndex) {
            var chunkKey = sourceChunk(key);
            var chunkSet = rt.chunkSources.get(chunkKey);
            if (chunkSet != null) {
                chunkSet.remove(key);
                if (chunkSet.isEmpty()) {
                    rt.chunkSources.remove(chunkKey);
                }
            }
        }
        // Moving sources use their stored world section, and the entry is removed at the same
        // time. Static sources derive it from the key.
        var section = rt.sourceSection.containsKey(key)
                ? rt.sourceSection.remove(key)
                : SectionPos.asLong(BlockPos.getX(key) >> 4, BlockPos.getY(key) >> 4, BlockPos.getZ(key) >> 4);
        var set = rt.sourceSections.get(section);
        if (set != null) {
            set.remove(key);
            if (set.isEmpty()) {
                rt.sourceSections.remove(section);
            }
        }
        rt.sources.remove(key);
        rt.movingSources.remove(key);
        rt.sourceWorld.remove(key);
        var previousOwner = rt.sourceOwners.remove(key);
        removeOwned(rt.ownerSources, previousOwner, key);
        // Once the owner has no sources left, its cached pose is dropped, so re-adding sources
        // forces a fresh position computation.
        if (previousOwner != null && !rt.ownerSources.containsKey(previousOwner)) {
            rt.sourcePoses.remove(previousOwner);
        }
    }

    /**
     * For each owner with sources, reads the body's pose. A missing body or unchanged pose is
     * skipped, since put returns the previous pose for comparison. Otherwise each source's world
     * center is recomputed and moved to its new section bucket.
     */
    private static void refreshMovingSources(ServerLevel level, Runtime rt) {
        rt.requireOwner();
        for (var owner : rt.ownerSources.entrySet()) {
            var body = SableBridge.findSubLevel(level, owner.getKey());
            var pose = SourcePose.read(body);
            if (pose == null || pose.equals(rt.sourcePoses.put(owner.getKey(), pose))) {
                continue;
            }
            for (long key : owner.getValue()) {
                var world = SableBridge.localToWorld(body, new Vec3(
                        BlockPos.getX(key) + 0.5, BlockPos.getY(key) + 0.5, BlockPos.getZ(key) + 0.5));
                // floor before >> 4 keeps negative values right. For example, world.x = -0.5
                // floors to -1, which is in section -1, where an int cast would give 0.
                var section = SectionPos.asLong((int) Math.floor(world.x) >> 4, (int) Math.floor(world.y) >> 4,
                        (int) Math.floor(world.z) >> 4);
                var previous = rt.sourceSection.get(key);
                if (section != previous) {
                    var old = rt.sourceSections.get(previous);
                    if (old != null) {
                        old.remove(key);
                        if (old.isEmpty()) {
                            rt.sourceSections.remove(previous);
                        }
                    }
                    rt.sourceSections.computeIfAbsent(section, ignored -> new LongOpenHashSet()).add(key);
                    rt.sourceSection.put(key, section);
                }
                rt.sourceWorld.put(key, world);
            }
        }
    }

    /**
     * Indexes a key from its loaded chunk and containing sub-level. Keys in unloaded chunks are
     * ignored.
     */
    private static void indexSource(ServerLevel level, Runtime rt, long key) {
        rt.requireOwner();
        var pos = BlockPos.of(key);
        var chunk = loaded(level, pos);
        if (chunk == null) {
            return;
        }
        indexSource(level, rt, key, chunk, chunk.getBlockState(pos), SableBridge.getContainingSubLevel(level, pos));
    }

    /**
     * A non-source state only unindexes. A static source already indexed for this chunk instance
     * returns before any world computation. A moving source is re-filed only if its owner, section
     * or world center differs.
     */
    private static void indexSource(ServerLevel level, Runtime rt, long key,
                                    LevelChunk chunk, BlockState state, Object owner) {
        rt.requireOwner();
        if (power(state) <= 0.0) {
            if (rt.sources.contains(key)) {
                unindexSource(rt, key);
            }
            return;
        }
        var chunkKey = sourceChunk(key);
        var ownerId = SableBridge.stableSubLevelId(owner);
        var indexed = rt.sources.contains(key) && rt.chunks.get(chunkKey) == chunk;
        var wasMoving = rt.movingSources.contains(key);
        if (indexed && owner == null && !wasMoving) {
            return;
        }
        var pos = BlockPos.of(key);
        var world = owner == null ? Vec3.atCenterOf(pos) : SableBridge.localToWorld(owner, Vec3.atCenterOf(pos));
        var section = SectionPos.asLong((int) Math.floor(world.x) >> 4, (int) Math.floor(world.y) >> 4,
                (int) Math.floor(world.z) >> 4);
        if (indexed && Objects.equals(rt.sourceOwners.get(key), ownerId)
                && rt.sourceSection.get(key) == section && world.equals(rt.sourceWorld.get(key))) {
            return;
        }
        if (rt.sources.contains(key)) {
            unindexSource(rt, key);
        }
        // Records the chunk instance so the indexed check above matches next time.
        rt.chunks.put(chunkKey, chunk);
        rt.sourceSections.computeIfAbsent(section, ignored -> new LongOpenHashSet()).add(key);
        // Each newly filed section is queued for a contact scan.
        queueContact(rt, section);
        rt.sources.add(key);
        rt.chunkSources.computeIfAbsent(chunkKey, ignored -> new LongOpenHashSet()).add(key);
        if (owner != null) {
            rt.sourceSection.put(key, section);
            rt.sourceWorld.put(key, world);
            rt.movingSources.add(key);
            rt.sourceOwners.put(key, ownerId);
            if (ownerId != null) {
                rt.ownerSources.computeIfAbsent(ownerId, ignored -> new LongOpenHashSet()).add(key);
            }
        }
    }

    /**
     * Converts the world-space box to a section range and collects sources whose center lies
     * inside it. Above 4096 sections, one pass over all sources is used instead. For example, a
     * 3-block query spans one or two sections per axis, so at most 8.
     */
    public static LongOpenHashSet nearbySources(ServerLevel level, AABB bounds) {
        requireServerThread(level);
        var rt = LEVELS.get(level);
        var result = new LongOpenHashSet();
        if (rt == null) {
            return result;
        }
        var minX = (int) Math.floor(bounds.minX) >> 4;
        var maxX = (int) Math.floor(bounds.maxX) >> 4;
        var minY = (int) Math.floor(bounds.minY) >> 4;
        var maxY = (int) Math.floor(bounds.maxY) >> 4;
        var minZ = (int) Math.floor(bounds.minZ) >> 4;
        var maxZ = (int) Math.floor(bounds.maxZ) >> 4;
        var volume = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        if (volume > 4096) {
            // Large queries scan all sources instead of every covered section.
            for (long key : rt.sources) {
                if (sourceWithin(rt, key, bounds)) {
                    result.add(key);
                }
            }
            return result;
        }
        for (var x = minX; x <= maxX; x++) {
            for (var y = minY; y <= maxY; y++) {
                for (var z = minZ; z <= maxZ; z++) {
                    var set = rt.sourceSections.get(SectionPos.asLong(x, y, z));
                    if (set != null) {
                        for (long key : set) {
                            if (sourceWithin(rt, key, bounds)) {
                                result.add(key);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Moving sources are tested at their world center and static sources at their block center.
     */
    private static boolean sourceWithin(Runtime rt, long key, AABB bounds) {
        var moving = rt.sourceWorld.get(key);
        return moving == null
                ? bounds.contains(BlockPos.getX(key) + 0.5, BlockPos.getY(key) + 0.5, BlockPos.getZ(key) + 0.5)
                : bounds.contains(moving);
    }

    private static void queueContact(Runtime rt, long section) {
        // add returns false for a section already queued or whose job is still running, so such
        // requests are dropped.
        if (rt.contactQueued.add(section)) {
            rt.contactSections.addLast(section);
        }
    }

    /**
     * Wakes armor inside sub-level bodies near the sources of one section. For each source and
     * each body near the section, if the source's world center is within 1.5 of the body's bounds
     * and the body does not own it, the 27 local cells around that point are woken, one cell per
     * step. Source is the outer loop and body the inner.
     */
    private static final class ContactJob {
        final long section;
        final long started;
        final long[] sources;
        final List<UUID> bodies;
        int body;
        int source;
        int cell;
        long cachedTick = Long.MIN_VALUE;
        int cachedBody = -1;
        int cachedSource = -1;
        BlockPos cachedLocal;

        /**
         * Copies the section's sources and collects ids of bodies intersecting the section cube
         * grown by 1.5 blocks on every side. contacts() only builds a job after checking that the
         * section still exists.
         */
        ContactJob(ServerLevel level, Runtime rt, long section) {
            this.section = section;
            started = level.getGameTime();
            sources = rt.sourceSections.get(section).toLongArray();
            var minimum = new Vec3(SectionPos.x(section) * 16.0, SectionPos.y(section) * 16.0, SectionPos.z(section) * 16.0);
            bodies = new ArrayList<>();
            var area = new BoundingBox3d(minimum.add(-1.5, -1.5, -1.5), minimum.add(17.5, 17.5, 17.5));
            for (var raw : Sable.HELPER.getAllIntersecting(level, area)) {
                var id = SableBridge.stableSubLevelId(raw);
                if (id != null) {
                    bodies.add(id);
                }
            }
        }

        /**
         * Returns true when every pair is done. The local position is recomputed whenever the tick
         * or the pair changes, so movement between ticks is picked up.
         */
        boolean step(ServerLevel level, Runtime rt) {
            if (body >= bodies.size()) {
                return true;
            }
            if (source >= sources.length) {
                return true;
            }
            var key = sources[source];
            var pos = BlockPos.of(key);
            if (cachedTick != level.getGameTime() || cachedBody != body || cachedSource != source) {
                cachedTick = level.getGameTime();
                cachedBody = body;
                cachedSource = source;
                cachedLocal = null;
                var target = SableBridge.findSubLevel(level, bodies.get(body));
                var chunk = ArmorThermalSystem.loaded(level, pos);
                var bounds = SableBridge.globalBoundingBox(target);
                var world = rt.sourceWorld.get(key);
                if (world == null) {
                    world = Vec3.atCenterOf(pos);
                }
                // A pair counts only if the source is still indexed, loaded and giving heat, lies
                // within the body's bounds grown by 1.5, and is not owned by that body.
                if (rt.sources.contains(key) && chunk != null && ArmorThermalSystem.power(chunk.getBlockState(pos)) > 0.0
                        && bounds != null && bounds.inflate(1.5).contains(world)
                        && !Objects.equals(rt.sourceOwners.get(key), bodies.get(body))) {
                    cachedLocal = BlockPos.containing(SableBridge.worldToLocal(target, world));
                }
            }
            // A non-contacting pair is skipped in one step, which also reports completion if it
            // used up the last source.
            if (cachedLocal == null) {
                nextPair();
                return source >= sources.length;
            }
            var offset = cell++;
            // Decodes cell 0 to 26 into offsets from -1 to 1. For example, 0 gives (-1,-1,-1), 13
            // gives (0,0,0) and 26 gives (1,1,1).
            var candidate = cachedLocal.offset((offset % 3) - 1, ((offset / 3) % 3) - 1, (offset / 9) - 1);
            // Only cells that belong to the target body are woken.
            if (Objects.equals(SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, candidate)), bodies.get(body))) {
                wakeContact(level, rt, candidate, started);
            }
            if (cell == 27) {
                nextPair();
            }
            return false;
        }

        private void nextPair() {
            cell = 0;
            if (++body == bodies.size()) {
                body = 0;
                source++;
            }
        }
    }

    /**
     * Wakes a contacted position. If this wake creates the record and its task starts after the
     * job began, the task is replaced with one integrating from the job's start tick, and the old
     * queued task goes stale.
     */
    private static void wakeContact(ServerLevel level, Runtime rt, BlockPos pos, long started) {
        var chunk = loaded(level, pos);
        if (chunk == null) {
            return;
        }
        // A record created by this contact integrates from the tick the contact job started.
        var fresh = ArmorDamage.applies(chunk.getBlockState(pos))
                && (!chunk.hasData(ArmorThermalRegistry.STORE)
                || !chunk.getData(ArmorThermalRegistry.STORE).records.containsKey(pos.asLong()));
        wake(level, pos);
        var task = rt.scheduled.get(pos.asLong());
        if (fresh && task != null && started < task.start) {
            var replacement = new Task(task.pos, task.due, started, ++rt.generation);
            rt.scheduled.put(task.pos, replacement);
            rt.queue.add(replacement);
        }
    }

    /**
     * If SableBridge.LOADED is false or there are no sources, all contact state is cleared.
     * Otherwise the budget from ThermalWorkBudget.contacts is spent: a step costs 1, starting a
     * job costs 32 and needs at least 32 left, and dropping a vanished section costs 1.
     */
    private static void contacts(ServerLevel level, Runtime rt) {
        if (!SableBridge.LOADED || rt.sources.isEmpty()) {
            rt.contact = null;
            rt.contactSections.clear();
            rt.contactQueued.clear();
            return;
        }
        if (rt.contact == null && rt.contactSections.isEmpty()) {
            return;
        }
        var budget = ThermalWorkBudget.contacts(level, 512);
        while (budget > 0) {
            if (rt.contact != null) {
                budget--;
                if (rt.contact.step(level, rt)) {
                    // The section is unmarked only when its job finishes, so it can be queued
                    // again afterwards.
                    rt.contactQueued.remove(rt.contact.section);
                    rt.contact = null;
                }
                continue;
            }
            if (rt.contactSections.isEmpty() || budget < 32) {
                break;
            }
            long section = rt.contactSections.removeFirst();
            if (!rt.sourceSections.containsKey(section)) {
                rt.contactQueued.remove(section);
                budget--;
                continue;
            }
            rt.contact = new ContactJob(level, rt, section);
            budget -= 32;
        }
    }

}
