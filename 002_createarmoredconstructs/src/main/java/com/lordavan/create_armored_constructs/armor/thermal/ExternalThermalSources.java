/*
 * Keeps a saved, per-level table of timed heat sources, each tied to a Sable anchor that resolves
 * to a world position and an owning body or null. update and remove change the table. tick ages
 * sources, drops expired or orphaned ones and queues wake scans. source, nearby and claimWakeCells
 * read the section index that refresh maintains. Queued wakes are drained one cell at a time,
 * round-robin, under a per-tick cell budget, and they call ArmorThermalSystem.wake on heated cells
 * of the scanned body. update, remove, ownerRemoved and unload throw when run off the server
 * thread.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.api.thermal.ThermalSource;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.compat.sable.SableThermalSourceAnchor;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Persistent external heat sources of a level. Sources are anchored through Sable, indexed by the world-space section
 * they sit in, and periodically wake nearby armor cells on every body their radius reaches.
 */
public final class ExternalThermalSources {
    /**
     * Key of the saved-data file in the level's data storage.
     */
    public static final String FILE_ID = "arcon_thermal_sources";
    /**
     * Store.load reads at most this many source records and ignores any further list elements.
     */
    private static final int SAVE_LIMIT = 1024;
    /**
     * Keys are weakly held and values are weak references, so a miss can happen at any time; store
     * then falls back to the level's data storage.
     */
    private static final Map<ServerLevel, WeakReference<Store>> LEVELS = new WeakHashMap<>();

    private ExternalThermalSources() {}

    /**
     * Clamps to the range from 0 to maximum and maps NaN or infinite input to 0; bounded(0.1,
     * 0.08) gives 0.08, bounded(-3, 6) gives 0 and bounded(NaN, 6) gives 0.
     */
    private static double bounded(double value, double maximum) {
        return Double.isFinite(value) ? Math.max(0.0, Math.min(value, maximum)) : 0.0;
    }

    /**
     * Returns null when the level has no cached store or its reference was cleared; the read-only
     * queries use this so they never create saved data.
     */
    private static Store cached(ServerLevel level) {
        WeakReference<Store> reference = LEVELS.get(level);
        return reference == null ? null : reference.get();
    }

