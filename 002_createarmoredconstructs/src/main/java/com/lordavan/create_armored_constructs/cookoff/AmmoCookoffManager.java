/*
 * Tracks ammunition cook-off incidents for one server level and persists them with the world save.
 * Ignition enters through hit, which resolves a storage block, rolls a reaction and records an
 * incident keyed by its storage root. Each tick, tick drains a queue of watched block-entity
 * positions, rechecks them for adjacent fire or lava, and processes queued chain contacts. It then
 * advances every incident through pressure, venting, effects, detonation and post-burn heat. Chunk
 * load and unload callbacks keep the watch index matched to resident chunk objects. Every public
 * entry point must run on the thread that built the manager.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.api.thermal.ThermalEmission;
import com.lordavan.create_armored_constructs.api.thermal.ThermalSources;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.compat.sable.SableThermalSourceAnchor;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.compat.CBCAmmunitionCompat;
import com.lordavan.create_armored_constructs.cookoff.compat.CBCImpactCompat;
import com.lordavan.create_armored_constructs.cookoff.compat.CookoffBearingBlast;
import com.lordavan.create_armored_constructs.cookoff.compat.CookoffShellExplosion;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;
import com.lordavan.create_armored_constructs.cookoff.structural.DebrisLifecycleManager;
import com.lordavan.create_armored_constructs.cookoff.structural.DetachmentPlan;
import com.lordavan.create_armored_constructs.cookoff.structural.PlanningBudget;
import com.lordavan.create_armored_constructs.cookoff.structural.PressureReliefResult;
import com.lordavan.create_armored_constructs.cookoff.structural.StructuralBlastSolver;
import com.lordavan.create_armored_constructs.cookoff.structural.TurretStructureResolver;
import com.lordavan.create_armored_constructs.network.CookoffBlastPayload;
import com.lordavan.create_armored_constructs.network.CookoffEffectPayload;
import com.lordavan.create_armored_constructs.network.CookoffInteriorPayload;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.CreateBigCannons;

/**
 * Incidents are keyed by their current storage root. Only the incident list is written to disk.
 * Watch indexes, cooldowns, cached summaries and the fire and chain queues start empty after a
 * load and are rebuilt from chunk callbacks.
 */
public final class AmmoCookoffManager extends SavedData {
    /**
     * PROJECTILE, FRAGMENT and EXPLOSION hits may roll an immediate detonation. FIRE hits set a
     * longer cooldown. CHAIN hits come from neighbours of a detonation. Each source other than
     * EXPLOSION has its own config switch in hit.
     */
    public enum Source { PROJECTILE, FRAGMENT, EXPLOSION, FIRE, CHAIN }

    /**
     * Insertion order is kept, so the tick rotation and the byId and atPosition scans see
     * incidents in a stable order. Re-keying after a root move puts the incident at the end.
     */
    private final Map<BlockPos, AmmoCookoffIncident> incidents = new LinkedHashMap<>();
    /**
     * Maps a storage root or watched position to the game tick before which hit rejects it again.
     * Expired entries are purged every 200 ticks and on chunk unload.
     */
    private final Map<BlockPos, Long> cooldowns = new HashMap<>();
    /**
     * Holds the last AmmoSnapshot scanned for a root, returned by cachedSummary. It is cleared by
     * invalidate, reconcileChunk, chunk unload, config reload and the periodic purge of roots with
     * no cooldown.
     */
    private final Map<BlockPos, AmmoSnapshot> summaries = new HashMap<>();
    /**
     * Packed chunk key to the block-entity positions watched in that chunk. It backs both the fire
     * queue and nearby, so a position missing here cannot be found as a chain neighbour.
     */
    private final Map<Long, Set<BlockPos>> watchedChunks = new HashMap<>();
    /**
     * Records which LevelChunk instance owns each key. A weak reference does not keep an unloaded
     * chunk alive. WatchTask compares the reference object itself to tell a reloaded chunk from
     * the one present when the task was made.
     */
    private final Map<Long, WeakReference<LevelChunk>> watchOwners = new HashMap<>();
    /**
     * Positions waiting to become watches, grouped by chunk key so one chunk's entries can be
     * dropped at once. Up to 65536 entries are held. When add refuses a position, callers fall
     * back to a full chunk rescan.
     */
    private final CookoffWatchQueue<BlockPos> pendingWatch =
            new CookoffWatchQueue<>(65536, p -> ChunkPos.asLong(p.getX() >> 4, p.getZ() >> 4));
    /**
     * Per-chunk rescans in FIFO order. refillWatches works on the first entry and moves unfinished
     * ones to the back, so large chunks are handled in rounds.
     */
    private final LinkedHashMap<Long, WatchRescan> watchRescans = new LinkedHashMap<>();

    /**
     * Holds one pass over a chunk's block-entity positions, snapshotted at construction. When
     * repeat is set, another full pass runs after this one, because positions added after the
     * snapshot would otherwise be missed.
     */
    private static final class WatchRescan {
        final WeakReference<LevelChunk> chunk;
        final ArrayDeque<BlockPos> positions;
        boolean repeat;

        WatchRescan(LevelChunk chunk) {
            this.chunk = new WeakReference<>(chunk);
            this.positions = new ArrayDeque<>(chunk.getBlockEntitiesPos());
        }
    }
    /**
     * Captured at construction, so the thread that first loads or creates the data through get
     * becomes the only thread allowed in.
     */
    private final Thread owner = Thread.currentThread();

    private void requireOwner() {
        if (Thread.currentThread() != this.owner)
            throw new IllegalStateException("Cook-off access outside server thread");
    }
    /**
     * A queued fire check. The generation must match the position's current entry in
     * fireGenerations, or the entry is stale and skipped. Re-watching or unloading a position
     * therefore invalidates older queue entries without searching the deque.
     */
    private record FireWatch(BlockPos pos, long generation) {}

    private final ArrayDeque<FireWatch> fireQueue = new ArrayDeque<>();
    private final Map<BlockPos, Long> fireGenerations = new HashMap<>();
    /**
     * Increases by one for every new watch, so no two FireWatch entries share a generation.
     */
    private long fireGeneration;
    /**
     * A pending chain ignition: the watched position to hit, the gas origin of the detonating
     * incident, and that incident's id. The id is used to check that the incident still has
     * interior fire next to the target.
     */
    private record ChainContact(BlockPos target, BlockPos origin, UUID incident) {}

    private final ArrayDeque<ChainContact> chainQueue = new ArrayDeque<>();
    /**
     * Mirrors the targets in chainQueue so a position is queued at most once until it is dequeued
     * or its chunk is cleared.
     */
    private final Set<BlockPos> chainQueued = new HashSet<>();
    /**
     * True only while detonate runs its explosion and follow-up block damage. isOwnExplosion lets
     * explosion handlers skip re-igniting from this manager's own blast.
     */
    private boolean ownExplosion;

    /**
     * Set once thermal sources have been removed after cook-offs were disabled. This keeps the
     * removal from repeating every tick until the feature is enabled again.
     */
    private boolean paused;
    /**
     * Counter that rotates the per-tick incident order, so a limited heat budget is not always
     * spent on the same incident first.
     */
    private int heatTurn;

