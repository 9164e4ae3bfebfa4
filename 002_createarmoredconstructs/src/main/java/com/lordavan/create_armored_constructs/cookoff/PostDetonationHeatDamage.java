/*
 * After a cook-off detonation, finds the solid surfaces around the gas origin and heats them
 * during the post-burn phase. Capture searches in two stages. The first floods through
 * gas-passable space from the origin and interior vents, collecting armour, camo or flammable
 * blocks that border the gas. The second spreads across adjoining armour surfaces. Both stay
 * within one radius, node limit and sub-level. advance then visits a rotating slice of the
 * published surfaces on a schedule, and heat, charring and fire chance fall linearly as post-burn
 * age grows.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRecord;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalHullArmorBlock;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.structural.DebrisLifecycleManager;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class PostDetonationHeatDamage {
    private PostDetonationHeatDamage() {}

    /**
     * Holds resumable search state: step can be called many times with small budgets until done
     * turns true.
     */
    static final class Capture {
        final BlockPos origin;
        final UUID owner;
        final int radius, limit, maximum;
        final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        /**
         * seen guards the first flood and hullSeen the second; surfaces persists across both
         * stages and becomes the result.
         */
        final Set<BlockPos> seen = new HashSet<>(), surfaces = new HashSet<>(), hullSeen = new HashSet<>();
        /**
         * Stays null while the first stage runs and is filled from surfaces when that stage ends.
         */
        ArrayDeque<BlockPos> hull;
        boolean done;

        Capture(ServerLevel level, AmmoCookoffIncident incident) {
            var category = ArconConfigs.server().ammoCookoff;
            origin = incident.gasOrigin;
            radius = category.postDetonationBurnRadius.get();
            limit = category.postDetonationHeatNodeLimit.get();
            maximum = category.maximumHeatedSurfaces.get();
            // Sub-level id of the origin; a block is collected only if it has the same id, so
            // surfaces of other structures are left out.
            owner = SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, incident.gasOrigin));
            queue.add(incident.gasOrigin);
            queue.addAll(incident.vents.interior());
        }

        int step(ServerLevel level, int budget) {
            int used = 0;
            // Each position popped costs one unit of budget, even when it is then skipped.
            while (hull == null && !queue.isEmpty() && seen.size() < limit && used < budget) {
                used++;
                BlockPos p = queue.removeFirst();
                // Skips positions outside the radius, already visited, or in unloaded chunks.
                // seen.add both tests and marks in one call.
                if (p.distSqr(origin) > radius * radius || !seen.add(p) || !level.hasChunkAt(p)) continue;
                BlockState state = level.getBlockState(p);
                // A solid boundary block is never expanded. It becomes a surface if it shares the
                // origin's sub-level and is supported or flammable on any face.
                if (!VentPathfinder.gasPassable(level, p, state)) {
                    if (Objects.equals(owner, SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, p)))
                        && (supported(level, p, state) || Arrays.stream(Direction.values()).anyMatch(d -> state.getFlammability(level, p, d) > 0)))
                        surfaces.add(p);
                    continue;
                }
                for (Direction d : Direction.values()) {
                    BlockPos next = p.relative(d);
                    // The queue is capped at six times the node limit, so further neighbours are
                    // dropped instead of growing memory.
                    if (!seen.contains(next) && queue.size() < limit * 6) queue.addLast(next);
                }
            }
            // The first stage ends when its queue drains or the node limit is reached. Its
            // collections are then cleared, and the found surfaces seed the hull stage.
            if (hull == null && (queue.isEmpty() || seen.size() >= limit)) {
                hull = new ArrayDeque<>(surfaces);
                queue.clear();
                seen.clear();
            }
            // The second stage grows only into supported, fluid-free blocks of the same sub-level
            // within the radius, so flammable-only blocks are never added here.
            while (hull != null && !hull.isEmpty() && hullSeen.size() < limit
                    && surfaces.size() < maximum && used < budget) {
                used++;
                BlockPos p = hull.removeFirst();
                if (!hullSeen.add(p)) continue;
                for (Direction d : Direction.values()) {
                    BlockPos q = p.relative(d);
                    if (hullSeen.contains(q) || q.distSqr(origin) > radius * radius || !level.hasChunkAt(q)) continue;
                    BlockState state = level.getBlockState(q);
                    if (supported(level, q, state) && state.getFluidState().isEmpty()
                        && Objects.equals(owner, SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, q)))) {
                        // A newly added surface is queued so it is expanded in turn.
                        if (surfaces.add(q)) hull.addLast(q);
                        if (surfaces.size() >= maximum) break;
                    }
                }
            }
            // done becomes true only in the hull stage; if the budget runs out with work left, it
            // stays false.
            done = hull != null && (hull.isEmpty() || hullSeen.size() >= limit || surfaces.size() >= maximum);
            return used;
        }

        void publish(AmmoCookoffIncident incident) {
            // The first stage does not cap surfaces, so sorting by squared distance and trimming
            // to maximum keeps the nearest ones.
            incident.heatSurfaces = surfaces.stream()
                    .sorted(Comparator.comparingDouble(p -> p.distSqr(origin)))
                    .limit(maximum).toList();
        }
    }

    /**
     * Runs the whole search at once with an unlimited budget.
     */
    public static void capture(ServerLevel level, AmmoCookoffIncident incident) {
        Capture job = new Capture(level, incident);
        while (!job.done) job.step(level, Integer.MAX_VALUE);
        job.publish(incident);
    }

    /**
     * Drops any running job and marks the cache dirty; advanceCapture starts a new job once game
     * time reaches heatCaptureReady, which here is the current time.
     */
    public static void requestCapture(ServerLevel level, AmmoCookoffIncident incident) {
        incident.heatCapture = null;
        incident.heatCacheDirty = true;
        incident.heatCaptureReady = level.getGameTime();
    }

    static void advanceCapture(ServerLevel level, AmmoCookoffIncident incident) {
        // Capture work happens only during the post-burn phase.
        if (incident.phase != AmmoCookoffPhase.POST_BURN) return;
        if (incident.heatCacheDirty) {
            incident.heatCapture = null;
            if (level.getGameTime() < incident.heatCaptureReady) return;
            incident.heatCapture = new Capture(level, incident);
            incident.heatCacheDirty = false;
        }
        Capture job = incident.heatCapture;
        if (job == null) return;
        // If the gas origin or its owner has changed since the job began, the partial result is
        // discarded and a restart is requested.
        if (!job.origin.equals(incident.gasOrigin)
            || !Objects.equals(job.owner, incident.gasOwner)) {
            requestCapture(level, incident);
            return;
        }
        // Each call uses at most 2048 nodes, and never more than the server-wide heat budget left
        // this tick; the units actually spent are recorded.
        int budget = Math.min(2048, CookoffWorkBudget.heatAvailable(level));
        if (budget <= 0) return;
        CookoffWorkBudget.usedHeat(level, job.step(level, budget));
        if (job.done) {
            job.publish(incident);
            incident.heatCapture = null;
        }
    }

    private static boolean supported(ServerLevel level, BlockPos pos, BlockState state) {
        // A block is supported if armour damage applies to it or its block entity has camo slots.
        return ArmorDamage.applies(state) || !CamoArmorThermal.slots(level.getBlockEntity(pos)).isEmpty();
    }

    /**
     * Applies a linear falloff: a setting of 2.0 at age 30 of 120 ticks gives 2.0 × 0.75 = 1.5. A
     * negative setting, or an age past the end, gives 0.
     */
    public static double multiplier(AmmoCookoffIncident incident, double setting) {
        return Math.max(0.0, setting) * Math.clamp(1.0 - (double) incident.postBurnAge / Math.max(1, incident.postBurnTicks), 0.0, 1.0);
    }

    /**
     * Picks the age for the next exposure. A negative recorded value means nothing is scheduled,
     * so the current age is used. Otherwise due is min(current, recorded), or min(current, step)
     * when recorded is 0. With step 5 and recorded 20: at current 23 the gap is 3 < 5, so 23 is
     * returned; at current 30 the gap is 10, so 20 is returned and the schedule catches up.
     */
    static int exposureAge(int current, int recorded, int step) {
        if (recorded < 0) return current;
        int due = recorded > 0 ? Math.min(current, recorded) : Math.min(current, step);
        if (current - due < step) return current;
        return due;
    }

    /**
     * Rounds 20 up to a multiple of step: step 5 gives 20, step 6 gives 24, step 30 gives 30.
     */
    static int exposureInterval(int step) { return ((20 + step - 1) / step) * step; }

    /**
     * Done once no capture is pending or dirty and either nothing is left to heat or the schedule
     * has reached the end of the post-burn.
     */
    static boolean complete(AmmoCookoffIncident incident) {
        return !incident.heatCacheDirty && incident.heatCapture == null
            && (incident.heatSurfaces.isEmpty() || incident.nextHeatAge >= incident.postBurnTicks);
    }

    public static int advance(ServerLevel level, AmmoCookoffIncident incident, int budget) {
        var category = ArconConfigs.server().ammoCookoff;
        long now = level.getGameTime();
        // Returns the budget units used, which is zero when it is not yet time, outside the
        // post-burn phase, or with no budget.
        if (incident.phase != AmmoCookoffPhase.POST_BURN || now < incident.nextHeatTick || budget <= 0)
            return 0;
        if (incident.heatSurfaces.isEmpty()) return 0;
        // Visits at most 48 surfaces per call, fewer if the budget or the list is smaller.
        int count = Math.min(Math.min(48, budget), incident.heatSurfaces.size());
        int step = category.pressureSimulationInterval.get();
        // While draining, a scheduled age is raised to at least one step, and an unscheduled one
        // jumps to the end, which stops heating.
        int exposureAge = incident.heatDraining
                ? incident.nextHeatAge < 0 ? incident.postBurnTicks : Math.max(step, incident.nextHeatAge)
                : exposureAge(incident.postBurnAge, incident.nextHeatAge, step);
        // Marks the schedule as finished so complete can report true.
        if (exposureAge >= incident.postBurnTicks) {
            incident.nextHeatAge = incident.postBurnTicks;
            return 0;
        }
        double multiplier = Math.max(0.0, category.postDetonationHeatMultiplier.get())
                * Math.clamp(1.0 - (double) exposureAge / Math.max(1, incident.postBurnTicks), 0.0, 1.0);
        if (multiplier <= 0) return 0;
        // When mob griefing is respected and turned off, heating stops for good by moving the
        // schedule to the end.
        if (category.respectMobGriefing.get() && !level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            incident.nextHeatAge = incident.postBurnTicks;
            return 0;
        }
        // The next exposure is one interval later, and the wait is the age gap clamped to 1–20
        // ticks. At age 40 with interval 20, nextHeatAge becomes 60, and at postBurnAge 45 the
        // next tick is 15 ticks away.
        incident.nextHeatAge = exposureAge + exposureInterval(step);
        incident.nextHeatTick = now + Math.max(1, Math.min(20, incident.nextHeatAge - incident.postBurnAge));
        UUID owner = SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, incident.gasOrigin));
        incident.heatedBlocks = incident.charredSurfaces = 0;
        // Approximates how many passes it takes to cycle through all surfaces, capped at 8, so
        // each visit's dose makes up for rare visits. For example, 200 surfaces at 48 per pass
        // gives about 4.17.
        double seconds = Math.min(8.0, (double) incident.heatSurfaces.size() / count);
        for (int n = 0; n < count; n++) {
            // The cursor keeps rotating across calls so each pass reaches different surfaces;
            // floorMod keeps the index valid even if the cursor wraps negative.
            BlockPos p = incident.heatSurfaces.get(Math.floorMod(incident.heatCursor++, incident.heatSurfaces.size()));
            // Skips positions reserved as debris, positions in unloaded chunks, and blocks no
            // longer in the origin's sub-level.
            if (DebrisLifecycleManager.get(level).isReserved(p) || !level.hasChunkAt(p)
                    || !Objects.equals(owner, SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, p))))
                continue;
            BlockState state = level.getBlockState(p);
            // Air, fluid-holding and unbreakable blocks (those with a negative destroy speed) are
            // skipped.
            if (state.isAir() || !state.getFluidState().isEmpty() || state.getDestroySpeed(level, p) < 0) continue;
            double distance = Math.sqrt(p.distSqr(incident.gasOrigin));
            // ceiling is the charring intensity at this distance. It is zero when charring is
            // disabled, which also makes the dose zero.
            double ceiling = category.postDetonationCharring.get()
                    ? SurfaceCharring.intensity(distance, category.cookoffCharringRadius.get(), category.cookoffCharringIntensity.get(), category.cookoffCharringFalloff.get())
                    : 0.0;
            double localMultiplier = multiplier * incident.relief.multiplier(p);
            // For example, seconds 4, localMultiplier 0.5 and ceiling 0.8 give a dose of 0.06 × 4
            // × 0.5 × 0.8 = 0.096.
            double dose = 0.06 * seconds * localMultiplier * ceiling;
            // Dividing by the configured multiplier means the heat target is 0.3 at full
            // strength, whatever that setting is.
            double heat = 0.3 * localMultiplier / Math.max(1.0, category.postDetonationHeatMultiplier.get());
            if (ArmorDamage.applies(state)) {
                incident.heatedBlocks++;
                ArmorThermalRecord record = ArmorThermalSystem.snapshot(level, p, state);
                // Heat only ever rises.
                record.heat = ArmorThermalRecord.clamp(Math.max(record.heat, heat));
                // Scale grows by the dose but stays at or below the ceiling, and an existing
                // higher scale is never lowered.
                record.scale = ArmorThermalRecord.clamp(Math.max(record.scale, Math.min(ceiling, record.scale + dose)));
                BlockState next = ThermalHullArmorBlock.visual(state, record);
                // The block state is written only when the visual changes, and that write counts
                // as charring.
                if (next != state) {
                    level.setBlock(p, next, Block.UPDATE_CLIENTS);
                    incident.charredSurfaces++;
                }
                // The record is installed even when the visual did not change, so the raised heat
                // is still stored.
                ArmorThermalSystem.install(level, p, record);
                continue;
            }
            // Camo scorching that reports success counts as both heated and charred, and fire is
            // not tried.
            if (CamoArmorThermal.scorch(level, p, heat, dose, ceiling)) {
                incident.heatedBlocks++;
                incident.charredSurfaces++;
                continue;
            }
            if (!category.allowFireIgnition.get()) continue;
            // Only the first face with air next to it and flammability toward it is used; fire
            // lights there with chance min(0.65, 0.2 × localMultiplier) if the fire state can
            // survive.
            for (Direction face : Direction.values()) {
                BlockPos air = p.relative(face);
                if (level.hasChunkAt(air) && level.getBlockState(air).isAir() && state.getFlammability(level, p, face) > 0) {
                    incident.heatedBlocks++;
                    if (level.random.nextDouble() < Math.min(0.65, 0.20 * localMultiplier)) {
                        BlockState fire = BaseFireBlock.getState(level, air);
                        if (fire.canSurvive(level, air)) level.setBlock(air, fire, 3);
                    }
                    break;
                }
            }
        }
        // Reports count even when some surfaces were skipped, so skipped visits still use the
        // budget.
        return count;
    }
}
