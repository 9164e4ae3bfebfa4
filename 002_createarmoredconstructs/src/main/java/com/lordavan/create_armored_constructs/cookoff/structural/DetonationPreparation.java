/*
 * Builds the data a detonation at a fixed origin needs, a slice at a time under a caller-given
 * work budget. advance walks a cube around the origin shell by shell, keeping non-air cells inside
 * a sphere of structuralRadius and turret mount or connection positions, and it also drives a
 * blowout compartment analysis whose cost is capped per game tick. changed queues rechecks for
 * blocks altered later, and mounts(level) and cells(level) merge those rechecks into the scanned
 * results. complete reports when both the scan and the relief analysis have caught up.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.CookoffTags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Incrementally prepares a detonation blast model within a per-call work budget. */
public final class DetonationPreparation {
    private final BlockPos origin;
    private final UUID owner;
    private final int radius, structuralRadius, side;
    private final List<BlockPos> mounts = new ArrayList<>();
    /**
     * Keyed by position in scan order, and holds only non-air blocks within structuralRadius of
     * the origin.
     */
    private final Map<BlockPos, StructuralBlastSolver.ScanCell> cells = new LinkedHashMap<>();
    /**
     * Every reported change inside the cube is kept for the life of this object, and the getters
     * recheck all of them on each call.
     */
    private final Set<BlockPos> changedMounts = new LinkedHashSet<>();
    /**
     * Next OutwardCubeCursor index to visit; the scan is finished when it reaches side cubed.
     */
    private int cursor;
    private final BlowoutCompartmentAnalysis blowout;
    /**
     * Set by the scan or by a queued change that finds a panel, and never reset to false.
     */
    private boolean hasPanel;
    /**
     * Starts at Long.MIN_VALUE so the first allowance call always resets the counter.
     */
    private long analysisTick = Long.MIN_VALUE;
    private int analysisUsed;

    /** Analysis operations this preparation may still spend in the current game tick; the count resets
     *  whenever the game time changes. */
    public int analysisAllowance(ServerLevel level) {
        // Example: with a limit of 1000 and 300 used this tick, 700 is returned, and the next tick
        // starts again at 1000.
        if (analysisTick != level.getGameTime()) { analysisTick = level.getGameTime(); analysisUsed = 0; }
        return Math.max(0, ArconConfigs.server().ammoCookoff.blowoutPanels.maxAnalysisOpsPerTick.get() - analysisUsed);
    }
    /**
     * Calls analysisAllowance first so usage in a new tick starts from zero rather than adding to
     * the previous tick's count.
     */
    public void usedAnalysis(ServerLevel level, int used) { analysisAllowance(level); analysisUsed += used; }
    /**
     * Wall-clock time spent in blowout.advance, summed over all calls.
     */
    public long analysisNanos;
    /**
     * Changed positions inside the cube still waiting to be checked for a newly placed panel;
     * advance drains them.
     */
    private final Set<BlockPos> panelChanges = new LinkedHashSet<>();

    public DetonationPreparation(BlockPos origin, UUID owner, int structuralRadius) { this(origin, owner, structuralRadius, List.of(origin)); }
    public DetonationPreparation(BlockPos origin, UUID owner, int structuralRadius,
                                 List<BlockPos> members) {
        this.origin = origin.immutable();
        this.owner = owner;
        this.structuralRadius = structuralRadius;
        // Example: structuralRadius 5 gives radius 9, side 19 and 6859 positions; structuralRadius
        // 10 is capped at radius 12, side 25.
        radius = Math.min(12, structuralRadius + 4);
        side = radius * 2 + 1;
        blowout = new BlowoutCompartmentAnalysis(origin, owner, members);
    }
    public boolean matches(BlockPos point, UUID body, int structuralRadius) {
        return origin.equals(point) && Objects.equals(owner, body) && this.structuralRadius == structuralRadius;
    }
    public boolean complete() {
        var config = ArconConfigs.server().ammoCookoff.blowoutPanels;
        // The scan must have visited every cube position; unless relief is disabled, pending panel
        // changes must be empty and, when a panel exists or exterior openings count, the blowout
        // analysis must be done.
        return cursor == side * side * side
                && (!config.enabled.get() || !config.reliefEnabled.get()
                || (panelChanges.isEmpty() && (!hasPanel && !config.countExteriorOpenings.get() || blowout.complete())));
    }
    public String reliefStatus() {
        return hasPanel ? blowout.status : "no-panel";
    }