    /**
     * Fails fast off the server thread. It then creates or loads the shared per-level instance
     * through the data storage under a fixed key, using load for existing data.
     */
    public static AmmoCookoffManager get(ServerLevel level) {
        if (!level.getServer().isSameThread())
            throw new IllegalStateException("Cook-off SavedData outside server thread");
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(AmmoCookoffManager::new, AmmoCookoffManager::load),
                "arcon_ammo_cookoff");
    }
    public int activeCount() {
        this.requireOwner();
        return this.incidents.size();
    }

    public AmmoCookoffIncident incident(BlockPos root) {
        this.requireOwner();
        return this.incidents.get(root);
    }

    public AmmoCookoffIncident byId(UUID id) {
        this.requireOwner();
        // Linear scan over all incidents. It returns null when the id is unknown, for example
        // after the incident finished or was dropped.
        return this.incidents.values().stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
    }

    public AmmoCookoffIncident atPosition(BlockPos pos) {
        this.requireOwner();
        // A position matches an incident if it is the incident's root, its gas origin (the block
        // actually struck), or any storage member. The first match in insertion order wins.
        return this.incidents.values().stream().filter(i -> i.root.equals(pos) || i.gasOrigin.equals(pos) || i.members.contains(pos))
                .findFirst().orElse(null);
    }

    public AmmoSnapshot cachedSummary(BlockPos root) {
        this.requireOwner();
        return this.summaries.getOrDefault(root, AmmoSnapshot.EMPTY);
    }

    public boolean isOwnExplosion() { this.requireOwner(); return this.ownExplosion; }

    /**
     * Returns true only when a new incident is created. Rejects happen, in order, for: feature
     * disabled, level at its incident cap, source switched off, no storage, a root claimed by a
     * moved incident's anchor, an active incident or cooldown, too little ammo, a failed reaction
     * roll, or no reserved ammo.
     */
    public boolean hit(ServerLevel level, BlockPos pos, double severity, Source source) {
        this.requireOwner();
        var c = ArconConfigs.server().ammoCookoff;
        if (!c.enabled.get() || this.incidents.size() >= c.maximumActiveCookoffsPerLevel.get()) return false;
        if (source == Source.PROJECTILE && !c.allowProjectileIgnition.get()
                || source == Source.FRAGMENT && !c.allowShrapnelIgnition.get()
                || source == Source.FIRE && !c.allowFireIgnition.get()
                || source == Source.CHAIN && !c.chainReaction.get()) return false;
        AmmoStorageResolver.Storage storage = AmmoStorageResolver.resolve(level, pos);
        if (storage == null) return false;
        BlockPos root = storage.root();
        // Checks a copy of the incidents, because anchorPosition resolves anchors against the
        // level. It rejects a root that a moved incident's anchor now occupies, since the
        // incidents map is still keyed by that incident's old root until the next tick re-keys it.
        if (List.copyOf(this.incidents.values()).stream().anyMatch(incident ->
                incident.anchor != null && root.equals(anchorPosition(level, incident))))
            return false;
        if (this.incidents.containsKey(root) || level.getGameTime() < this.cooldowns.getOrDefault(root, 0L)) return false;
        // The cooldown is written before the ammo check and the chance roll. A failed attempt
        // still blocks the same root for 100 ticks after fire, or 20 ticks otherwise.
        this.cooldowns.put(root, level.getGameTime() + (source == Source.FIRE ? 100 : 20));

        AmmoSnapshot snapshot = AmmoSnapshot.scan(storage.inventory());
        this.summaries.put(root, snapshot);
        // With dynamic cook-off, any reactive content qualifies. Otherwise the snapshot must meet
        // both the minimum item count and the minimum ammo fraction from config.
        if (c.dynamicCookoff.get() ? !snapshot.reactive()
                : !snapshot.dangerous(c.minimumAmmoItems.get(), c.minimumAmmoFraction.get()))
            return false;

        // Any fluid in the root block counts as wet and scales the ignition chance by the water
        // protection multiplier.
        boolean wet = !level.getFluidState(root).isEmpty();
        double chance = PressureSimulation.ignitionChance(snapshot, c.baseIgnitionChance.get(), severity,
                wet, c.waterProtectionMultiplier.get());
        long seed = level.random.nextLong();
        // Only impact sources can detonate at once. For example, a base chance of 0.1, multiplier
        // 1.5 and severity 3, clamped to 2, give 0.3, which is then capped by the configured
        // maximum.
        double immediate = source == Source.PROJECTILE || source == Source.FRAGMENT || source == Source.EXPLOSION
                ? c.enableImmediateCookoffDetonation.get()
                    ? Math.min(c.immediateDetonationMaxChance.get(),
                        c.baseImmediateDetonationChance.get()
                            * c.immediateDetonationChanceMultiplier.get()
                            * Math.clamp(severity, 0.1, 2.0))
                    : 0.0
                : 0.0;
        // The seed drives the reaction roll and, through a salted copy, the delay. Replaying the
        // same seed gives the same outcome and delay.
        CookoffReactionType reaction = CookoffReactionType.choose(seed, chance, immediate);
        if (reaction == CookoffReactionType.NONE) return false;
        // Reserving takes a second snapshot of the inventory after the roll. The incident is built
        // from this reserved amount, not from the earlier scan.
        AmmoSnapshot reserved = AmmoSnapshot.reserve(storage.inventory());
        if (reserved.ammo() <= 0.0 || (c.dynamicCookoff.get() && !reserved.reactive())) return false;
        int min = c.cookoffMinDelay.get();
        // max is raised to min when configured lower, so nextInt always gets a positive bound. For
        // example, min 40 and max 60 give a delay from 40 to 60 inclusive.
        int max = Math.max(min, c.cookoffMaxDelay.get());
        AmmoCookoffIncident i = new AmmoCookoffIncident(
                UUID.randomUUID(), root, storage.members(), reserved, seed,
                min + new Random(seed ^ 0x11L).nextInt(max - min + 1));
        i.cbcAmmoCrate = CBCAmmunitionCompat.isAmmoCrate(level.getBlockEntity(pos));
        i.reaction = reaction;
        // An immediate detonation skips straight to the DETONATION phase, so the next tick that
        // processes the incident can detonate it at once.
        if (reaction == CookoffReactionType.IMMEDIATE_DETONATION) i.phase = AmmoCookoffPhase.DETONATION;
        i.gasOrigin = pos.immutable();
        // Three anchors follow the root, the gas origin and the struck block if the structure
        // moves. The struck anchor later chooses which storage loses items on detonation.
        i.anchor = SableThermalSourceAnchor.create(level, root);
        i.gasAnchor = SableThermalSourceAnchor.create(level, i.gasOrigin);
        i.struckAnchor = SableThermalSourceAnchor.create(level, i.gasOrigin);
        // Setting the next update to the current tick lets the incident simulate on the very next
        // tick.
        i.nextUpdateTick = level.getGameTime();
        this.incidents.put(root, i);
        this.setDirty();
        if (reaction == CookoffReactionType.DELAYED_COOKOFF)
            play(level, i.root, CookoffRegistries.IGNITION.get(), 0.8f, 1.0f);
        effects(level, i, false);
        return true;
    }
    /**
     * Registers a position only when its chunk is resident and holds a block entity there. A
     * position already in the set keeps its existing generation, so repeated calls do not add
     * duplicate fire queue entries.
     */
    public void watch(ServerLevel level, BlockPos pos) {
        this.requireOwner();
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null || chunk.getBlockEntity(pos) == null) return;
        if (level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != chunk) return;
        long key = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
        if (this.watchedChunks.computeIfAbsent(key, ignored -> new HashSet<>()).add(pos.immutable())) {
            BlockPos p = pos.immutable();
            long generation = ++this.fireGeneration;
            this.fireGenerations.put(p, generation);
            this.fireQueue.add(new FireWatch(p, generation));
        }
    }
    /**
     * A repeated load event for the same chunk object is ignored. A different object under the
     * same key first clears everything indexed for the old one, then starts a full rescan of the
     * new chunk's block entities.
     */
    public void chunkLoaded(ServerLevel level, LevelChunk chunk) {
        this.requireOwner();
        if (!level.getServer().isSameThread())
            throw new IllegalStateException("Cook-off chunk index outside server thread");
        long key = chunk.getPos().toLong();
        WeakReference<LevelChunk> previous = this.watchOwners.get(key);
        if (previous != null && previous.get() == chunk) return;
        if (previous != null) this.clearWatchedChunk(key);
        this.watchOwners.put(key, new WeakReference<>(chunk));
        this.requestWatchRescan(chunk);
    }
    /**
     * Queues a position for a later watch. When the bounded queue refuses it, the owning chunk, if
     * still held, is rescanned in full, so the position is still picked up later.
     */
    public void deferWatch(BlockPos pos) {
        this.requireOwner();
        if (!this.pendingWatch.add(pos.immutable())) {
            WeakReference<LevelChunk> owner = this.watchOwners.get(
                    ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
            LevelChunk chunk = owner == null ? null : owner.get();
            if (chunk != null) this.requestWatchRescan(chunk);
        }
    }

    /**
     * Merges requests per chunk. A rescan already in progress is marked to repeat instead of being
     * replaced, so its progress is kept.
     */
    private void requestWatchRescan(LevelChunk chunk) {
        WatchRescan old = this.watchRescans.get(chunk.getPos().toLong());
        if (old != null) {
            old.repeat = true;
            return;
        }
        this.watchRescans.put(chunk.getPos().toLong(), new WatchRescan(chunk));
    }

    /**
     * Moves up to 256 positions per tick from pending rescans into the watch queue. When the queue
     * refuses a position, the method returns at once and leaves it at the front, so it is retried
     * next tick without being lost. A rescan whose chunk was unloaded or replaced is discarded.
     */
    private void refillWatches(ServerLevel level) {
        int budget = 256;
        while (budget > 0 && !this.watchRescans.isEmpty()) {
            Map.Entry<Long, WatchRescan> entry = this.watchRescans.firstEntry();
            WatchRescan scan = entry.getValue();
            LevelChunk chunk = scan.chunk.get();
            if (chunk == null || level.getChunkSource()
                    .getChunkNow(chunk.getPos().x, chunk.getPos().z) != chunk) {
                this.watchRescans.pollFirstEntry();
                continue;
            }
            while (budget > 0 && !scan.positions.isEmpty()) {
                if (!this.pendingWatch.add(scan.positions.peekFirst())) return;
                scan.positions.removeFirst();
                budget--;
            }
            this.watchRescans.pollFirstEntry();
            // An unfinished scan is re-inserted at the back of the LinkedHashMap so other chunks
            // get a turn. A finished scan with repeat set starts over with a fresh snapshot of the
            // chunk.
            if (!scan.positions.isEmpty()) this.watchRescans.put(entry.getKey(), scan);
            else if (scan.repeat) this.watchRescans.put(entry.getKey(), new WatchRescan(chunk));
        }
    }
    /**
     * Rescans the chunk and drops its cached summaries. It resets vent timing and structural
     * preparation for every incident, not only those in this chunk, so all of them re-search vents
     * and re-plan on their next update.
     */
    void reconcileChunk(LevelChunk chunk) {
        this.requireOwner();
        this.requestWatchRescan(chunk);
        long key = chunk.getPos().toLong();
        this.summaries.keySet().removeIf(p ->
                ChunkPos.asLong(p.getX() >> 4, p.getZ() >> 4) == key);
        for (var incident : this.incidents.values()) {
            incident.nextVentTick = 0L;
            incident.preparation = null;
        }
    }
    /**
     * Ignores an unload for a chunk object other than the current owner, so a late unload of an
     * old copy cannot wipe the watches of its replacement.
     */
    public void chunkUnloaded(LevelChunk chunk) {
        this.requireOwner();
        if (!((ServerLevel) chunk.getLevel()).getServer().isSameThread())
            throw new IllegalStateException("Cook-off chunk unload outside server thread");
        long key = chunk.getPos().toLong();
        WeakReference<LevelChunk> owner = this.watchOwners.get(key);
        if (owner != null && owner.get() != chunk) return;
        this.watchOwners.remove(key);
        this.clearWatchedChunk(key);
    }

    /**
     * Removes every trace of a chunk: pending watches, its rescan, chain contacts aimed into it
     * (with their dedupe marks), and the watched positions together with their generations,
     * cooldowns and summaries. Dropping a generation makes any queued FireWatch for that position
     * stale.
     */
    private void clearWatchedChunk(long key) {
        this.pendingWatch.removeChunk(key);
        this.watchRescans.remove(key);
        this.chainQueue.removeIf(contact -> {
            boolean remove = ChunkPos.asLong(contact.target().getX() >> 4,
                    contact.target().getZ() >> 4) == key;
            if (remove) this.chainQueued.remove(contact.target());
            return remove;
        });
        Set<BlockPos> removed = this.watchedChunks.remove(key);
        if (removed == null) return;
        removed.forEach(p -> {
            this.fireGenerations.remove(p);
            this.cooldowns.remove(p);
            this.summaries.remove(p);
        });
    }
    /**
     * Collects watched positions whose block centre lies within radius of center, scanning only
     * chunks the square around center overlaps. For example, x 5 with radius 20 spans chunk
     * columns floor(-15)>>4 = -1 to floor(25)>>4 = 1. It returns early once limit positions are
     * found.
     */
    public List<BlockPos> nearby(Vec3 center, double radius, int limit) {
        this.requireOwner();
        ArrayList<BlockPos> result = new ArrayList<>();
        int minX = (int) Math.floor(center.x - radius) >> 4;
        int maxX = (int) Math.floor(center.x + radius) >> 4;
        int minZ = (int) Math.floor(center.z - radius) >> 4;
        int maxZ = (int) Math.floor(center.z + radius) >> 4;
        for (int x = minX; x <= maxX; x++)
            for (int z = minZ; z <= maxZ; z++)
                for (BlockPos p : this.watchedChunks.getOrDefault(ChunkPos.asLong(x, z), Set.of())) {
                    if (Vec3.atCenterOf(p).distanceToSqr(center) <= radius * radius) result.add(p);
                    if (result.size() >= limit) return result;
                }
        return result;
    }
    /**
     * Called when a block changes. It drops that position's cached summary and forces a vent
     * re-search for any incident whose gas origin is within a squared distance of 432. Every
     * pending structural preparation is also told about the change.
     */
    public void invalidate(BlockPos changed) {
        this.requireOwner();
        this.summaries.remove(changed);
        for (AmmoCookoffIncident i : this.incidents.values()) {
            if (i.gasOrigin.distSqr(changed) <= 432.0) i.nextVentTick = 0L;
            if (i.preparation != null) i.preparation.changed(changed);
        }
    }
    /**
     * Accepts an opening only if the incident exists, has fewer than 64 openings, lies within a
     * squared distance of 432 of the gas origin, and the block is loaded and lets gas pass.
     * Incidents already draining heat ignore new openings. An accepted opening forces a vent
     * search and schedules a heat capture 10 ticks later.
     */
    public void openedHull(ServerLevel level, UUID incident, BlockPos position) {
        this.requireOwner();
        AmmoCookoffIncident i = this.byId(incident);
        if (i == null || i.knownOpenings.size() >= 64
                || i.gasOrigin.distSqr(position) > 432.0
                || !level.hasChunkAt(position)
                || !VentPathfinder.gasPassable(level, position, level.getBlockState(position)))
            return;
        if (i.heatDraining) return;
        i.knownOpenings.add(position.immutable());
        i.nextVentTick = 0L;
        i.heatCacheDirty = true;
        i.heatCaptureReady = level.getGameTime() + 10L;
        this.setDirty();
    }
    /**
     * Runs once per server tick. The order is: bearing blasts; the disabled check; fire queue
     * compaction; new watches; chain contacts; fire checks; periodic purges; then each incident in
     * rotated order.
     */
    public void tick(ServerLevel level) {
        this.requireOwner();
        CookoffBearingBlast.tick(level);
        var c = ArconConfigs.server().ammoCookoff;
        long now = level.getGameTime();
        if (!c.enabled.get()) {
            if (!this.paused) {
                for (var i : List.copyOf(this.incidents.values()))
                    ThermalSources.remove(level, i.id);
                this.paused = true;
            }
            return;
        }
        this.paused = false;
        // Stale FireWatch entries build up as positions are re-watched. Compaction starts once the
        // queue exceeds twice the live generations plus 1024, for example above 1224 entries with
        // 100 live positions.
        if (this.fireQueue.size() > this.fireGenerations.size() * 2 + 1024)
            this.fireQueue.removeIf(queued -> !Objects.equals(
                    this.fireGenerations.get(queued.pos()), queued.generation()));
        // Take at most 256 pending positions; watches are materialized only
        // for positions whose chunks are already resident.
        int watchBudget = Math.min(256, this.pendingWatch.size());
        List<WatchTask> batch = List.of();
        if (watchBudget > 0) {
            batch = new ArrayList<>(watchBudget);
            for (BlockPos pos : this.pendingWatch.take(watchBudget)) {
                LevelChunk chunk = level.getChunkSource()
                        .getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
                // The owner reference is taken now. It is compared again after refillWatches, so a
                // chunk reloaded in between does not get a watch meant for the old object.
                if (chunk != null)
                    batch.add(new WatchTask(pos, new WeakReference<>(chunk),
                            this.watchOwners.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4))));
            }
        }
        this.refillWatches(level);
        for (var task : batch) {
            BlockPos pos = task.pos();
            long key = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
            LevelChunk chunk = task.chunk().get();
            if (chunk != null && this.watchOwners.get(key) == task.token()
                    && level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) == chunk)
                this.watch(level, pos);
        }
        int searches = c.maximumVentSearchesPerTick.get();
        int detonations = c.maximumDetonationsPerTick.get();
        int heatBudget = 96;
        // At most four chain contacts are handled per tick. A contact ignites only if its source
        // incident is still active and not draining, has an interior fire anchor within squared
        // distance 1.01 of the target in world space, and the target is exposed from the
        // detonation origin.
        for (int n = 0; n < 4 && !this.chainQueue.isEmpty(); n++) {
            var contact = this.chainQueue.remove();
            BlockPos pos = contact.target();
            this.chainQueued.remove(pos);
            AmmoCookoffIncident source = this.byId(contact.incident());
            if (source == null || source.heatDraining
                    || source.interiorFire.anchors().stream().noneMatch(anchor ->
                        SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(anchor.cell()))
                                .distanceToSqr(SableBridge.projectOutOfSubLevel(
                                        level, Vec3.atCenterOf(pos))) <= 1.01)
                    || !CBCImpactCompat.exposed(level,
                        Vec3.atCenterOf(contact.origin()), pos))
                continue;
            this.hit(level, pos, 1.5, Source.CHAIN);
        }
        if (c.allowFireIgnition.get()) {
            // Each check removes the head entry and, if still valid, appends it again. The queue
            // is a round robin over all watched positions, with fireCheckBudget positions checked
            // per tick.
            int budget = Math.min(c.fireCheckBudget.get(), this.fireQueue.size());
            for (int n = 0; n < budget; n++) {
                var entry = this.fireQueue.remove();
                BlockPos p = entry.pos();
                if (!Objects.equals(this.fireGenerations.get(p), entry.generation())) continue;
                LevelChunk chunk = level.getChunkSource().getChunkNow(p.getX() >> 4, p.getZ() >> 4);
                // A missing chunk or block entity ends the watch for good. The position is removed
                // from its chunk set and generation, so its queue entries are dropped on their
                // next pass.
                if (chunk == null || chunk.getBlockEntity(p) == null) {
                    Set<BlockPos> set = this.watchedChunks.get(ChunkPos.asLong(p.getX() >> 4, p.getZ() >> 4));
                    if (set != null) set.remove(p);
                    this.fireGenerations.remove(p);
                    continue;
                }
                // Rechecked after the block-entity lookup, since that lookup could have run
                // callbacks that replaced the watch or the chunk.
                if (!Objects.equals(this.fireGenerations.get(p), entry.generation())
                        || level.getChunkSource().getChunkNow(p.getX() >> 4, p.getZ() >> 4) != chunk)
                    continue;
                this.fireQueue.add(entry);
                if (now < this.cooldowns.getOrDefault(p, 0L)) continue;
                boolean fire = false;
                for (Direction direction : Direction.values()) {
                    BlockPos q = p.relative(direction);
                    if (level.hasChunkAt(q)
                            && (level.getBlockState(q).is(BlockTags.FIRE)
                                || level.getFluidState(q).is(FluidTags.LAVA))) {
                        fire = true;
                        break;
                    }
                }
                if (fire) this.hit(level, p, 0.45, Source.FIRE);
            }
        }

        // Every 200 ticks, expired cooldowns are dropped, and so are the summaries of roots that
        // no longer have a cooldown.
        if (now % 200L == 0L) {
            this.cooldowns.entrySet().removeIf(e -> e.getValue() <= now);
            this.summaries.keySet().removeIf(p -> !this.cooldowns.containsKey(p));
        }
        if (this.incidents.isEmpty()) return;
        ArrayList<AmmoCookoffIncident> ordered = new ArrayList<>(this.incidents.values());
        if (!ordered.isEmpty())
            java.util.Collections.rotate(ordered, -Math.floorMod(this.heatTurn++, ordered.size()));
        ordered.sort(Comparator.comparingInt(incident -> incident.phase == AmmoCookoffPhase.POST_BURN
                ? Math.max(0, incident.postBurnTicks - incident.postBurnAge)
                : Integer.MAX_VALUE));
        // Works on a copy, so incidents can be removed or re-keyed in the map while the loop runs.
        for (AmmoCookoffIncident i : ordered) {
            if (i.gasAnchor == null)
                i.gasAnchor = SableThermalSourceAnchor.create(level, i.gasOrigin);
            SableThermalSourceAnchor.Location sourceLocation =
                    SableThermalSourceAnchor.resolve(level, i.gasAnchor);
            // An anchor that no longer resolves means the tracked block is gone, so the incident
            // is dropped. An unloaded anchor only pauses the incident and removes its thermal
            // source until it loads again.
            if (sourceLocation == null) {
                removeAnchors(level, i);
                this.incidents.remove(i.root);
                ThermalSources.remove(level, i.id);
                this.setDirty();
                continue;
            }
            if (!sourceLocation.loaded()) {
                ThermalSources.remove(level, i.id);
                continue;
            }
            if (i.struckAnchor == null && !i.exploded)
                i.struckAnchor = SableThermalSourceAnchor.create(level, sourceLocation.pos());
            // When the gas origin's owning body changed while interior gas or fire existed and the
            // origin block is now air, the old body's bounds are checked. If they still contain
            // the origin coordinates, the gas anchor is recreated and resolved again.
            if (i.gasOwner != null && !Objects.equals(i.gasOwner, sourceLocation.owner())
                    && (!i.vents.interior().isEmpty() || i.interiorFire.cells() > 0)
                    && level.getBlockState(i.gasOrigin).isAir()) {
                Object previousBody = SableBridge.findSubLevel(level, i.gasOwner);
                AABB previousBounds = SableDebrisCompat.nativeBounds(previousBody);
                if (previousBounds != null && previousBounds.contains(Vec3.atCenterOf(i.gasOrigin))) {
                    SableThermalSourceAnchor.remove(level, i.gasAnchor);
                    i.gasAnchor = SableThermalSourceAnchor.create(level, i.gasOrigin);
                    sourceLocation = SableThermalSourceAnchor.resolve(level, i.gasAnchor);
                    this.setDirty();
                }
            }
            BlockPos sourceDelta = sourceLocation.pos().subtract(i.gasOrigin);
            boolean ownerChanged = !Objects.equals(i.gasOwner, sourceLocation.owner());
            i.gasOwner = sourceLocation.owner();
            // If the gas origin moved or changed owner, all position-based state is shifted by the
            // same delta, and the vent result is reset to SEALED. A fresh search and heat capture
            // then run against the new location.
            if (!sourceDelta.equals(BlockPos.ZERO) || ownerChanged) {
                i.gasOrigin = sourceLocation.pos();
                i.interiorFire = i.interiorFire.move(sourceDelta);
                i.relief = i.relief.move(i.gasOrigin, i.gasOwner);
                i.heatSurfaces = i.heatSurfaces.stream().map(p -> p.offset(sourceDelta)).toList();
                List<BlockPos> openings =
                        i.knownOpenings.stream().map(p -> p.offset(sourceDelta)).toList();
                i.knownOpenings.clear(); i.knownOpenings.addAll(openings);
                i.vents = VentPathfinder.Result.SEALED;
                i.nextVentTick = 0L; i.heatCacheDirty = true; i.heatCaptureReady = now + 10L;
                this.setDirty();
            }
            if (i.anchor != null) {
                SableThermalSourceAnchor.Location location =
                        SableThermalSourceAnchor.resolve(level, i.anchor);
                if (location == null) {
                    removeAnchors(level, i);
                    this.incidents.remove(i.root);
                    ThermalSources.remove(level, i.id);
                    this.setDirty();
                    continue;
                }
                if (!location.loaded()) {
                    ThermalSources.remove(level, i.id);
                    continue;
                }
                // A moved root re-keys the incident in the map and offsets every member by the
                // same delta. Without this, lookups by root and the anchor check in hit would use
                // stale positions.
                if (!location.pos().equals(i.root)) {
                    BlockPos old = i.root;
                    BlockPos delta = location.pos().subtract(old);
                    this.incidents.remove(old);
                    i.root = location.pos();
                    i.members = i.members.stream().map(p -> p.offset(delta)).toList();
                    this.incidents.put(i.root, i);
                    i.vents = VentPathfinder.Result.SEALED;
                    i.nextVentTick = 0L;
                    this.setDirty();
                }
            }
            // All storage members must be loaded. A partly unloaded storage pauses the incident
            // and withdraws its heat source.
            if (i.members.stream().anyMatch(p -> !level.hasChunkAt(p))) {
                ThermalSources.remove(level, i.id);
                continue;
            }
            // A negative nextHeatAge means no heat step is scheduled. One is set for the next
            // simulation interval, capped at the end of the post-burn.
            if (i.phase == AmmoCookoffPhase.POST_BURN && !i.heatDraining && i.nextHeatAge < 0)
                i.nextHeatAge = Math.min(i.postBurnTicks,
                        i.postBurnAge + c.pressureSimulationInterval.get());
            PostDetonationHeatDamage.advanceCapture(level, i);
            // Structural preparation runs ahead of detonation and is rebuilt whenever the origin,
            // owner or radius no longer match. It draws up to 512 units per tick from the
            // level-wide budget and returns what advance did not use.
            if (!i.exploded && c.structuralDamage.get() && c.persistentPhysicalDebris.get()) {
                if (i.preparation == null || !i.preparation.matches(
                        i.gasOrigin, i.gasOwner, c.structuralRadius.get()))
                    i.preparation = new com.lordavan.create_armored_constructs.cookoff.structural.DetonationPreparation(
                            i.gasOrigin, i.gasOwner, c.structuralRadius.get(), i.members);
                if (!i.preparation.complete()) {
                    int grant = CookoffWorkBudget.preparation(level, 512);
                    CookoffWorkBudget.returnPreparation(level, grant - i.preparation.advance(level, grant));
                }
            }
            // A draining incident only spends the shared heat budget on post-detonation damage. It
            // is removed with its anchors once that work reports complete. The simulation below
            // does not run for it.
            if (i.heatDraining) {
                ThermalSources.remove(level, i.id);
                heatBudget -= PostDetonationHeatDamage.advance(level, i, heatBudget);
                if (PostDetonationHeatDamage.complete(i)) {
                    this.incidents.remove(i.root);
                    removeAnchors(level, i);
                }
                this.setDirty();
                continue;
            }
            // The simulation below runs once every pressureSimulationInterval ticks, and step is
            // the number of ticks each update covers.
            if (now < i.nextUpdateTick) continue;
            int step = c.pressureSimulationInterval.get();
            i.nextUpdateTick = now + step;
            var previousOutlets = i.vents.outlets();
            var previousAnchors = i.interiorFire.anchors();
            // If a free outlet has unloaded or become blocked, the whole vent result is reset to
            // SEALED with zero venting, and a new search is forced.
            if (i.vents.outlets().stream().anyMatch(vent -> vent.action() == VentPathfinder.Action.FREE
                && (!level.hasChunkAt(vent.position())
                    || !VentPathfinder.gasPassable(level, vent.position(), level.getBlockState(vent.position()))))) {
                i.vents = VentPathfinder.Result.SEALED;
                i.venting = 0.0;
                i.nextVentTick = 0L;
            }
            // A vent search needs both this tick's local allowance and the level-wide vent budget.
            // The recheck interval then spaces out the next search.
            if (now >= i.nextVentTick && searches > 0
                    && CookoffWorkBudget.ventAvailable(level, c.maximumVentSearchesPerTick.get())) {
                refreshVents(level, i);
                CookoffWorkBudget.usedVent(level);
                i.venting = i.vents.efficiency();
                i.nextVentTick = now + c.ventRecheckInterval.get();
                searches--;
            }
            if (i.phase == AmmoCookoffPhase.POST_BURN) {
                i.postBurnAge += step;
                // Post-burn ends when its age runs out or post-detonation burning is switched off.
                // Effects are stopped, the incident switches to heat draining, and it is removed
                // at once if no heat work remains.
                if (!c.postDetonationBurning.get() || i.postBurnAge >= i.postBurnTicks) {
                    effects(level, i, true);
                    ThermalSources.remove(level, i.id);
                    i.postBurnAge = i.postBurnTicks;
                    i.heatDraining = true;
                    if (!c.postDetonationBurning.get() || PostDetonationHeatDamage.complete(i)) {
                        this.incidents.remove(i.root);
                        removeAnchors(level, i);
                    }
                    this.setDirty();
                    continue;
                }
                // Post-burn decay per update: pressure falls by 0.03 and heat by 0.01 per tick,
                // and remaining ammo shrinks by step/postBurnTicks. For example, step 10 over 200
                // ticks keeps 95% each update.
                i.pressure = Math.max(0.0, i.pressure - step * 0.03);
                i.heat = Math.max(0.0, i.heat - step * 0.01);
                i.remainingAmmo = Math.max(0.0, i.remainingAmmo * (1.0 - (double) step / Math.max(1, i.postBurnTicks)));
            } else {
                PressureSimulation.step(i, step, c.burningDuration.get(),
                        c.dynamicCookoff.get() ? c.cookoffFireMultiplier.get() : 1.0,
                        c.dynamicCookoff.get());
            }
            i.fireSpread = CookoffInteriorFire.spread(i, c.burningDuration.get(),
                    c.interiorFireSpreadRate.get()) * fireScale(i);

            if (i.phase == AmmoCookoffPhase.POST_BURN)
                heatBudget -= PostDetonationHeatDamage.advance(level, i, heatBudget);
            // Effects are resent when the outlets or the interior fire anchors change. The anchors
            // are compared by reference, so any newly sampled field counts as a change.
            if ((!previousOutlets.equals(i.vents.outlets())
                        || previousAnchors != i.interiorFire.anchors())
                    && i.phase != AmmoCookoffPhase.DETONATION)
                effects(level, i, false);
            if (i.phase != AmmoCookoffPhase.IGNITION) {
                // Pressure may force open at most one vent per update. A success triggers a fresh
                // search, lowers pressure to 80%, and refreshes effects. Failed or unaffordable
                // attempts move on to the next outlet.
                for (VentPathfinder.Vent v : i.vents.outlets()) {
                    if (searches <= 0 || !CookoffWorkBudget.ventAvailable(level,
                            c.maximumVentSearchesPerTick.get())
                            || !VentPathfinder.force(level, v, i.pressure, i.id))
                        continue;
                    refreshVents(level, i);
                    searches--;
                    CookoffWorkBudget.usedVent(level);
                    i.venting = i.vents.efficiency();
                    i.nextVentTick = now + c.ventRecheckInterval.get();
                    i.pressure *= 0.8;
                    effects(level, i, false);
                    break;
                }
                double thermal = i.phase == AmmoCookoffPhase.POST_BURN
                        ? 0.04 * PostDetonationHeatDamage.multiplier(
                            i, c.postDetonationHeatMultiplier.get())
                        : 0.04;
                // The emission is capped at 0.08 even when the post-burn multiplier would push it
                // higher.
                ThermalSources.update(level, i.id, i.gasOrigin,
                        new ThermalEmission(Math.min(0.08, thermal), 3.0, 2.0, false));
                // criticalPanel runs when age falls within the first step ticks of a 40-tick
                // window.
                if (i.phase == AmmoCookoffPhase.CRITICAL && i.age % 40 < step) criticalPanel(level, i);
            }
            if (i.phase != AmmoCookoffPhase.DETONATION && now >= i.nextPlayerHeatTick) {
                CookoffPlayerHazards.burn(level, i);
                i.nextPlayerHeatTick = now + 10L;
            }
            // When the per-tick or level-wide detonation budget is spent, the incident retries on
            // the next tick instead of after a full interval.
            if (i.phase == AmmoCookoffPhase.DETONATION) {
                if (detonations <= 0 || !CookoffWorkBudget.detonation(level,
                                c.maximumDetonationsPerTick.get())) {
                    i.nextUpdateTick = now + 1L;
                    this.setDirty();
                    continue;
                }
                detonations--;
                detonate(level, i);
                if (c.postDetonationBurning.get()) {
                    i.phase = AmmoCookoffPhase.POST_BURN;
                    i.postBurnAge = 0;
                    int min = c.postDetonationBurnMinTicks.get();
                    int max = Math.max(min, c.postDetonationBurnMaxTicks.get());
                    // Burn length is a seeded draw in [min, max], scaled by fireScale, rounded up,
                    // and at least 1. For example, a draw of 150 with fireScale 0.5 gives 75
                    // ticks.
                    i.postBurnTicks = Math.max(1, (int) Math.ceil(
                            (min + new java.util.Random(i.randomSeed ^ 0x50b057L).nextInt(max - min + 1))
                                    * fireScale(i)));
                    i.fireSpread = fireScale(i);
                    i.nextVentTick = 0L;
                    effects(level, i, false);
                } else {
                    effects(level, i, true);
                    this.incidents.remove(i.root);
                    ThermalSources.remove(level, i.id);
                    removeAnchors(level, i);
                }
            } else if ((i.phase == AmmoCookoffPhase.POST_BURN
                    ? i.postBurnAge % 20 < step
                    : i.age % 20 < step)) {
                effects(level, i, false);
                if (i.phase != AmmoCookoffPhase.IGNITION) {
                    jetDamage(level, i);
                    if (i.phase == AmmoCookoffPhase.CRITICAL && level.random.nextFloat() < 0.4f)
                        play(level, i.root, CookoffRegistries.POP.get(), 0.8f, 0.8f + level.random.nextFloat() * 0.4f);
                }
            }
            this.setDirty();
        }
    }
    /**
     * Uses the root if the anchor no longer resolves.
     */
    private static BlockPos anchorPosition(ServerLevel level, AmmoCookoffIncident i) {
        SableThermalSourceAnchor.Location location =
                SableThermalSourceAnchor.resolve(level, i.anchor);
        return location == null ? i.root : location.pos();
    }

    /**
     * Clears cached summaries and makes every incident update and search for vents on its next
     * tick, so new config values take effect at once.
     */
    public void configReloaded() {
        this.requireOwner();
        this.summaries.clear();
        for (AmmoCookoffIncident incident : this.incidents.values()) {
            incident.nextUpdateTick = 0L;
            incident.nextVentTick = 0L;
            // Draining incidents keep their existing heat cache.
            if (!incident.heatDraining) incident.heatCacheDirty = true;
        }
    }
    /**
     * Rebuilds vents from the gas origin. Storage blocks are the origin followed by members on the
     * same sub-level. Outlets further than one block and reported openings are passed in as known
     * openings, and current fire anchors as the cabin.
     */
    private static void refreshVents(ServerLevel level, AmmoCookoffIncident i) {
        var c = ArconConfigs.server().ammoCookoff;
        java.util.Set<BlockPos> known = i.vents.outlets().stream()
                .filter(v -> v.distance() > 1).map(VentPathfinder.Vent::position)
                .collect(java.util.stream.Collectors.toSet());
        known.addAll(i.knownOpenings);
        java.util.ArrayList<BlockPos> storage = new java.util.ArrayList<>();
        storage.add(i.gasOrigin);
        for (BlockPos p : i.members) if (!p.equals(i.gasOrigin)
                && java.util.Objects.equals(i.gasOwner,
                    SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, p))))
            storage.add(p);
        java.util.Set<BlockPos> cabin = i.interiorFire.anchors().stream()
                .map(CookoffInteriorFire.Anchor::cell).collect(java.util.stream.Collectors.toSet());
        i.vents = VentPathfinder.find(level, i.gasOrigin, storage,
                c.ventSearchRadius.get(), c.ventSearchNodeLimit.get(), known, cabin);
        CookoffInteriorFire.Field field = CookoffInteriorFire.sample(
                i.vents, c.interiorFireMaxEmitters.get());
        // Keep the previous fire field when the new search yields no anchors;
        // during post-burn an existing field is never replaced.
        if (!field.anchors().isEmpty() && (
                i.phase != AmmoCookoffPhase.POST_BURN
                        || i.interiorFire.anchors().isEmpty()))
            i.interiorFire = field;
    }

    /**
     * Does nothing if the incident already exploded. Otherwise it computes yield, runs relief
     * analysis, plans turret and structural detachment within budgets, queues chain contacts,
     * fires the explosion and effects, damages the storage, and queues debris.
     */
    private void detonate(ServerLevel level, AmmoCookoffIncident i) {
        if (i.exploded) return;
        var c = ArconConfigs.server().ammoCookoff;
        Vec3 center = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(i.gasOrigin));
        double yield = c.dynamicCookoff.get()
                ? CookoffExplosionCalculator.strength(i, c.finalExplosionMultiplier.get(),
                    c.confinementExplosionMultiplier.get(), c.maximumExplosionRadius.get(),
                    new CookoffExplosionCalculator.Balance(
                        c.propellantDestructionMultiplier.get(),
                        c.cookoffEnergyScale.get(),
                        c.cookoffQuantityExponent.get(),
                        c.minimumCookoffStrength.get(),
                        c.cookoffBlastCurveScale.get()))
                : CookoffExplosionCalculator.strength(i, c.finalExplosionMultiplier.get(),
                    c.confinementExplosionMultiplier.get(), c.maximumExplosionRadius.get());
        // The ammo-crate multiplier applies to structural damage and the
        // bearing blast, not to the shell explosion.
        double damageYield = yield
                * (i.cbcAmmoCrate ? c.cbcAmmoCrateCookoffDamageMultiplier.get() : 1.0);
        // Block damage needs the finalBlockDamage switch, and the mobGriefing game rule too when
        // respectGriefing is configured. Without it no structure is planned and no blocks are
        // broken.
        boolean damage = c.finalBlockDamage.get()
                && (!c.respectMobGriefing.get() || level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING));
        // Detonation gives unfinished preparation one larger grant of up to 4096 units, so
        // planning can use as much prepared data as possible.
        if (damage && i.preparation != null && !i.preparation.complete()) {
            int grant = CookoffWorkBudget.preparation(level, 4096);
            CookoffWorkBudget.returnPreparation(level, grant - i.preparation.advance(level, grant));
        }
        PressureReliefResult relief = PressureReliefResult.NONE;
        int outletClusters = 0;
        if (damage && c.structuralDamage.get() && c.persistentPhysicalDebris.get()
                && c.blowoutPanels.enabled.get() && c.blowoutPanels.reliefEnabled.get()
                && i.preparation != null) {
            PressureReliefResult proposal = PressureReliefResult.NONE;
            DetachmentPlan outletPlan = DetachmentPlan.EMPTY;
            long analysisStarted = System.nanoTime();
            int grant = CookoffWorkBudget.preparation(level,
                    i.preparation.analysisAllowance(level));
            // Relief analysis runs inside a planning budget funded from the shared preparation
            // budget. Whatever the analysis leaves is returned.
            try (PlanningBudget analysis = new PlanningBudget(grant)) {
                proposal = i.preparation.relief(level, yield);
                outletPlan = proposal.panelsPlan(level, yield);
                i.preparation.usedAnalysis(level, grant - analysis.remaining());
                CookoffWorkBudget.returnPreparation(level, analysis.remaining());
            }
            i.blowoutStatus = proposal.canOpen() && outletPlan.clusters().isEmpty()
                    ? "planning-budget-or-cluster-limit"
                    : i.preparation.reliefStatus();
            i.blowoutAnalysisNanos =
                    i.preparation.analysisNanos + System.nanoTime() - analysisStarted;
            // Committing blowout panels marks the incident exploded first and saves it. Outlet
            // clusters are counted from the debris manager's success count before and after the
            // commit.
            if (!outletPlan.clusters().isEmpty()) {
                i.exploded = true;
                this.setDirty();
                DebrisLifecycleManager debris = DebrisLifecycleManager.get(level);
                int before = debris.assemblyCounts(i.id).successes();
                relief = proposal.opened(debris.commitBlowout(level, outletPlan, i.id));
                outletClusters = debris.assemblyCounts(i.id).successes() - before;
                if (relief.panels().isEmpty() && proposal.holes().isEmpty())
                    i.blowoutStatus = "transfer-or-assembly-budget";
                else if (!relief.active())
                    i.blowoutStatus = "opened-without-protection";
            } else if (!proposal.holes().isEmpty()) {
                relief = proposal.opened(Set.of());
                i.blowoutStatus = "existing-roof-opening";
            }
        }
        i.relief = relief;
        long planningStarted = System.nanoTime();
        // Structural planning gets up to 16384 units. With damage off, the allowance is zero and
        // both planners return their disabled or empty result.
        int allowance = damage ? CookoffWorkBudget.preparation(level, 16384) : 0;
        TurretStructureResolver.Result turret;
        DetachmentPlan detachment;
        try (PlanningBudget planning = new PlanningBudget(allowance)) {
            turret = damage && c.structuralDamage.get() && c.persistentPhysicalDebris.get()
                    ? TurretStructureResolver.resolvePrepared(level, i.gasOrigin, damageYield,
                            i.randomSeed,
                            i.preparation == null ? List.of() : i.preparation.mounts(level),
                            relief)
                    : new TurretStructureResolver.Result(null, "disabled", 0);
            detachment = damage
                    ? StructuralBlastSolver.solvePrepared(level, i.gasOrigin,
                        damageYield * c.structuralDamageMultiplier.get(),
                        new HashSet<>(i.vents.interior()), turret.positions(),
                        i.preparation == null ? List.of() : i.preparation.cells(level),
                        relief)
                    : DetachmentPlan.EMPTY;
            CookoffWorkBudget.returnPreparation(level, planning.remaining());
            if (c.structuralDebug.get())
                CreateArmoredConstructs.LOGGER.info(
                    "[cookoff] preparation incident={} complete={} allowance={} used={} limited={} entities={} bodies={} graph={} candidates={} scans={}",
                    i.id, i.preparation != null && i.preparation.complete(), allowance,
                    allowance - planning.remaining(), planning.exhausted(),
                    planning.count(PlanningBudget.Work.BLOCK_ENTITY),
                    planning.count(PlanningBudget.Work.PHYSICAL_BODY),
                    planning.count(PlanningBudget.Work.GRAPH_NODE),
                    planning.count(PlanningBudget.Work.CANDIDATE),
                    planning.count(PlanningBudget.Work.BLOCK_SCAN));
        }
        i.structuralPlanningNanos = System.nanoTime() - planningStarted;
        // Plan adjustments run in order: add the turret cluster first, then cut the plan to what
        // remains of the block and cluster limits after blowout panels, then scale impulses for
        // ammo crates.
        if (turret.cluster() != null)
            detachment = CookoffDetachmentPlans.prependTurret(
                detachment, turret.cluster(), turret.positions().size(),
                c.maximumDetachedBlocks.get(), c.maximumDebrisClusters.get());
        if (outletClusters > 0)
            detachment = CookoffDetachmentPlans.remainingBudget(
                detachment, relief.panels().size(), outletClusters,
                c.maximumDetachedBlocks.get(), c.maximumDebrisClusters.get());
        if (i.cbcAmmoCrate)
            detachment = CookoffDetachmentPlans.scaleImpulse(detachment,
                c.cbcAmmoCrateCookoffImpulseMultiplier.get());
        i.structuralCandidates = detachment.eligible();
        i.acceptedDetachments = detachment.diagnostics().accepted();
        i.plannedClusters = outletClusters + detachment.clusters().size();
        if (c.structuralDebug.get())
            CreateArmoredConstructs.LOGGER.info("[cookoff] DETONATION START id={} storage={} parent={} nativeOrigin={} worldOrigin={} damage={} structural={} persistent={} multiplier={} mobilityClusters={} interiorCells={} emitters={} postFire={} rejection={}",
                    i.id, AmmoStorageResolver.resolve(level, i.root) != null,
                    SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, i.gasOrigin)),
                    i.gasOrigin, center, damage, c.structuralDamage.get(),
                    c.persistentPhysicalDebris.get(),
                    c.structuralDamageMultiplier.get(),
                    detachment.clusters().stream().filter(DetachmentPlan.Cluster::mobility).count(),
                    i.interiorFire.cells(), i.interiorFire.anchors().size(),
                    c.postDetonationBurning.get(), detachment.diagnostics());
        CreateArmoredConstructs.LOGGER.info(
            "[cookoff] detonation incident={} structuralInvoked={} sourceSublevel={} interiorCells={} candidates={} accepted={} plannedClusters={} damageEnabled={} yield={} blowout={} residual={}",
            i.id,
            detachment.diagnostics().invoked(), detachment.diagnostics().sourceBody(),
            i.interiorFire.cells(), i.structuralCandidates, i.acceptedDetachments,
            i.plannedClusters, damage, yield, i.blowoutStatus, relief.remaining());
        // Up to 128 chain contacts can be queued from watched positions near both the world-space
        // centre and the root, when they differ. The root itself is excluded, and chainQueued
        // stops duplicates. They are processed four per tick in tick.
        if (c.chainReaction.get()) {
            LinkedHashSet<BlockPos> neighbors = new LinkedHashSet<>(this.nearby(
                    center, c.chainRadius.get(), 128));
            if (!center.equals(Vec3.atCenterOf(i.root)))
                neighbors.addAll(this.nearby(Vec3.atCenterOf(i.root),
                        c.chainRadius.get(), 128));
            for (BlockPos p : neighbors)
                if (!p.equals(i.root) && this.chainQueue.size() < 128
                        && this.chainQueued.add(p))
                this.chainQueue.add(new ChainContact(p.immutable(), i.gasOrigin.immutable(), i.id));
        }
        // Marked exploded before the explosion, so a detonate call reached again during it returns
        // at once.
        i.exploded = true;
        this.setDirty();

        i.preparation = null;
        CookoffPlayerHazards.detonate(level, center, yield, relief);
        // The finally block clears the flag even when the explosion or damage throws.
        this.ownExplosion = true;
        try {
            if (yield > 0.0)
                CreateBigCannons.handleCustomExplosion(
                    level, new CookoffShellExplosion(level, center,
                        (float) yield,
                        (float) Math.min(16.0, yield * c.entityDamageMultiplier.get()),
                        relief));
            if (yield > 0.0) {
                VehicleExplosionAudioEvents.detonate(level, i.id, center, (float) yield);
                double visual = yield * c.explosionVisualScale.get();
                CookoffBlastPayload.send(level, new CookoffBlastPayload(
                    i.id, center,
                    (float) (c.cbcExplosionEffects.get()
                        ? visual * c.blastWaveVisualScale.get() : 0.0),
                    (float) (visual * c.explosionCloudVisualScale.get()),
                    (float) ((c.dynamicCookoff.get() ? yield * 2.0
                        : Math.max(16.0, yield * 2.0))
                        * c.explosionSoundScale.get()),
                    i.venting > 0.25));
            }
            if (damage) {
                SableThermalSourceAnchor.Location struck = i.struckAnchor == null
                        ? null : SableThermalSourceAnchor.resolve(level, i.struckAnchor);
                BlockPos member = struck != null && struck.loaded()
                        ? struck.pos() : i.gasOrigin;
                AmmoStorageResolver.Storage storage = AmmoStorageResolver.resolve(level, member);
                if (storage != null && storage.inventory().getSlots() <= 4096)
                    for (int slot = 0; slot < storage.inventory().getSlots(); slot++) {
                        ItemStack stack = storage.inventory().getStackInSlot(slot);
                        double lost = stack.getCount() * 0.35;
                        int destroy = (int) lost
                            + (level.random.nextDouble() < lost - Math.floor(lost) ? 1 : 0);
                        storage.inventory().extractItem(slot, destroy, false);
                    }
                // The struck block is broken with drops only if it belongs to the resolved storage
                // and has a non-negative destroy speed, so unbreakable blocks stay.
                if (storage != null && storage.members().contains(member) && level.hasChunkAt(member)
                        && level.getBlockState(member).getDestroySpeed(level, member) >= 0.0f)
                    level.destroyBlock(member, true);
            }
            if (damage && c.structuralDamage.get())
                CookoffBearingBlast.detonate(level, i.gasOrigin, damageYield, i.id, relief,
                    i.cbcAmmoCrate ? c.cbcAmmoCrateCookoffImpulseMultiplier.get() : 1.0);
            PostDetonationHeatDamage.requestCapture(level, i);
            i.queuedClusters = outletClusters + DebrisLifecycleManager.get(level)
                    .enqueue(level, detachment, i.id);
        } finally {
            this.ownExplosion = false;
        }
    }

    /**
     * Returns 1.0 unless dynamic cook-off is on. Then it scales with fuel against the reference
     * energy and the fire multiplier.
     */
    private static double fireScale(AmmoCookoffIncident i) {
        var c = ArconConfigs.server().ammoCookoff;
        return c.dynamicCookoff.get()
                ? CookoffInteriorFire.fuelScale(i,
                c.cookoffFireReferenceEnergy.get(), c.cookoffFireMultiplier.get())
                : 1.0;
    }

    /**
     * Damages living entities along the jet of the primary free vent. An entity is hit if its
     * centre lies within one block of the jet axis, between its start and end, with no block in
     * the way. Creative and spectator players are skipped, and at most 32 entities are checked.
     */
    private void jetDamage(ServerLevel level, AmmoCookoffIncident i) {
        Optional<VentPathfinder.Vent> primary = i.vents.primary()
                .filter(vent -> vent.action() == VentPathfinder.Action.FREE);
        if (primary.isEmpty()) return;
        VentPathfinder.Vent v = primary.get();
        Vec3 start = SableBridge.projectOutOfSubLevel(level, v.origin(i.root));
        if (!level.hasChunkAt(v.position()) || !VentPathfinder.gasPassable(
                level, v.position(), level.getBlockState(v.position())))
            return;
        // The jet length is scaled by the square root of this vent's share of the two largest free
        // conductances. For example, with conductances 3 and 1, the primary keeps sqrt(0.75),
        // about 0.87.
        double total = i.vents.outlets().stream()
            .filter(out -> out.action() == VentPathfinder.Action.FREE)
            .sorted(Comparator.comparingDouble(VentPathfinder.Vent::conductance).reversed())
            .limit(2L).mapToDouble(VentPathfinder.Vent::conductance).sum();
        Vec3 end = SableBridge.projectOutOfSubLevel(level, v.origin(i.root).add(v.vector()
            .scale(jetLength(i) * Math.sqrt(v.conductance() / Math.max(0.001, total)))));
        Vec3 direction = end.subtract(start);
        double length = direction.length();
        if (length < 0.1) return;
        direction = direction.normalize();
        int checked = 0;
        for (LivingEntity entity : level.getEntitiesOfClass(
                LivingEntity.class, new AABB(start, end).inflate(1.0))) {
            if (++checked > 32) break;
            if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) continue;
            Vec3 offset = entity.getBoundingBox().getCenter().subtract(start);
            double along = offset.dot(direction);
            if (along < 0.0 || along > length
                    || offset.subtract(direction.scale(along)).lengthSqr() > 1.0
                    || level.clip(new ClipContext(start, entity.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType() != HitResult.Type.MISS)
                continue;
            entity.igniteForSeconds(3f);
            entity.hurt(level.damageSources().inFire(), (float) Math.min(4.0,
                ArconConfigs.server().ammoCookoff.jetStrength.get() * 2.0));
        }
    }
    /**
     * Base 2, plus up to 3 from pressure (full at 18), twice the scaled burn, plus up to 1 from
     * the fuel charge. The sum is multiplied by jetStrength and capped at 8, and outside post-burn
     * scaled by 0.55. For example, pressure 9 with no burn or charge at strength 1 gives 3.5, or
     * 1.925 before post-burn.
     */
    private double jetLength(AmmoCookoffIncident i) {
        double burn = CookoffInteriorFire.intensity(i, ArconConfigs.server().ammoCookoff.burningDuration.get()) * fireScale(i);
        // The fuel charge adds up to one unit to the base length, so sealed
        // jets are not limited to the pressure term alone.
        double charge = Math.clamp(Math.sqrt(i.fuel.pressure()) / 12.0, 0.0, 1.0);
        return (i.phase == AmmoCookoffPhase.POST_BURN ? 1.0 : 0.55) * Math.min(8.0,
                (2.0 + Math.clamp(i.pressure / 18.0, 0.0, 1.0) * 3.0 + burn * 2.0 + charge)
                        * ArconConfigs.server().ammoCookoff.jetStrength.get());
    }
    /**
     * Sends interior fire state and one effect slot per visible free outlet, or one interior slot
     * when none are open. With stopped, clients end the effects and the slot count is reset to
     * zero.
     */
    private void effects(ServerLevel level, AmmoCookoffIncident i, boolean stopped) {
        var c = ArconConfigs.server().ammoCookoff;
        interiorEffects(level, i, stopped);
        var outlets = i.vents.outlets().stream()
                .filter(vent -> vent.action() == VentPathfinder.Action.FREE
                        && level.hasChunkAt(vent.position())
                        && VentPathfinder.gasPassable(
                            level, vent.position(), level.getBlockState(vent.position())))
                // During post-burn, prefer the outlets nearest the gas origin,
                // then the largest; otherwise the largest first.
                .sorted(i.phase == AmmoCookoffPhase.POST_BURN
                    ? Comparator.comparingDouble(
                        (VentPathfinder.Vent vent) -> vent.position().distSqr(i.gasOrigin))
                        .thenComparingDouble(vent -> -vent.conductance())
                    : Comparator.comparingDouble(VentPathfinder.Vent::conductance).reversed())
                .limit(i.phase == AmmoCookoffPhase.POST_BURN
                    ? Math.min(3, c.maximumVisualVents.get()) : c.maximumVisualVents.get())
                .toList();
        double total = outlets.stream().mapToDouble(VentPathfinder.Vent::conductance).sum();

        // Stop only the effect slots that are no longer in use.
        int slots = Math.max(1, outlets.size());
        // Slots used last time but not now get a stop payload. For example, going from 4 outlets
        // to 2 stops slots 2 and 3.
        for (int removed = slots; removed < i.visualVentSlots; removed++) {
            Vec3 local = Vec3.atCenterOf(i.gasOrigin);
            Vec3 point = SableBridge.projectOutOfSubLevel(level, local);
            CookoffEffectPayload.send(level, new CookoffEffectPayload(i.id, removed, point,
                    new Vec3(0.0, 1.0, 0.0), 0.0f, 0.0f, 0.0f, i.phase.ordinal(), true));
        }
        i.visualVentSlots = stopped ? 0 : slots;

        if (outlets.isEmpty()) {
            // No open outlet: show the flame at the interior cell nearest the gas origin.
            BlockPos cell = i.vents.interior().stream()
                    .min(Comparator.comparingDouble(p -> p.distSqr(i.gasOrigin))).orElse(i.gasOrigin);
            Vec3 local = Vec3.atCenterOf(cell);
            Vec3 point = SableBridge.projectOutOfSubLevel(level, local);
            Vec3 up = new Vec3(0, 1, 0);
            Vec3 direction = SableBridge.projectOutOfSubLevel(level, local.add(up)).subtract(point).normalize();
            CookoffEffectPayload.send(level, new CookoffEffectPayload(i.id, 0, point, direction,
                    0.0f, 0.0f, (float) Math.clamp(i.heat / 8.0 + 0.1, 0.1, 1.0), i.phase.ordinal(),
                    stopped, local, up,
                    SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, i.gasOrigin)))
                    .withMotion(i.randomSeed, SableDebrisCompat.velocityAt(level,
                        SableBridge.getContainingSubLevel(level, i.gasOrigin), local)));
        } else for (int n = 0; n < outlets.size(); n++) {
            VentPathfinder.Vent v = outlets.get(n);
            Vec3 point = SableBridge.projectOutOfSubLevel(level, v.origin(i.root));
            Vec3 direction = SableBridge.projectOutOfSubLevel(level,
                    v.origin(i.root).add(v.vector())).subtract(point).normalize();
            // flow is this outlet's share of the shown outlets' total conductance. Its square root
            // scales jet length, width and intensity, so the outlets together do not exceed one
            // strong jet.
            double flow = v.conductance() / Math.max(0.001, total);
            CookoffEffectPayload.send(level, new CookoffEffectPayload(i.id, n, point, direction,
                    i.phase == AmmoCookoffPhase.IGNITION ? 0.0f
                            : (float) (jetLength(i) * Math.sqrt(flow)),
                    (0.20f + (float) Math.min(0.60, i.pressure * 0.025)) * (float) Math.sqrt(flow),
                    (float) (Math.clamp((0.35 + i.pressure * 0.025
                            + 0.65 * CookoffInteriorFire.intensity(i, c.burningDuration.get())) * Math.sqrt(flow),
                            0.1, 1.0) * fireScale(i)),
                    i.phase.ordinal(), stopped, v.origin(i.root), v.vector(),
                    SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, v.position())))
                    .withMotion(i.randomSeed, SableDebrisCompat.velocityAt(level,
                        SableBridge.getContainingSubLevel(level, v.position()), v.origin(i.root))));
        }
    }

    private void interiorEffects(
            ServerLevel level, AmmoCookoffIncident i, boolean stopped) {
        var c = ArconConfigs.server().ammoCookoff;
        // Interior anchors are shown only when enabled and only in loaded, gas-passable cells, up
        // to the emitter limit.
        List<CookoffInteriorFire.Anchor> anchors = c.interiorFireEnabled.get()
                ? i.interiorFire.anchors().stream()
                    .filter(a -> level.hasChunkAt(a.cell())
                        && VentPathfinder.gasPassable(
                            level, a.cell(), level.getBlockState(a.cell())))
                    .limit(c.interiorFireMaxEmitters.get())
                    .toList()
                : List.of();
        Vec3 local = Vec3.atCenterOf(i.gasOrigin);
        Vec3 world = SableBridge.projectOutOfSubLevel(level, local);
        Object body = SableBridge.getContainingSubLevel(level, i.gasOrigin);
        Vec3 vent = i.vents.outlets().stream()
                .filter(v -> v.action() == VentPathfinder.Action.FREE)
                .max(Comparator.comparingDouble(VentPathfinder.Vent::conductance))
                .map(v -> v.origin(i.root)).orElse(null);
        CookoffInteriorPayload.send(level, new CookoffInteriorPayload(
                i.id, SableBridge.stableSubLevelId(body), world, i.gasOrigin, anchors,
                (float) (CookoffInteriorFire.spread(
                        i, c.burningDuration.get(), c.interiorFireSpreadRate.get())
                        * fireScale(i)),
                (float) (CookoffInteriorFire.intensity(i, c.burningDuration.get())
                        * fireScale(i)),
                (float) i.heat, (float) i.pressure, (float) i.burningAmmo, i.phase.ordinal(),
                i.randomSeed, SableDebrisCompat.velocityAt(level, body, local), vent, stopped));
        if (c.structuralDebug.get())
            CreateArmoredConstructs.LOGGER.info(
                "[cookoff] interior sync id={} parent={} native={} world={} anchors={} phase={} stopped={} enabled={}",
                i.id, SableBridge.stableSubLevelId(body), i.gasOrigin, world,
                anchors.size(), i.phase, stopped, c.interiorFireEnabled.get());
    }
    /**
     * Checks config, the mobGriefing rule and base pressure first. Then it tries barrier blocks in
     * turn, detaching at most one pressure panel per call. Blowout panels are skipped, and so are
     * untagged blocks unless generic detachment is on.
     */
    private static void criticalPanel(ServerLevel level, AmmoCookoffIncident i) {
        var c = ArconConfigs.server().ammoCookoff;
        if (!c.pressureCanDetachPanels.get() || !c.structuralDamage.get()
                || !c.enablePressureBreaking.get()
                || (c.respectMobGriefing.get() && !level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))
                || i.pressure < c.pressureBreakThreshold.get()) return;
        Object body = SableBridge.getContainingSubLevel(level, i.gasOrigin);
        if (body == null) return;
        HashSet<BlockPos> interior = new HashSet<>(i.vents.interior());
        for (BlockPos p : i.vents.barriers()) {
            BlockState state = level.getBlockState(p);
            if (state.getBlock() instanceof BlowoutPanelBlock
                    || (!state.is(CookoffTags.ARMOR) && !state.is(CookoffTags.FRAGILE) && !c.genericSurfaceDetachment.get())
                    || !StructuralBlastSolver.safe(level, p, state)) continue;
            // Tougher blocks need more pressure. For example, explosion resistance 100 gives 0.15
            // × 10 = 1.5, so the threshold is 2.5 times the base. The added factor is capped at 2,
            // making the most a block can need 3 times the base.
            double threshold = c.pressureBreakThreshold.get() * (1.0 + Math.min(2.0,
                    0.15 * Math.sqrt(Math.max(0.0f, state.getBlock().getExplosionResistance()))));
            if (i.pressure < threshold) continue;
            // A face qualifies when the cell behind it is interior and every block for
            // ventSearchRadius steps outward is loaded and lets gas pass. The panel is then pushed
            // out along that face's normal.
            for (Direction d : Direction.values()) {
                if (!interior.contains(p.relative(d.getOpposite()))) continue;
                boolean exterior = true;
                for (int n = 1; n <= c.ventSearchRadius.get(); n++) {
                    BlockPos q = p.relative(d, n);
                    if (!level.hasChunkAt(q) || !VentPathfinder.gasPassable(level, q, level.getBlockState(q))) {
                        exterior = false;
                        break;
                    }
                }
                if (exterior && DebrisLifecycleManager.get(level).pressurePanel(level, p,
                        Vec3.atLowerCornerOf(d.getNormal()), i.id)) return;
            }
        }
    }
    private static void removeAnchors(ServerLevel level, AmmoCookoffIncident i) {
        if (i.anchor != null) SableThermalSourceAnchor.remove(level, i.anchor);
        if (i.gasAnchor != null) SableThermalSourceAnchor.remove(level, i.gasAnchor);
        if (i.struckAnchor != null) SableThermalSourceAnchor.remove(level, i.struckAnchor);
    }

    private static void play(ServerLevel level, BlockPos p, SoundEvent sound, float volume, float pitch) {
        Vec3 world = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(p));
        level.playSound(null, world.x, world.y, world.z, sound, SoundSource.BLOCKS, volume, pitch);
    }
    @Override public CompoundTag save(CompoundTag t, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (AmmoCookoffIncident i : this.incidents.values()) list.add(i.save());
        t.put("Incidents", list);
        return t;
    }

    /**
     * Restores at most 256 incidents. When two share a root, the first one kept wins. Watch state
     * is rebuilt later from chunk load callbacks.
     */
    private static AmmoCookoffManager load(CompoundTag t, HolderLookup.Provider registries) {
        AmmoCookoffManager manager = new AmmoCookoffManager();
        ListTag list = t.getList("Incidents", Tag.TAG_COMPOUND);
        for (int n = 0; n < Math.min(256, list.size()); n++) {
            AmmoCookoffIncident i = AmmoCookoffIncident.load(list.getCompound(n));
            manager.incidents.putIfAbsent(i.root, i);
        }
        return manager;
    }

    public static AmmoCookoffManager restore(CompoundTag t, HolderLookup.Provider registries) {
        return load(t, registries);
    }

}