    /**
     * On a cache miss, gets or creates the saved data under FILE_ID, loading through Store.load,
     * and caches the result again.
     */
    private static Store store(ServerLevel level) {
        Store store = cached(level);
        if (store == null) {
            store = level.getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Store::new, (tag, provider) -> Store.load(tag), null), FILE_ID);
            LEVELS.put(level, new WeakReference<>(store));
        }
        return store;
    }

    private static void serverThread(ServerLevel level) {
        if (!level.getServer().isSameThread())
            throw new IllegalStateException("ThermalSources must be called on the server thread");
    }

    /** Creates or moves a source. */
    public static boolean update(ServerLevel level, UUID id, BlockPos pos, ThermalSource source) {
        // Returns true only when the source is stored. A disabled feature, a null or inactive
        // source, or any value that clamps to zero removes an existing entry with this id and
        // returns false.
        serverThread(level);
        Objects.requireNonNull(id); Objects.requireNonNull(pos);
        ArconServerConfig.ExternalHeatCategory config = ArconConfigs.server().externalHeat;
        if (!config.enabled.get() || source == null || !source.isActive()) { remove(level, id); return false; }
        // Output is capped at 0.08, and radius and duration at their configured maxima; a source
        // asking for 0.2 output is stored with 0.08.
        double output = bounded(source.heatOutput(), 0.08);
        double radius = bounded(source.radius(), config.maximumRadius.get());
        double remaining = bounded(source.remainingSeconds(), config.maximumDurationSeconds.get());
        if (output <= 0.0 || radius <= 0.0 || remaining <= 0.0) { remove(level, id); return false; }
        // Sources are only accepted where their chunk is already loaded.
        if (level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) == null) return false;
        Store store = store(level);
        Entry entry = store.entries.get(id);
        if (entry == null) {
            // New ids are refused once the table holds the configured maximum, but existing ids
            // can still be updated.
            if (store.entries.size() >= config.maximumSources.get()) return false;
            entry = new Entry();
            entry.id = id;
            entry.anchor = SableThermalSourceAnchor.create(level, pos);
            store.entries.put(id, entry);
        } else {
            // An existing entry keeps its anchor unless that anchor no longer resolves or resolves
            // elsewhere; then the old anchor is released and a new one is created at pos.
            SableThermalSourceAnchor.Location actual = SableThermalSourceAnchor.resolve(level, entry.anchor);
            if (actual == null || !actual.pos().equals(pos)) {
                SableThermalSourceAnchor.remove(level, entry.anchor);
                entry.anchor = SableThermalSourceAnchor.create(level, pos);
            }
        }
        // With attachedToBlock, the block id at pos is recorded so tick can drop the source once
        // that block changes; otherwise any earlier id is cleared.
        entry.block = source.attachedToBlock() ? BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()) : null;
        entry.output = output;
        entry.radius = radius;
        entry.remaining = remaining;
        // refresh must run before enqueue, because enqueue reads entry.location.
        refresh(level, store, entry);
        store.setDirty();
        // Only a loaded source queues a wake at once, and enqueue still limits each source to one
        // wake per 20 game ticks.
        if (entry.location != null && entry.location.loaded()) enqueue(level, store, entry);
        return true;
    }

    public static void remove(ServerLevel level, UUID id) {
        // Clears the id from the index, the pending set and the wake queue, and releases the
        // anchor, so a later update with this id starts from a new anchor. An unknown id changes
        // nothing except making sure the store exists.
        serverThread(level); Store store = cached(level); if (store == null) store = store(level);
        Entry removed = store.entries.remove(id); if (removed == null) return;
        unindex(store, removed); store.pending.remove(id);
        store.wakes.removeIf(wake -> wake.id.equals(id));
        SableThermalSourceAnchor.remove(level, removed.anchor);
        store.setDirty();
    }

    /**
     * Empty buckets are deleted, so store.sections.isEmpty() can serve the query methods as the
     * test for no loaded sources.
     */
    private static void unindex(Store store, Entry entry) {
        if (!entry.indexed) return;
        Set<UUID> bucket = store.sections.get(entry.section);
        if (bucket != null) { bucket.remove(entry.id); if (bucket.isEmpty()) store.sections.remove(entry.section); }
        entry.indexed = false;
    }

    private static void refresh(ServerLevel level, Store store, Entry entry) {
        // An unresolved or unloaded location only removes the entry from the index and keeps the
        // record, so the source is indexed again once its location loads.
        entry.location = SableThermalSourceAnchor.resolve(level, entry.anchor);
        if (entry.location == null || !entry.location.loaded()) { unindex(store, entry); return; }
        entry.owner = entry.location.owner();
        long section = SectionPos.asLong(BlockPos.containing(entry.location.world()));
        // Re-index a loaded source whenever its world-space section changes.
        if (!entry.indexed || section != entry.section) {
            unindex(store, entry);
            entry.section = section;
            store.sections.computeIfAbsent(section, $ -> new HashSet<>()).add(entry.id);
            entry.indexed = true;
        }
    }

    /** Sums all loaded source contributions at a local block centre. */
    public static double source(ServerLevel level, BlockPos pos) {
        // The block centre is projected out of any sub-level into world space, the frame that the
        // index and source locations use.
        return source(level, SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(pos)));
    }

    public static double source(ServerLevel level, Vec3 center) {
        // Returns 0 when there is no cached store or indexed source, or when the feature is
        // disabled.
        Store store = cached(level); if (store == null || store.sections.isEmpty() || !ArconConfigs.server().externalHeat.enabled.get()) return 0.0;
        // Visits every section within 6 blocks of the point on each axis; a point at x=20 covers
        // blocks 14 to 26, so sections 0 and 1.
        BlockPos p = BlockPos.containing(center); double sum = 0.0; int r = 6;
        for (int sx = (p.getX() - r) >> 4; sx <= (p.getX() + r) >> 4; sx++) for (int sy = (p.getY() - r) >> 4; sy <= (p.getY() + r) >> 4; sy++) for (int sz = (p.getZ() - r) >> 4; sz <= (p.getZ() + r) >> 4; sz++) {
            Set<UUID> bucket = store.sections.get(SectionPos.asLong(sx, sy, sz)); if (bucket == null) continue;
            // Returns 0.08 as soon as the running sum reaches it, so overlapping sources never
            // exceed that cap.
            for (UUID id : bucket) { Entry e = store.entries.get(id); if (e == null || e.location == null || !e.location.loaded()) continue; sum += contribution(e.output, e.radius, center.distanceTo(e.location.world())); if (sum >= 0.08) return 0.08; }
        }
        return sum;
    }

    /**
     * World-space centre and radius of a loaded source, as returned by nearby.
     */
    public record Footprint(Vec3 center, double radius) {}

    /** Loaded source footprints intersecting the given bounds, sorted by position. */
    public static List<Footprint> nearby(ServerLevel level, AABB bounds) {
        Store store = cached(level); if (store == null || store.sections.isEmpty() || !ArconConfigs.server().externalHeat.enabled.get()) return List.of();
        List<Footprint> result = new ArrayList<>();
        // Large section ranges fall back to checking every entry instead of walking the index.
        AABB expanded = bounds.inflate(6.0);
        // The bounds are widened by 6 blocks before being turned into section coordinates, and
        // each coordinate is floored, so block -1 maps to section -1.
        int x0=SectionPos.blockToSectionCoord(expanded.minX), x1=SectionPos.blockToSectionCoord(expanded.maxX);
        int y0=SectionPos.blockToSectionCoord(expanded.minY), y1=SectionPos.blockToSectionCoord(expanded.maxY);
        int z0=SectionPos.blockToSectionCoord(expanded.minZ), z1=SectionPos.blockToSectionCoord(expanded.maxZ);
        long volume = (long)(x1-x0+1) * (y1-y0+1) * (z1-z0+1);
        Set<UUID> candidates = new HashSet<>();
        // Above 4096 sections, for example a 16x16x16 section box, every entry becomes a
        // candidate; the per-entry test below still filters them.
        if (volume > 4096L) candidates.addAll(store.entries.keySet());
        else for (int sx=x0; sx<=x1; sx++) for (int sy=y0; sy<=y1; sy++) for (int sz=z0; sz<=z1; sz++) {
                Set<UUID> bucket = store.sections.get(SectionPos.asLong(sx,sy,sz)); if (bucket != null) candidates.addAll(bucket);
            }
        for (UUID id : candidates) {
            Entry e = store.entries.get(id); if (e == null || !e.indexed || e.location == null || !e.location.loaded()) continue;
            // Tests a box reaching radius from the source centre on each axis against the
            // original, unwidened bounds.
            if (new AABB(e.location.world(), e.location.world()).inflate(e.radius).intersects(bounds)) result.add(new Footprint(e.location.world(), e.radius));
        }
        // Sorting by x, then y, then z makes the order independent of hash-set iteration.
        result.sort(Comparator.comparingDouble((Footprint f) -> f.center().x).thenComparingDouble(f -> f.center().y).thenComparingDouble(f -> f.center().z));
        return result;
    }

    /** Claims up to the remaining wake cell budget of the current tick; the budget resets each game tick. */
    static int claimWakeCells(ServerLevel level, int requested) {
        // With no store or indexed source, or with the feature disabled, returns 0 and leaves the
        // budget untouched. With a budget of 100, a request of 70 gets 70 and a second request of
        // 50 in the same tick gets 30; a negative request gets 0.
        Store store = cached(level); if (store == null || store.sections.isEmpty() || !ArconConfigs.server().externalHeat.enabled.get()) return 0;
        // The budget resets on the first claim in a new game tick, so all callers in one tick
        // share a single pool.
        long now = level.getGameTime(); if (store.budgetTick != now) { store.budgetTick = now; store.remainingWakeBudget = ArconConfigs.server().externalHeat.wakeCellBudget.get(); }
        int result = Math.min(Math.max(0, requested), store.remainingWakeBudget); store.remainingWakeBudget -= result; return result;
    }

    /** Full strength up to half the radius, then linear falloff to zero at the radius. */
    public static double contribution(double output, double radius, double distance) {
        // Non-finite input, output or radius of zero or less, a negative distance, or a distance
        // at or beyond the radius all give 0.
        if (!Double.isFinite(output) || !Double.isFinite(radius) || !Double.isFinite(distance) || output <= 0.0
            || radius <= 0.0 || distance < 0.0 || distance >= radius) return 0.0;
        // With output 0.05 and radius 4, distance 1 gives a factor of 2*(1-0.25)=1.5, capped at 1,
        // so 0.05; distance 3 gives a factor of 0.5, so 0.025.
        return Math.min(0.08, output)
            * Math.min(1.0, 2.0 * (1.0 - distance / radius));
    }

    private static void enqueue(ServerLevel level, Store store, Entry entry) {
        // Allows one wake per source every 20 game ticks, and pending keeps a source from having
        // two wakes queued at once.
        if (level.getGameTime() < entry.nextWake) return;
        if (!store.pending.add(entry.id)) return;
        entry.nextWake = level.getGameTime() + 20L;
        SableThermalSourceAnchor.Location loc = entry.location;
        // The scan half-width is the radius rounded up plus one; a radius of 2.5 gives 4, a cube
        // of 9x9x9 = 729 cells per scan.
        int r = (int) Math.ceil(entry.radius) + 1;
        List<Scan> scans = new ArrayList<>();
        // The first scan covers the source's own frame at its local position. A source on a body
        // gets a second scan on the world grid around its world position.
        scans.add(new Scan(loc.owner(), loc.pos(), r));
        if (loc.owner() != null) scans.add(new Scan(null, BlockPos.containing(loc.world()), r));
        AABB bounds = new AABB(loc.world(), loc.world()).inflate(entry.radius);
        // Each other body whose global bounds meet the heat box gets a scan centred on the source
        // converted into that body's local coordinates. The owning body is skipped because the
        // first scan already covers it.
        for (Object body : SableBridge.getAllSubLevels(level)) {
            UUID owner = SableBridge.stableSubLevelId(body);
            if (Objects.equals(owner, loc.owner())) continue;
            AABB bodyBounds = SableBridge.globalBoundingBox(body);
            if (bodyBounds != null && bodyBounds.intersects(bounds))
                scans.add(new Scan(owner, BlockPos.containing(SableBridge.worldToLocal(body, loc.world())), r));
        }
        store.wakes.addLast(new Wake(entry.id, scans));
    }

    public static void tick(ServerLevel level) {
        // Elapsed seconds use 20 ticks per second, capped at 1: the first tick after a reset gives
        // 0, 10 ticks gives 0.5, and 100 ticks gives 1.0.
        Store store = store(level); long now = level.getGameTime();
        double seconds = store.lastTick == Long.MIN_VALUE ? 0.0 : Math.max(0.0, Math.min(1.0, (now - store.lastTick) / 20.0));
        store.lastTick = now;
        ArconServerConfig.ExternalHeatCategory config = ArconConfigs.server().externalHeat;
        // Iterates over a copy because remove deletes from entries during the loop.
        for (Entry entry : List.copyOf(store.entries.values())) {
            UUID oldOwner = entry.owner; refresh(level, store, entry);
            // A removed owner takes the source with it, even while its chunk is unloaded,
            // unless the source has since moved to a different owner.
            boolean destroyedOwner = oldOwner != null && store.removedOwners.containsKey(oldOwner)
                && store.removedOwners.get(oldOwner) < now
                && (entry.location == null || entry.location.owner() == null || oldOwner.equals(entry.location.owner()));
            // A source whose anchor no longer resolves is removed. One that resolves but is
            // unloaded is kept and does not age.
            if (entry.location == null || destroyedOwner) { remove(level, entry.id); continue; }
            if (!entry.location.loaded()) continue;
            // An attached source is removed once the block at its local position no longer matches
            // the recorded id.
            if (entry.block != null && !entry.block.equals(BuiltInRegistries.BLOCK.getKey(level.getBlockState(entry.location.pos()).getBlock()))) { remove(level, entry.id); continue; }
            entry.remaining -= seconds; if (entry.remaining <= 0.0) { remove(level, entry.id); continue; }
            // Clamping again on each tick makes lowered config limits apply to existing sources.
            entry.radius = Math.min(entry.radius, config.maximumRadius.get());
            entry.remaining = Math.min(entry.remaining, config.maximumDurationSeconds.get());
            if (config.enabled.get()) enqueue(level, store, entry);
        }
        // Drop owner removal markers older than 40 ticks.
        store.removedOwners.entrySet().removeIf(entry -> entry.getValue() + 40L < now);
        // Only mark dirty when a tick could change the persisted remaining time.
        if (!store.entries.isEmpty() && seconds > 0.0) store.setDirty();
        // Marking every entry unindexed lets refresh index them again once the feature is
        // re-enabled.
        if (!config.enabled.get()) { store.sections.clear(); store.wakes.clear(); store.pending.clear(); for (Entry entry : store.entries.values()) entry.indexed = false; return; }
        int budget = store.wakes.isEmpty() ? 0 : claimWakeCells(level, config.wakeCellBudget.get());
        // Each pass takes one cell from the head wake and puts the wake back at the tail, so
        // queued sources share the budget in turn. A wake is dropped, and its id freed from
        // pending, when its source is gone or unloaded or its scans are used up.
        while (budget > 0 && !store.wakes.isEmpty()) {
            Wake wake = store.wakes.removeFirst(); Entry entry = store.entries.get(wake.id);
            if (entry == null || entry.location == null || !entry.location.loaded()) { store.pending.remove(wake.id); continue; }
            if (wake.cells == null || !wake.cells.hasNext()) {
                if (!wake.nextScan()) { store.pending.remove(wake.id); continue; }
            }
            // immutable() copies the position, since the position returned by betweenClosed's
            // iterator can be reused for later cells.
            BlockPos pos = wake.cells.next().immutable(); budget--;
            // A cell is woken only if its chunk is loaded, it is not already scheduled, it lies on
            // the scan's body (null meaning the world grid), and some source still heats it.
            if (level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null
                && !ArmorThermalSystem.scheduled(level, pos)
                && Objects.equals(wake.current.owner, SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, pos)))
                && source(level, pos) > 0.0) ArmorThermalSystem.wake(level, pos);
            store.wakes.addLast(wake);
        }
    }

    public static void ownerRemoved(ServerLevel level, UUID owner) {
        // Records when a body was removed. tick deletes that body's sources on any later tick, and
        // markers are dropped 40 ticks after they were set.
        serverThread(level); store(level).removedOwners.put(owner, level.getGameTime());
    }

    public static void unload(ServerLevel level) {
        // Resetting lastTick means the first tick after reload ages nothing, and dropping the
        // cache entry makes the next store call fetch the saved data again.
        serverThread(level);
        Store store = cached(level);
        if (store != null) {
            // Keep the source records, but forget every level/body-specific handle.
            store.sections.clear(); store.wakes.clear(); store.pending.clear();
            store.removedOwners.clear(); store.lastTick = Long.MIN_VALUE;
            store.budgetTick = Long.MIN_VALUE;
            for (Entry entry : store.entries.values()) {
                entry.indexed = false; entry.location = null; entry.nextWake = 0L;
            }
        }
        LEVELS.remove(level);
    }

    /**
     * Creates the store if absent, so this also counts unloaded sources.
     */
    public static int count(ServerLevel level) { return store(level).entries.size(); }

    /**
     * owner is the body id from the last resolve, or null for the world. section and indexed
     * mirror membership in store.sections. nextWake is the earliest game time for the next wake.
     * Only id, anchor, owner, block, output, radius and remaining are saved.
     */
    private static final class Entry {
        UUID id; UUID anchor; UUID owner; ResourceLocation block;
        double output; double radius; double remaining; SableThermalSourceAnchor.Location location;
        long section; long nextWake; boolean indexed;
    }

    /**
     * A cube of cells to visit: owner is the body the cells must belong to, or null for the world
     * grid, and center is in that frame's coordinates.
     */
    private record Scan(UUID owner, BlockPos center, int radius) {}

    private static final class Wake {
        final UUID id; final ArrayDeque<Scan> scans; Iterator<BlockPos> cells; Scan current;
        Wake(UUID id, List<Scan> scans) { this.id = id; this.scans = new ArrayDeque<>(scans); }
        /**
         * Takes the next scan and starts iterating its cube; returns false when no scans remain.
         */
        boolean nextScan() {
            current = scans.pollFirst(); if (current == null) return false;
            BlockPos c = current.center(); int r = current.radius();
            cells = BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r)).iterator();
            return true;
        }
    }

    public static final class Store extends SavedData {
        /**
         * Insertion order, which is also the save order.
         */
        private final Map<UUID, Entry> entries = new LinkedHashMap<>();
        private final Long2ObjectOpenHashMap<Set<UUID>> sections = new Long2ObjectOpenHashMap<>();
        private final ArrayDeque<Wake> wakes = new ArrayDeque<>();
        private final Set<UUID> pending = new HashSet<>();
        private final Map<UUID, Long> removedOwners = new HashMap<>(); private long lastTick = Long.MIN_VALUE; private long budgetTick = Long.MIN_VALUE; private int remainingWakeBudget;

        static Store load(CompoundTag tag) {
            // Element type 10 selects compound tags, so only compound elements are read.
            Store store = new Store(); ListTag list = tag.getList("sources", 10);
            // Records without an id or anchor are skipped. Values are clamped again, with radius
            // capped at 6 and remaining at 86400 seconds whatever the config says, and records
            // that clamp to zero are dropped.
            for (int n = 0; n < Math.min(SAVE_LIMIT, list.size()); n++) {
                CompoundTag t = list.getCompound(n); if (!t.hasUUID("id") || !t.hasUUID("anchor")) continue;
                Entry e = new Entry(); e.id = t.getUUID("id"); e.anchor = t.getUUID("anchor");
                e.owner = t.hasUUID("owner") ? t.getUUID("owner") : null;
                e.block = t.contains("block", Tag.TAG_STRING) ? ResourceLocation.tryParse(t.getString("block")) : null;
                e.output = bounded(t.getDouble("output"), 0.08);
                e.radius = bounded(t.getDouble("radius"), 6.0);
                e.remaining = bounded(t.getDouble("remaining"), 86400.0);
                if (e.output > 0 && e.radius > 0 && e.remaining > 0) store.entries.put(e.id, e);
            }
            return store;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            // Writes every entry, loaded or not; location, section, wake and budget state are not
            // persisted.
            ListTag list = new ListTag();
            for (Entry entry : entries.values()) {
                CompoundTag t = new CompoundTag(); t.putUUID("id", entry.id); t.putUUID("anchor", entry.anchor);
                if (entry.owner != null) t.putUUID("owner", entry.owner);
                if (entry.block != null) t.putString("block", entry.block.toString());
                t.putDouble("output", entry.output); t.putDouble("radius", entry.radius);
                t.putDouble("remaining", entry.remaining); list.add(t);
            }
            tag.put("sources", list); return tag;
        }
    }
}