    public PressureReliefResult relief(ServerLevel level, double strength) {
        // Skip the vent evaluation unless a blowout panel exists or exterior opening counting is enabled.
        return !hasPanel && !ArconConfigs.server().ammoCookoff.blowoutPanels.countExteriorOpenings.get()
                ? PressureReliefResult.NONE : blowout.evaluate(level, strength);
    }

    /**
     * Returns the units spent, in this order: queued panel changes (at most 32 per call), then the
     * blowout model, then the cube scan with whatever budget remains.
     */
    public int advance(ServerLevel level, int budget) {
        var config = ArconConfigs.server().ammoCookoff.blowoutPanels;
        int used = 0;
        if (config.enabled.get() && config.reliefEnabled.get()) {
            for (Iterator<BlockPos> it = panelChanges.iterator();
                 it.hasNext() && used < Math.min(32, budget);) {
                BlockPos position = it.next(); it.remove(); used++;
                if (level.hasChunkAt(position) && level.getBlockState(position).getBlock() instanceof BlowoutPanelBlock)
                    hasPanel = true;
            }
            if (hasPanel || config.countExteriorOpenings.get()) {
                // Example: a limit of 1000 reserves 256, so with a full allowance the model may
                // take at most 744 this tick; a limit of 300 reserves 150.
                int reservedFloodAllowance = Math.min(256, config.maxAnalysisOpsPerTick.get() / 2);
                long start = System.nanoTime();
                int modelBudget = Math.min(budget - used, Math.max(0, analysisAllowance(level) - reservedFloodAllowance));
                int localUsed = blowout.advance(level, modelBudget);
                analysisNanos += System.nanoTime() - start;
                usedAnalysis(level, localUsed); used += localUsed;
            }
        }
        while (used < budget && cursor < side * side * side) {
            int index = cursor++; used++;
            BlockPos p = OutwardCubeCursor.position(origin, index);
            // A position in an unloaded chunk still uses up its index but adds nothing, and the
            // scan does not return to it unless changed reports it.
            BlockState state = level.hasChunkAt(p) ? level.getBlockState(p) : null;
            if (state != null && state.getBlock() instanceof BlowoutPanelBlock) hasPanel = true;
            // Squared distance limits cells to a sphere, while mounts are taken from the whole
            // cube.
            if (state != null && !state.isAir() && p.distSqr(origin) <= structuralRadius * structuralRadius)
                cells.put(p, StructuralBlastSolver.cell(p, state, origin));
            if (state != null && (state.is(CookoffTags.TURRET_MOUNT) || state.is(CookoffTags.TURRET_CONNECTION)))
                mounts.add(p);
        }
        return used;
    }
    public List<BlockPos> mounts() { return mounts; }
    public void changed(BlockPos p) {
        blowout.changed(p);
        // The blowout analysis sees every change, but only positions inside the scanned cube are
        // queued here.
        if (Math.abs(p.getX() - origin.getX()) <= radius &&
                Math.abs(p.getY() - origin.getY()) <= radius &&
                Math.abs(p.getZ() - origin.getZ()) <= radius) {
            changedMounts.add(p.immutable()); panelChanges.add(p.immutable());
        }
    }
    public List<BlockPos> mounts(ServerLevel level) {
        // The LinkedHashSet keeps scan order and stops a rechecked position that was already
        // scanned from appearing twice.
        LinkedHashSet<BlockPos> result = new LinkedHashSet<>(mounts);
        for (BlockPos p : changedMounts) {
            if (!level.hasChunkAt(p)) continue;
            // Each recheck costs one BLOCK_SCAN unit in the active PlanningBudget scope; once one
            // is refused, the rest are skipped and the list can be partial.
            if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) break;
            BlockState s = level.getBlockState(p);
            if (s.is(CookoffTags.TURRET_MOUNT) || s.is(CookoffTags.TURRET_CONNECTION)) result.add(p);
        }
        return new ArrayList<>(result);
    }
    public List<StructuralBlastSolver.ScanCell> cells(ServerLevel level) {
        LinkedHashMap<BlockPos, StructuralBlastSolver.ScanCell> result = new LinkedHashMap<>(cells);
        for (BlockPos p : changedMounts) {
            // Scanned cells are kept as they are; only changed positions that have no cell yet and
            // lie inside the sphere are added.
            if (result.containsKey(p) || !(p.distSqr(origin) <= structuralRadius * structuralRadius)) continue;
            if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) break;
            BlockState s = level.hasChunkAt(p) ? level.getBlockState(p) : null;
            if (s != null && !s.isAir()) result.put(p, StructuralBlastSolver.cell(p, s, origin));
        }
        return new ArrayList<>(result.values());
    }
}
