/*
 * Tracks physical wreckage fragments for one dimension as SavedData. enqueue and pressurePanel
 * reserve block positions and queue detachment clusters. tick, or commitBlowout right away,
 * assembles those clusters into native bodies, and each success becomes a lease in the debris map.
 * Each tick then applies delayed spin and tapering pressure pulses to every lease and polls its
 * velocity to count quiet ticks. Pending pressure progress is mirrored into each body's user data
 * tag by persistTail, so bodyAvailable can restore it when the body reloads. The debris map is
 * capped at 128 leases; retireQuietSlot frees a settled slot and waitingTails holds ids that did
 * not fit.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.cookoff.AmmoCookoffManager;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/** Per-dimension fragment count, age, launch decay, reservations and removal rules. */
public final class DebrisLifecycleManager extends SavedData {
    /** A cluster waiting for assembly, with its expiry tick and incident. */
    private record Queued(DetachmentPlan.Cluster cluster, long expires, UUID incident) {}
    /**
     * FIFO of clusters awaiting assembly. tick takes from the head, while commitBlowout takes back
     * the entry it has just appended at the tail. It is never saved, so queued work is lost on
     * reload.
     */
    private final ArrayDeque<Queued> queue = new ArrayDeque<>();
    /**
     * Holds the positions of every queued cluster so that overlapping clusters are rejected by
     * enqueue. A cluster's positions are released as soon as it leaves the queue, whether it was
     * assembled or expired.
     */
    private final Set<BlockPos> reserved = new HashSet<>();
    /**
     * Leases keyed by body id. Insertion order matters because retireQuietSlot evicts the first
     * qualifying lease it meets.
     */
    private final Map<UUID, Debris> debris = new LinkedHashMap<>();
    /**
     * Ids of bodies whose native tail could not be registered because the map was full. tick
     * retries them in insertion order, at most 16 per tick.
     */
    private final Set<UUID> waitingTails = new LinkedHashSet<>();
    /**
     * Filled by the removal watcher callback and drained at the start of every tick.
     */
    private final Set<UUID> removedBodies = new HashSet<>();
    /**
     * Result of registering the removal watcher; tick retries the registration every tick until it
     * returns true.
     */
    private boolean observing;
    /**
     * Per-incident tally of assembly attempts, successes, impulse-applied bodies and mobility
     * bodies. The two-argument form zero-fills the last two counts.
     */
    public record AssemblyCounts(int attempts, int successes, int impulses, int mobility) {
        public AssemblyCounts(int attempts, int successes) { this(attempts, successes, 0, 0); }
    }
    /**
     * Holds at most 128 incidents; the oldest-inserted incident is evicted to make room. It is not
     * saved.
     */
    private final Map<UUID, AssemblyCounts> outcomes = new LinkedHashMap<>();
    /**
     * Counts every successful assembly. It is saved, and on load it is raised to at least the
     * number of leases restored.
     */
    private long createdWreckage;
    public long createdWreckage() { return createdWreckage; }
    /**
     * An unknown incident yields zero counts without being stored.
     */
    public AssemblyCounts assemblyCounts(UUID id) { return outcomes.getOrDefault(id, new AssemblyCounts(0, 0)); }

    /** Called when a native fragment body becomes available; restores or registers its lease. */
    public void bodyAvailable(ServerLevel level, UUID id) {
        // Merges three sources for the lease: the in-memory lease, the full tail copy in the
        // body's user data, and the smaller progress record.
        var body = SableBridge.findSubLevel(level, id);
        var lease = debris.get(id);
        // A native tail replaces the in-memory lease only when it has the same id and duration and
        // a later pressure age. For example, a lease at age 3 of 20 is replaced by a tail at age 5
        // of 20.
        if (lease != null && body instanceof ServerSubLevel serverBody) {
            var data = serverBody.getUserDataTag();
            if (data != null && data.contains(TAIL, 10)) {
                var native$ = readLease(data.getCompound(TAIL), level.registryAccess());
                if (native$ != null && native$.id.equals(id)
                        && native$.pressureDuration == lease.pressureDuration
                        && native$.pressureAge > lease.pressureAge) {
                    // Preserve the authoritative quiet count. The native copy contains only the last
                    // pressure write before the body disappeared and must not erase live settle time.
                    native$.quiet = lease.quiet;
                    lease = native$;
                    debris.put(id, lease);
                    this.setDirty();
                }
            }
            // The progress record overrides the pressure fields with clamped values: duration 0 to
            // 80, age 0 to duration, and spinAge may only grow, up to 31. SpinComplete cancels any
            // spin still pending.
            if (data != null && data.contains(PROGRESS, 10)) {
                var progress = data.getCompound(PROGRESS);
                lease.pressureDuration = Math.clamp(progress.getInt("Duration"), 0, 80);
                lease.pressureAge = Math.clamp(progress.getInt("Age"), 0, lease.pressureDuration);
                lease.spinAge = Math.max(lease.spinAge, Math.clamp(progress.getInt("SpinAge"), 0, 31));
                if (progress.getBoolean("SpinComplete")) lease.spin = Vec3.ZERO;
                this.setDirty();
            }
            // Holds off the next pressure pulse for two ticks after the body reappears.
            lease.pressureReady = level.getGameTime() + 2L;
        }
        // A body with no lease but a saved tail is adopted as a new lease if a slot is free.
        if (lease == null && body instanceof ServerSubLevel serverBody) {
            var data = serverBody.getUserDataTag();
            if (data != null && data.contains(TAIL, 10)) {
                retireQuietSlot();
                // If the map is still full after retiring, the id is deferred and the method
                // returns early, so the id is not removed from waitingTails below.
                if (debris.size() >= 128) { waitingTails.add(id); return; }
                lease = readLease(data.getCompound(TAIL), level.registryAccess());
                // A tail with a different id, or one with no readable blocks, is ignored.
                if (lease != null && lease.id.equals(id)) {
                    lease.pressureReady = level.getGameTime() + 2L;
                    debris.put(id, lease);
                    this.setDirty();
                }
            }
        }
        // Any id that reaches this point leaves the waiting set, whether or not it was registered.
        waitingTails.remove(id);
        // For a live body, the unavailable flag and probe delay are cleared so that the next tick
        // polls the body at once.
        if (lease != null && SableDebrisCompat.live(body)) {
            lease.unavailable = false;
            lease.nextBodyProbe = 0L;
            if (!lease.nativeBacked) {
                // If writing the tail fails, the lease stays SavedData-only: it is saved in the
                // Debris list and is kept rather than dropped when its body disappears.
                try { persistTail(lease, body); }
                catch (RuntimeException | LinkageError failure) {
                    lease.nativeBacked = false; setDirty();
                    CreateArmoredConstructs.LOGGER.error("[cookoff] native tail unavailable for {}; retaining SavedData lease", id, failure);
                }
            }
            SableDebrisCompat.markExistingWreckage(level, id);
        }
    }
    /**
     * A native-backed lease is dropped, leaving any tail in the body's data to re-register it
     * later. Other leases are kept and flagged unavailable so that their saved copy survives.
     */
    public void bodyUnavailable(UUID id) {
        waitingTails.remove(id);
        var lease = debris.get(id);
        if (lease != null) {
            if (lease.nativeBacked) debris.remove(id); else { lease.unavailable = true; lease.nextBodyProbe = 0L; }
            this.setDirty();
        }
    }

    /**
     * Evicts at most one lease, and only at capacity. The victim is the first lease in insertion
     * order that is unavailable or fully quiet and has finished its pressure and has no pending
     * spin. If no lease qualifies, the map stays full.
     */
    private void retireQuietSlot() {
        if (debris.size() < 128) return;
        var quiet = debris.values().stream().filter(d ->
                (d.unavailable || d.quiet >= com.lordavan.create_armored_constructs.config.ArconConfigs.server().ammoCookoff.debrisSleepTicks.get())
                && d.pressureAge >= d.pressureDuration && d.spin.lengthSqr() == 0.0).findFirst();
        if (quiet.isPresent()) { debris.remove(quiet.get().id); setDirty(); }
    }

    /**
     * Lease state for one fragment. nextPoll, nextBodyProbe and pressureReady are game ticks.
     * savedBlocks is the serialized block list, built by the first writeLease call and reused by
     * every later save or tail write.
     */
    private static final class Debris {
        final UUID id; final Map<BlockPos, BlockState> blocks; final boolean mobility;
        int age, quiet; long nextPoll, nextBodyProbe; Vec3 pressure = Vec3.ZERO;
        int pressureAge, pressureDuration; long pressureReady; ListTag savedBlocks;
        boolean nativeBacked;
        /** Runtime-only: set while the native body cannot be found. */
        boolean unavailable;
        /**
         * The parent id and the source and child centers are used to test whether the child has
         * separated before its spin is applied; spinAge counts the ticks spent waiting.
         */
        UUID parent; Vec3 sourceCenter, childCenter; Vec3 spin = Vec3.ZERO; int spinAge;
        Debris(UUID id, Map<BlockPos, BlockState> blocks, boolean mobility) {
            this.id = id; this.blocks = blocks; this.mobility = mobility;
        }
    }
    /**
     * Gives one shared instance per level data storage under a fixed key, creating it empty or
     * loading it on first access.
     */
    public static DebrisLifecycleManager get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DebrisLifecycleManager::new, DebrisLifecycleManager::load),
                "arcon_cookoff_debris");
    }
    public int activeCount() { return debris.size(); }
    public int queuedCount() { return queue.size(); }
    public boolean isReserved(BlockPos pos) { return reserved.contains(pos); }
    /**
     * Counts leases whose quiet count has reached the configured sleep ticks, including leases
     * that are unavailable.
     */
    public int settledCount() {
        return (int) debris.values().stream()
                .filter(d -> d.quiet >= com.lordavan.create_armored_constructs.config.ArconConfigs.server().ammoCookoff.debrisSleepTicks.get())
                .count();
    }
    /** Available fragments that have not settled yet; used as the enqueue capacity guard. */
    public int unsettledCount() {
        // Unavailable leases are excluded, so fragments that are missing do not block new
        // queueing.
        return (int) debris.values().stream()
                .filter(d -> !d.unavailable
                        && d.quiet < com.lordavan.create_armored_constructs.config.ArconConfigs.server().ammoCookoff.debrisSleepTicks.get())
                .count();
    }
    /**
     * Returns an immutable snapshot, so callers may iterate it while leases change.
     */
    public Set<UUID> activeIds() { return Set.copyOf(debris.keySet()); }
    public Set<UUID> childrenOf(UUID parent) {
        // Objects.equals lets a null argument match leases that have no parent.
        return debris.values().stream().filter(d -> java.util.Objects.equals(d.parent, parent))
                .map(d -> d.id).collect(java.util.stream.Collectors.toUnmodifiableSet());
    }
    public Vec3 launchDirection(UUID id) {
        var lease = debris.get(id);
        // Minecraft's Vec3.normalize returns zero for a near-zero vector, so a lease without
        // pressure or an unknown id yields zero.
        return lease == null ? Vec3.ZERO : lease.pressure.normalize();
    }
    public int enqueue(ServerLevel level, DetachmentPlan plan) {
        return enqueue(level, plan, null);
    }
    public int enqueue(ServerLevel level, DetachmentPlan plan, UUID incident) {
        var c = com.lordavan.create_armored_constructs.config.ArconConfigs.server().ammoCookoff;
        int count = 0;
        // Returns 0 and reserves nothing when persistent debris is disabled.
        if (!c.persistentPhysicalDebris.get()) return 0;
        // Sort keys are 0 for turrets, 1 for plain clusters and 2 for mobility clusters, so
        // turrets get capacity first and mobility clusters last.
        for (var p : plan.clusters().stream().sorted(java.util.Comparator.comparingInt(p -> p.turret() ? 0 : p.mobility() ? 2 : 1)).toList()) {
            // The cap counts unsettled leases plus clusters already queued, and reaching it stops
            // all remaining clusters. With a cap of 8, 5 unsettled leases and 3 queued clusters,
            // nothing more is queued.
            if (unsettledCount() + queue.size() >= c.maximumActiveDebris.get()) break;
            // An oversized cluster is skipped, but later clusters are still tried; turrets have
            // their own block limit.
            if (p.blocks().size() > (p.turret() ? c.maximumTurretBlocks.get() : c.maximumBlocksPerDebrisCluster.get())) continue;
            if (p.blocks().keySet().stream().anyMatch(reserved::contains)) continue;
            // Each queued cluster expires 100 ticks after it is queued if tick has not reached it
            // by then.
            reserved.addAll(p.blocks().keySet()); queue.add(new Queued(p, level.getGameTime() + 100L, incident)); count++;
        }
        if (c.structuralDebug.get()) CreateArmoredConstructs.LOGGER.info("[cookoff] queue incident={} planned={} queued={} active={} tracked={} settled={} pending={} cap={}",
                incident, plan.clusters().size(), count, unsettledCount(), debris.size(), settledCount(), queue.size(), c.maximumActiveDebris.get());
        return count;
    }

    /** Queues a single-block panel for detachment along the given normal; true if it is or becomes reserved. */
    public boolean pressurePanel(ServerLevel level, BlockPos pos, Vec3 normal) {
        return pressurePanel(level, pos, normal, null);
    }

    public boolean pressurePanel(ServerLevel level, BlockPos pos, Vec3 normal, UUID incident) {
        var c = com.lordavan.create_armored_constructs.config.ArconConfigs.server().ammoCookoff;
        var state = level.getBlockState(pos);
        // An already-reserved position reports true before any config or physics check runs.
        if (reserved.contains(pos)) return true;
        if (!c.structuralDamage.get() || !c.pressureCanDetachPanels.get()
                || !SableBridge.LOADED || !StructuralBlastSolver.safe(level, pos, state)) return false;
        // Doors are never detached as panels.
        if (state.getBlock() instanceof net.minecraft.world.level.block.DoorBlock) return false;
        var parent = SableBridge.getContainingSubLevel(level, pos);
        // The block must belong to a live sub-level, whose stable id becomes the cluster's parent.
        if (!SableDebrisCompat.live(parent)) return false;
        double mass = SableDebrisCompat.mass(level, pos);
        if (!SableDebrisCompat.usableMass(mass)) return false;
        var center = Vec3.atCenterOf(pos);
        Vec3 world = SableBridge.projectOutOfSubLevel(level, center);
        // Projecting both the center and center plus normal and taking their difference turns a
        // sub-level-local normal into a world direction.
        Vec3 outward = SableBridge.projectOutOfSubLevel(level, center.add(normal)).subtract(world).normalize();
        // Builds a one-block cluster whose velocity is capped at 0.8 or the configured blast
        // speed, whichever is lower, with a small fixed spin.
        var cluster = new com.lordavan.create_armored_constructs.cookoff.structural.DetachmentPlan.Cluster(
                SableBridge.stableSubLevelId(parent), java.util.Map.of(pos, state), center,
                outward.scale(Math.min(0.8, c.maximumDebrisBlastDeltaSpeed.get())), new Vec3(0.1, 0.0, 0.1), mass, 1.0, false);
        // Returns true only when enqueue accepted the panel.
        return enqueue(level, new DetachmentPlan(List.of(cluster), 1, 1), incident) > 0;
    }

    /** Assembles each blowout cluster immediately while the assembly budget lasts; returns the opened positions. */
    public Set<BlockPos> commitBlowout(ServerLevel level, DetachmentPlan plan, UUID incident) {
        // Each cluster is passed through enqueue alone so that the cap, size and reservation
        // checks still apply. An accepted cluster is then taken back off the queue tail,
        // unreserved and assembled at once.
        var opened = new LinkedHashSet<BlockPos>();
        for (var cluster : plan.clusters()) {
            // The budget is checked before enqueueing, so no cluster is reserved once the budget
            // is spent.
            if (!com.lordavan.create_armored_constructs.cookoff.CookoffWorkBudget.assemblyAvailable(level)) break;
            int accepted = enqueue(level, new DetachmentPlan(List.of(cluster), cluster.blocks().size(),
                    cluster.blocks().size()), incident);
            if (accepted != 1) continue;
            var next = queue.removeLast();
            reserved.removeAll(next.cluster.blocks().keySet());
            // If the budget is refused at this point, the cluster has already been dequeued and
            // unreserved, so it is dropped.
            if (!com.lordavan.create_armored_constructs.cookoff.CookoffWorkBudget.takeAssembly(level)) break;
            // Only positions of clusters that assembled successfully are reported as opened.
            if (assembleQueued(level, next, 1)) opened.addAll(cluster.blocks().keySet());
        }
        return Set.copyOf(opened);
    }

    private boolean assembleQueued(ServerLevel level, Queued next, int attempts) {
            // If the map is still full after retiring, the method gives up before attempting
            // assembly, and incident counts are not updated.
            retireQuietSlot();
            if (debris.size() >= 128) return false;
            var created = SableDebrisCompat.assemble(level, next.cluster);
            if (next.incident != null) {
                var c = assemblyCounts(next.incident);
                // When 128 incidents are tracked and this incident is new, the oldest inserted
                // incident is evicted.
                if (outcomes.size() >= 128 && !outcomes.containsKey(next.incident))
                    outcomes.remove(outcomes.keySet().iterator().next());
                outcomes.put(next.incident, new AssemblyCounts(c.attempts + 1, c.successes + (created != null ? 1 : 0),
                        c.impulses + (created != null && created.impulseApplied() ? 1 : 0),
                        c.mobility + (created != null && created.mobility() ? 1 : 0)));
            }
            if (created != null) {
                createdWreckage++;
                // Keeps retiring until the map drops below the cap or no lease qualifies for
                // eviction.
                while (debris.size() >= 128) { int before = debris.size(); retireQuietSlot(); if (before == debris.size()) break; }
                var lease = new Debris(created.id(), created.blocks(), created.mobility());
                // Without an applied impulse the lease keeps zero pressure and spin and only
                // tracks settling.
                if (created.impulseApplied()) {
                    var c = com.lordavan.create_armored_constructs.config.ArconConfigs.server().ammoCookoff;
                    // Non-turret pressure is limited and scaled; it is applied as tapering pulses in later ticks.
                    lease.pressure = next.cluster.turret()
                            ? next.cluster.deltaVelocity()
                            : com.lordavan.create_armored_constructs.cookoff.CookoffFlowMath.limit(next.cluster.deltaVelocity(),
                                    c.maximumDebrisBlastDeltaSpeed.get())
                                    .scale(c.debrisPressureMultiplier.get());
                    // Only non-turret clusters with nonzero pressure get a pulse duration; turrets
                    // keep their raw delta but are never pulsed.
                    lease.pressureDuration = !next.cluster.turret() && lease.pressure.lengthSqr() != 0.0
                            ? c.debrisPressureTicks.get() : 0;
                    lease.parent = next.cluster.parent();
                    lease.sourceCenter = next.cluster.center();
                    lease.spin = next.cluster.spin();
                    // childCenter is the mean of the block centers. For blocks at x 0 and x 2 it
                    // is (1.5, 0.5, 0.5), matching centers 0.5 and 2.5.
                    lease.childCenter = created.blocks().keySet().stream().map(Vec3::atCenterOf).reduce(Vec3.ZERO, Vec3::add)
                            .scale(1.0 / created.blocks().size());
                    lease.pressureReady = level.getGameTime() + 2L;
                }
                // At capacity the lease is not registered. It is listed in waitingTails only if
                // pressure or spin is still pending, so bodyAvailable can adopt it later from the
                // native tail.
                if (debris.size() < 128) debris.put(created.id(), lease);
                else if (lease.pressureAge < lease.pressureDuration || lease.spin.lengthSqr() > 0.0)
                    waitingTails.add(created.id());
                this.setDirty();
                try {
                    persistTail(lease, SableBridge.findSubLevel(level, created.id()));
                } catch (RuntimeException | LinkageError failure) {
                    // If the tail write fails, the lease is put in the map even past the cap,
                    // because SavedData is then its only copy.
                    lease.nativeBacked = false; debris.put(created.id(), lease); waitingTails.remove(created.id()); this.setDirty();
                    CreateArmoredConstructs.LOGGER.error("[cookoff] native pressure-tail save failed for {}; retaining SavedData lease", created.id(), failure);
                }
                // The fragment is already registered; failures below only lose optional post-commit effects.
                try {
                    var audibleBody = SableBridge.findSubLevel(level, created.id());
                    com.lordavan.create_armored_constructs.cookoff.VehicleExplosionAudioEvents.detached(
                            level, created.id(), SableBridge.localToWorld(audibleBody,
                            Vec3.atCenterOf(created.blocks().keySet().iterator().next())), next.cluster.turret());
                    if (next.cluster.turret()) {
                        // Only mount or connection blocks directly below the turret's lowest layer are destroyed.
                        int floor = next.cluster.blocks().keySet().stream().mapToInt(Vec3i::getY).min().orElse(0) - 1;
                        for (var pos : next.cluster.blocks().keySet()) {
                            if (pos.getY() != floor + 1) continue;
                            var support = pos.below();
                            var supportState = level.getBlockState(support);
                            if (supportState.is(com.lordavan.create_armored_constructs.cookoff.CookoffTags.TURRET_MOUNT)
                                    || supportState.is(com.lordavan.create_armored_constructs.cookoff.CookoffTags.TURRET_CONNECTION))
                                level.destroyBlock(support, true);
                        }
                        CreateArmoredConstructs.LOGGER.info(
                                "[cookoff] turret separated incident={} body={} blocks={} impulseApplied={} hullImpulse=0",
                                next.incident, created.id(), created.blocks().size(), created.impulseApplied());
                    }
                    if (next.incident != null) {
                        // The particle payload is anchored 0.65 above the center of the highest
                        // block and converted to world space for sending.
                        var top = created.blocks().keySet().stream().max(Comparator.comparingInt(Vec3i::getY)).orElseThrow();
                        Vec3 local = Vec3.atCenterOf(top).add(0.0, 0.65, 0.0);
                        var body = SableBridge.findSubLevel(level, created.id());
                        com.lordavan.create_armored_constructs.network.CookoffDebrisPayload.send(level,
                                new com.lordavan.create_armored_constructs.network.CookoffDebrisPayload(
                                        next.incident, created.id(), local, level.random.nextLong(), 100),
                                SableBridge.localToWorld(body, local));
                    }
                    // Every detached position is invalidated in the cookoff manager. Hull
                    // positions from non-mobility clusters are also reported as opened for the
                    // incident.
                    for (var committed : next.cluster.blocks().keySet()) {
                        var owner = AmmoCookoffManager.get(level);
                        owner.invalidate(committed);
                        if (!next.cluster.mobility() && next.incident != null)
                            owner.openedHull(level, next.incident, committed);
                    }
                } catch (RuntimeException | LinkageError failure) {
                    CreateArmoredConstructs.LOGGER.error("[cookoff] fragment {} already registered; optional post-commit effects failed", created.id(), failure);
                }
            }
            if (com.lordavan.create_armored_constructs.config.ArconConfigs.server().ammoCookoff.structuralDebug.get()) {
                // The attempts argument appears only here, for clusters that have no incident.
                CreateArmoredConstructs.LOGGER.info("[cookoff] assembly incident={} parent={} blocks={} success={} newBody={} impulseApplied={} mobility={} attempts={} successes={}",
                        next.incident, next.cluster.parent(), next.cluster.blocks().size(), created != null,
                        created == null ? null : created.id(), created != null && created.impulseApplied(),
                        next.cluster.mobility(), next.incident == null ? attempts : assemblyCounts(next.incident).attempts(),
                        next.incident == null ? -1 : assemblyCounts(next.incident).successes());
            }
            return created != null;
    }

    public int tick(ServerLevel level, int assemblyBudget) {
        // Without the physics library nothing runs and no attempts are counted.
        if (!SableBridge.LOADED) return 0;
        if (!observing) observing = SableDebrisCompat.watchRemovals(level, removedBodies::add);
        // Leases of bodies reported removed are dropped before anything else can touch them.
        if (!removedBodies.isEmpty()) { removedBodies.forEach(debris::remove); removedBodies.clear(); this.setDirty(); }
        // Deferred tails are retried before assembly so that they get free slots ahead of new
        // fragments.
        for (int n = 0; n < 16 && !waitingTails.isEmpty(); n++) {
            retireQuietSlot();
            if (debris.size() >= 128) break;
            var id = waitingTails.iterator().next();
            waitingTails.remove(id);
            bodyAvailable(level, id);
        }
        int attempts = 0;
        // Both the caller's budget and the shared work budget must allow each attempt.
        while (!queue.isEmpty() && attempts < assemblyBudget && com.lordavan.create_armored_constructs.cookoff.CookoffWorkBudget.takeAssembly(level)) {
            var next = queue.remove();
            reserved.removeAll(next.cluster.blocks().keySet());
            attempts++;
            // Expired clusters still consume budget and count as attempts, but they are not
            // assembled.
            if (next.expires < level.getGameTime()) continue;
            assembleQueued(level, next, attempts);
        }
        var c = com.lordavan.create_armored_constructs.config.ArconConfigs.server().ammoCookoff;
        var it = debris.values().iterator();
        while (it.hasNext()) {
            var d = it.next();
            // A lease is skipped while its probe delay runs, or when its poll is not due and it
            // has no pending spin or pressure. Leases with pending spin or pressure are therefore
            // handled every tick.
            if (level.getGameTime() < d.nextBodyProbe || (level.getGameTime() < d.nextPoll && d.spin.lengthSqr() == 0.0
                    && d.pressureAge >= d.pressureDuration)) continue;
            var body = SableBridge.findSubLevel(level, d.id);
            if (body == null || !SableDebrisCompat.live(body)) {
                // A missing native-backed lease is dropped. Any other lease is flagged unavailable
                // and probed again in 40 ticks.
                if (d.nativeBacked) { it.remove(); this.setDirty(); } else { d.unavailable = true; d.nextBodyProbe = level.getGameTime() + 40L; }
                continue;
            }
            d.unavailable = false;
            boolean tailChanged = d.spin.lengthSqr() > 0.0;
            // When a feature is disabled, remaining pressure and spin are cancelled. The tail is
            // rewritten if pressure was still running, so the cancellation reaches the body's
            // data.
            if (!c.enabled.get() || !c.structuralDamage.get() || !c.persistentPhysicalDebris.get()) {
                tailChanged |= d.pressureAge < d.pressureDuration; d.pressureAge = 0; d.pressureDuration = 0; d.spin = Vec3.ZERO;
            }
            if (d.spin.lengthSqr() > 0.0) {
                var parent = d.parent == null ? null : SableBridge.findSubLevel(level, d.parent);
                Vec3 source = parent == null ? d.sourceCenter : SableBridge.localToWorld(parent, d.sourceCenter);
                Vec3 actual = SableBridge.localToWorld(body, d.childCenter);
                // Apply spin once the child has moved away from its source along the launch direction;
                // otherwise drop it after 30 ticks.
                if (c.enabled.get() && c.structuralDamage.get() && actual.subtract(source).dot(d.pressure.normalize()) > 0.6) {
                    SableDebrisCompat.spinAfterSeparation(level, body, d.spin); d.spin = Vec3.ZERO;
                } else if (++d.spinAge > 30) d.spin = Vec3.ZERO;
            }
            // At most one pulse per tick, scaled by DebrisPressurePulse.fraction for the current
            // age. The age advances after use, so a duration of 20 gives 20 pulses.
            if (d.pressureAge < d.pressureDuration && level.getGameTime() >= d.pressureReady) {
                tailChanged = true;
                SableDebrisCompat.pressureImpulse(level, body, d.pressure.scale(
                        DebrisPressurePulse.fraction(d.pressureAge++, d.pressureDuration)));
                // The next pulse may fire on the following tick.
                d.pressureReady = level.getGameTime() + 1L;
            }
            if (tailChanged) {
                try { persistTail(d, body); }
                catch (RuntimeException | LinkageError failure) {
                    d.nativeBacked = false;
                    CreateArmoredConstructs.LOGGER.error("[cookoff] native tail update failed for {}; progress retained in SavedData", d.id, failure);
                }
                this.setDirty();
            }
            if (level.getGameTime() < d.nextPoll) continue;
            // If any block position is in an unloaded chunk, polling is skipped for 40 ticks and
            // the quiet count is left unchanged.
            if (d.blocks.keySet().stream().anyMatch(p -> !level.hasChunkAt(p))) { d.nextBodyProbe = level.getGameTime() + 40L; continue; }
            Vec3 point = Vec3.atCenterOf(d.blocks.keySet().iterator().next());
            double speed = SableDebrisCompat.velocityAt(level, body, point).length();
            double angular = SableDebrisCompat.angularVelocity(body).length();
            // Settled fragments are polled less often than awake ones.
            int interval = d.quiet >= c.debrisSleepTicks.get() ? 40 : 10;
            // While both speeds stay below 0.03, quiet grows by the poll interval up to the sleep
            // ticks; any motion resets it to 0. With sleep ticks of 100, quiet goes 90, then 100,
            // then stays at 100 on 40-tick polls.
            int quiet = speed < 0.03 && angular < 0.03 ? Math.min(c.debrisSleepTicks.get(), d.quiet + interval) : 0;
            if (quiet != d.quiet) { d.quiet = quiet; this.setDirty(); }
            d.nextPoll = level.getGameTime() + interval;
        }
        return attempts;
    }

    /**
     * Only leases and the wreckage counter are saved. The queue, reservations, waiting tails and
     * incident counts are runtime state.
     */
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new ListTag();
        for (var d : debris.values()) list.add(writeLease(d));
        tag.put("Debris", list); tag.putLong("CreatedWreckage", createdWreckage); return tag;
    }

    /**
     * The unavailable flag and the poll and probe timers are not written and so start fresh after
     * load.
     */
    private static CompoundTag writeLease(Debris d) {
        var t = new CompoundTag(); t.putUUID("Id", d.id); t.putInt("Age", d.age); t.putInt("Quiet", d.quiet);
        t.putBoolean("Mobility", d.mobility); t.putBoolean("NativeBacked", d.nativeBacked);
        if (d.savedBlocks == null) {
            var blocks = new ListTag();
            for (var entry : d.blocks.entrySet()) {
                var b = new CompoundTag();
                b.putLong("Pos", entry.getKey().asLong());
                b.put("State", NbtUtils.writeBlockState(entry.getValue()));
                blocks.add(b);
            }
            d.savedBlocks = blocks;
        }
        t.put("Blocks", d.savedBlocks); t.putInt("PressureAge", d.pressureAge);
        t.putInt("PressureDuration", d.pressureDuration); t.putInt("SpinAge", d.spinAge);
        if (d.parent != null) t.putUUID("Parent", d.parent);
        vector(t, "Pressure", d.pressure); vector(t, "Spin", d.spin);
        if (d.sourceCenter != null) vector(t, "SourceCenter", d.sourceCenter);
        if (d.childCenter != null) vector(t, "ChildCenter", d.childCenter);
        return t;
    }

    private static void vector(CompoundTag t, String key, Vec3 value) {
        var a = new ListTag(); a.add(DoubleTag.valueOf(value.x)); a.add(DoubleTag.valueOf(value.y));
        a.add(DoubleTag.valueOf(value.z)); t.put(key, a);
    }
    private static Vec3 vector(CompoundTag t, String key) {
        // Returns zero if the entry is missing, does not have exactly three components, or holds a
        // non-finite value.
        var a = t.getList(key, Tag.TAG_DOUBLE); if (a.size() != 3) return Vec3.ZERO;
        double x = a.getDouble(0), y = a.getDouble(1), z = a.getDouble(2);
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z) ? new Vec3(x, y, z) : Vec3.ZERO;
    }
    private static final String TAIL = "arcon:cookoff_pressure_tail";
    private static final String PROGRESS = "arcon:cookoff_pressure_progress";
    /**
     * Bodies of any type other than ServerSubLevel are ignored, and nativeBacked is left
     * unchanged.
     */
    private static void persistTail(Debris d, Object raw) {
        if (!(raw instanceof ServerSubLevel body)) return;
        boolean pending = d.pressureAge < d.pressureDuration || d.spin.lengthSqr() > 0.0;
        var previous = body.getUserDataTag();
        // With nothing pending and no old tail there is nothing to write, so the lease just counts
        // as native-backed.
        if (!pending && (previous == null || !previous.contains(TAIL))) { d.nativeBacked = true; return; }
        var data = new CompoundTag();
        // Other user data keys are copied into a fresh tag so that only the two cookoff keys are
        // replaced.
        if (previous != null) for (String key : previous.getAllKeys())
            if (!key.equals(TAIL) && !key.equals(PROGRESS)) data.put(key, previous.get(key));
        // The full lease is stored only while pressure or spin is pending. The progress record is
        // always rewritten so bodyAvailable can finalize age and spin state.
        if (pending) data.put(TAIL, writeLease(d)); else data.remove(TAIL);
        var progress = new CompoundTag();
        progress.putInt("Age", d.pressureAge);
        progress.putInt("Duration", d.pressureDuration);
        progress.putInt("SpinAge", d.spinAge);
        progress.putBoolean("SpinComplete", d.spin.lengthSqr() == 0.0);
        data.put(PROGRESS, progress);
        body.setUserDataTag(data);
        d.nativeBacked = true;
    }
    private static Debris readLease(CompoundTag t, HolderLookup.Provider registries) {
        // A lease needs an id and at least one readable block; at most 512 blocks are read.
        if (!t.hasUUID("Id")) return null;
        var blocks = new LinkedHashMap<BlockPos, BlockState>();
        var saved = t.getList("Blocks", Tag.TAG_COMPOUND);
        for (int k = 0; k < Math.min(512, saved.size()); k++) {
            var b = saved.getCompound(k);
            blocks.put(BlockPos.of(b.getLong("Pos")), NbtUtils.readBlockState(
                    registries.lookupOrThrow(Registries.BLOCK), b.getCompound("State")));
        }
        if (blocks.isEmpty()) return null;
        var d = new Debris(t.getUUID("Id"), Map.copyOf(blocks), t.getBoolean("Mobility"));
        d.age = Math.max(0, t.getInt("Age")); d.quiet = Math.max(0, t.getInt("Quiet"));
        d.nativeBacked = t.getBoolean("NativeBacked");
        // Clamping keeps hand-edited or corrupt values in the ranges tick expects: duration 0 to
        // 80, age no more than duration, spinAge 0 to 31.
        d.pressureDuration = Math.clamp(t.getInt("PressureDuration"), 0, 80);
        d.pressureAge = Math.clamp(t.getInt("PressureAge"), 0, d.pressureDuration);
        d.spinAge = Math.clamp(t.getInt("SpinAge"), 0, 31);
        d.pressure = vector(t, "Pressure"); d.spin = vector(t, "Spin");
        if (t.hasUUID("Parent")) d.parent = t.getUUID("Parent");
        d.sourceCenter = vector(t, "SourceCenter");
        // Without a saved child center the first block's center is used; a missing source center
        // reads as zero.
        d.childCenter = t.contains("ChildCenter") ? vector(t, "ChildCenter")
                : Vec3.atCenterOf(blocks.keySet().iterator().next());
        return d;
    }
    private static DebrisLifecycleManager load(CompoundTag tag, HolderLookup.Provider registries) {
        var m = new DebrisLifecycleManager();
        var list = tag.getList("Debris", Tag.TAG_COMPOUND);
        // Only the first 128 entries are read, matching the live cap; entries that fail to read
        // are skipped.
        for (int n = 0; n < Math.min(128, list.size()); n++) {
            var d = readLease(list.getCompound(n), registries);
            if (d != null) m.debris.put(d.id, d);
        }
        m.createdWreckage = Math.max(m.debris.size(), tag.getLong("CreatedWreckage"));
        return m;
    }
    /** Loads a manager from saved data. */
    public static DebrisLifecycleManager restore(CompoundTag tag, HolderLookup.Provider registries) {
        // Delegates to load, so the same caps and clamps apply.
        return load(tag, registries);
    }
}
