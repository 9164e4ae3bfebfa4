/*
 * Tracks heat on the armour blocks of one contraption and advances it a little on each server tick
 * under shared work budgets. tick runs an incremental discovery pass over the contraption's block
 * map that records heat sources, creates records and queues unstable ones. It then continues a
 * scan around contraption and world sources, and on the entity's due tick it wakes armour near
 * external footprints. On that due tick it also pops queued positions whose time has come,
 * integrates them, passes heat to touching armour, and then reschedules or drops each one. The
 * next, last and active collections and store.records all share the same key, a packed
 * contraption-local BlockPos.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.ArrayDeque;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ContraptionThermalData {
    /**
     * Persistent thermal state: records keyed by packed local position, the set of source
     * positions, and the tag signature those sources were found with.
     */
    public final ChunkThermalStore store = new ChunkThermalStore();
    /**
     * Game time at which a key is next due. activate only queues a key that is absent here, and
     * the update loop removes a key here only after popping it, so each scheduled key sits in
     * active exactly once.
     */
    private final Long2LongOpenHashMap next = new Long2LongOpenHashMap();
    /**
     * Game time up to which a key's record has been integrated. It is written together with next
     * and removed together with it.
     */
    private final Long2LongOpenHashMap last = new Long2LongOpenHashMap();
    /**
     * Round-robin queue of scheduled keys. Keys that are not yet due, or have no budget, go back
     * to the tail.
     */
    private final ArrayDeque<Long> active = new ArrayDeque<>();
    private boolean initialized;
    /**
     * Live iterator over the contraption's block map for the running discovery pass, or null when
     * no pass is running.
     */
    private Iterator<StructureTemplate.StructureBlockInfo> discovery;
    /**
     * Identity of the map being iterated. It is compared by reference to spot a replaced block
     * map.
     */
    private Object discoveryBlocks;
    private int discoverySize;
    private int seedCursor;
    private long discoverySignature;
    /**
     * Time stamped on everything the pass activates, so those keys are already due when the update
     * loop reaches them.
     */
    private long discoveryStarted;
    /**
     * Snapshot of the record keys that existed when the pass began, so their unstable records are
     * re-queued as well.
     */
    private long[] seedRecords;
    /**
     * Round-robin cursors for wakeExternal. They carry over between ticks so the cells of large
     * footprints are covered across several calls.
     */
    private int externalSourceCursor;
    private int externalCellCursor;
    /**
     * Snapshots for the neighbour scan in discoverNeighbours. A null value means no scan is in
     * progress.
     */
    private long[] neighbourSources;
    private long[] worldSources;
    private int neighbourCell;
    private int worldCell;
    private long neighbourStarted;

    public void tick(AbstractContraptionEntity entity) {
        if (!(entity.level() instanceof ServerLevel level) || entity.getContraption() == null) return;
        long now = level.getGameTime();
        Contraption contraption = entity.getContraption();
        // Staggers entities across the 20-tick cycle. For example, with now=1005 and id=15 the sum
        // is 1020, so this entity is due; with id=16 it would be due at 1004 and 1024.
        boolean due = Math.floorMod(now + entity.getId(), 20) == 0;
        long signature = ThermalSourceTags.signature();
        // Restart discovery if the block map or the source tags changed underneath it
        if (discovery != null && (discoveryBlocks != contraption.getBlocks() || discoverySize != contraption.getBlocks().size() || discoverySignature != signature)) discovery = null;
        // A new pass only starts on a due tick with no pass running. It starts when nothing has
        // been discovered yet or the tag signature moved on. It clears sources and any neighbour
        // scan so they are rebuilt from the new source set.
        if ((!initialized || store.sourceSignature != signature) && discovery == null && due) {
                worldSources = null;
                neighbourSources = null;
                initialized = false;
                discoverySignature = signature;
                discoveryStarted = now;
                store.sources.clear();
                discoveryBlocks = contraption.getBlocks();
                discoverySize = contraption.getBlocks().size();
                discovery = contraption.getBlocks().values().iterator();
                // Copied to an array so the seeding loop can run while records are added to the
                // live map.
                seedRecords = store.records.keySet().toLongArray();
                seedCursor = 0;
        }
        if (discovery != null) {
                // One budget unit per seed key or per block, shared between both loops.
                int cells = ThermalWorkBudget.discovery(level, 256);
                while (cells > 0 && seedCursor < seedRecords.length) {
                        long key = seedRecords[seedCursor++];
                        ArmorThermalRecord record = store.records.get(key);
                        if (record != null && !record.stable()) activate(key, discoveryStarted);
                        cells--;
                }
                try {
                        while (cells-- > 0 && discovery.hasNext()) {
                                var info = discovery.next();
                                if (ArmorThermalSystem.power(info.state()) > 0) {
                                        store.sources.add(info.pos().asLong());
                                        for (Direction direction : Direction.values()) wake(contraption, info.pos().relative(direction), discoveryStarted);
                                }
                                // Discovery only creates records for armour with a nonzero SCALE
                                // value. Unscaled armour gets a record only through wake or
                                // contact exchange.
                                if (ArmorDamage.applies(info.state()) && info.state().getValue(ThermalHullArmorBlock.SCALE) > 0) store.records.putIfAbsent(info.pos().asLong(), ArmorDamage.fromState(info.state()));
                                ArmorThermalRecord record = store.records.get(info.pos().asLong());
                                if (record != null && !record.stable()) activate(info.pos().asLong(), discoveryStarted);
                        }
                        if (seedCursor >= seedRecords.length && !discovery.hasNext()) {
                                initialized = true;
                                store.sourceSignature = discoverySignature;
                                discovery = null;
                                discoveryBlocks = null;
                                seedRecords = null;
                        }
                } catch (ConcurrentModificationException changed) {
                        discovery = null;
                        discoveryBlocks = null;
                        seedRecords = null;
                        initialized = false;
                }
        }
        // The neighbour scan advances every tick, but discoverNeighbours only starts a new one on
        // a due tick.
        discoverNeighbours(entity, contraption, level, now, due);
        if (!due) return;
        wakeExternal(entity, contraption, level, now);
        // The cap is taken from the queue size before the loop, so keys appended during this pass
        // are not inspected again until the next due tick.
        int inspections = Math.min(active.size(), 256);
        int budget = 128;
        while (inspections-- > 0 && !active.isEmpty()) {
                long key = active.removeFirst();
                if (!next.containsKey(key)) continue;
                if (next.get(key) > now) {
                        active.addLast(key);
                        continue;
                }
                // Short-circuit order means ThermalWorkBudget.update is not consulted once the
                // local limit of 128 updates is used up. Keys without budget keep their schedule
                // and simply wait.
                if (budget-- <= 0 || !ThermalWorkBudget.update(level)) {
                        active.addLast(key);
                        continue;
                }
                BlockPos local = BlockPos.of(key);
                StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(local);
                // The block was removed or is no longer armour, so all of its state is dropped.
                if (info == null || !ArmorDamage.applies(info.state())) {
                        next.remove(key);
                        last.remove(key);
                        store.records.remove(key);
                        continue;
                }
                ArmorThermalRecord record = store.records.get(key);
                if (record == null) {
                        next.remove(key);
                        last.remove(key);
                        continue;
                }
                Vec3 center = entity.toGlobalVector(Vec3.atCenterOf(local), 1);
                // Heat input is the sum of three parts: the external source value at the block's
                // world position, the power of its six contraption neighbours, and world sources
                // close to its centre.
                double source = ExternalThermalSources.source(level, SableBridge.projectOutOfSubLevel(level, center));
                for (Direction d : Direction.values()) {
                        StructureTemplate.StructureBlockInfo neighbor = contraption.getBlocks().get(local.relative(d));
                        if (neighbor != null) source += ArmorThermalSystem.power(neighbor.state());
                }
                for (long sourceKey : ArmorThermalSystem.nearbySources(level, new AABB(center, center).inflate(1.5))) {
                        BlockPos sourcePos = BlockPos.of(sourceKey);
                        Vec3 sourceWorld = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(sourcePos));
                        // A squared distance of 2.3 keeps only world sources within about 1.52
                        // blocks of the centre.
                        if (sourceWorld.distanceToSqr(center) > 2.3) continue;
                        // getChunkNow returns null for unloaded chunks, so those sources are
                        // skipped rather than loaded.
                        if (level.getChunkSource().getChunkNow(sourcePos.getX() >> 4, sourcePos.getZ() >> 4) == null) continue;
                        source += ArmorThermalSystem.power(level.getBlockState(sourcePos));
                }
                BlockPos physical = BlockPos.containing(center);
                boolean wet = false, rain = false;
                // Water and rain are only read in a loaded chunk; otherwise the block counts as
                // dry.
                if (level.getChunkSource().getChunkNow(physical.getX() >> 4, physical.getZ() >> 4) != null) {
                        wet = level.getFluidState(physical).is(FluidTags.WATER);
                        rain = level.isRainingAt(physical.above());
                }
                // Integrate at most 200 ticks per step
                long integratedUntil = Math.min(now, last.get(key) + 200L);
                // dt is in seconds. For example, with last=1000 and now=1500, integratedUntil is
                // 1200 and dt is 10. The remaining 300 ticks are caught up on later steps.
                double dt = Math.max(0, integratedUntil - last.get(key)) / 20.0;
                var settings = ArconConfigs.server().armorThermal;
                // The coefficient is 0.08 when the block is in water, 0.03 in rain and 0.015
                // otherwise.
                ArmorThermalIntegrator.advance(record, dt, source, wet ? 0.08 : rain ? 0.03 : 0.015, wet || rain, settings.heatingSpeed.get(), settings.corrosionSpeed.get(), settings.lightlyScaledCorrosionMultiplier.get());
                // A neighbour that has no record only gets one when this block's heat is at least
                // 0.08. Any neighbour whose exchange returns a nonzero value is scheduled.
                if (record.heat > 0.02 && settings.contactConductivity.get() > 0) for (Direction d : Direction.values()) {
                        BlockPos adjacent = local.relative(d);
                        StructureTemplate.StructureBlockInfo neighborInfo = contraption.getBlocks().get(adjacent);
                        if (neighborInfo == null || !ArmorDamage.applies(neighborInfo.state())) continue;
                        ArmorThermalRecord neighbor = store.records.get(adjacent.asLong());
                        if (neighbor == null) {
                                if (record.heat < 0.08) continue;
                                neighbor = ArmorDamage.fromState(neighborInfo.state());
                                store.records.put(adjacent.asLong(), neighbor);
                        }
                        if (ArmorThermalIntegrator.exchange(record, neighbor, dt, settings.contactConductivity.get()) != 0) activate(adjacent.asLong(), now);
                }
                last.put(key, integratedUntil);
                // The state is only written back when the visual differs by reference, which
                // avoids a setBlock call on every step.
                BlockState visual = ThermalHullArmorBlock.visual(info.state(), record);
                if (visual != info.state()) entity.setBlock(local, new StructureTemplate.StructureBlockInfo(local, visual, info.nbt()));
                // Once a record is stable with no heat input it is unscheduled. It is only
                // forgotten if its scale is 0.
                if (record.stable() && source == 0) {
                        next.remove(key);
                        last.remove(key);
                        if (record.scale == 0) store.records.remove(key);
                        continue;
                }
                // The delay is 1 while catching up, 20 while hot, heated or with coolDwell under
                // 60, and 100 otherwise. This loop only runs on due ticks, so delays of 1 and 20
                // both mean the next due tick.
                next.put(key, now + (integratedUntil < now ? 1 : record.heat > 0 || source > 0 || record.coolDwell < 60 ? 20 : 100));
                active.addLast(key);
        }
    }

    /**
     * Wakes armour next to heat sources in two phases: the six faces of each contraption source,
     * then the 3x3x3 cube around each nearby world source. It spreads the cells across ticks by
     * budget.
     */
    private void discoverNeighbours(AbstractContraptionEntity entity, Contraption contraption, ServerLevel level, long now, boolean due) {
        if (neighbourSources == null && due) {
                neighbourSources = store.sources.toLongArray();
                worldSources = ArmorThermalSystem.nearbySources(level, entity.getBoundingBox().inflate(1.5)).toLongArray();
                worldCell = 0;
                neighbourCell = 0;
                neighbourStarted = now;
        }
        if (neighbourSources == null) return;
        // Six faces per contraption source, a 3x3x3 cube per world source
        int budget = ThermalWorkBudget.discovery(level, Math.min(256, neighbourSources.length * 6 - neighbourCell + worldSources.length * 27 - worldCell));
        while (budget > 0 && neighbourCell < neighbourSources.length * 6) {
                budget--;
                int cell = neighbourCell++;
                BlockPos source = BlockPos.of(neighbourSources[cell / 6]);
                StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(source);
                // The source block is checked again at scan time, because it may have been removed
                // since the snapshot was taken.
                if (info != null && ArmorThermalSystem.power(info.state()) > 0) wake(contraption, source.relative(Direction.values()[cell % 6]), neighbourStarted);
        }
        while (budget > 0 && worldCell < worldSources.length * 27) {
                budget--;
                int cell = worldCell++;
                BlockPos source = BlockPos.of(worldSources[cell / 27]);
                if (level.getChunkSource().getChunkNow(source.getX() >> 4, source.getZ() >> 4) == null) continue;
                if (ArmorThermalSystem.power(level.getBlockState(source)) <= 0) continue;
                Vec3 physical = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(source));
                // The world source is projected to physical space and then mapped into the
                // contraption's local grid.
                BlockPos local = BlockPos.containing(entity.toLocalVector(physical, 1));
                int offset = cell % 27;
                // Decodes cell%27 into offsets from -1 to 1. For example, 14 gives x 14%3-1=1, y
                // (14/3)%3-1=0 and z 14/9-1=0, so the offset is (1,0,0).
                wake(contraption, local.offset(offset % 3 - 1, (offset / 3) % 3 - 1, offset / 9 - 1), neighbourStarted);
        }
        // Clearing the snapshots lets the next due tick start a fresh scan.
        if (neighbourCell >= neighbourSources.length * 6 && worldCell >= worldSources.length * 27) {
                worldSources = null;
                neighbourSources = null;
        }
    }

    /**
     * Walks the cubes of cells around external source footprints that overlap the contraption, one
     * footprint at a time, round-robin across calls. It wakes armour where the external source
     * value is positive.
     */
    private void wakeExternal(AbstractContraptionEntity entity, Contraption contraption, ServerLevel level, long now) {
        var owner = SableBridge.getContainingSubLevel(entity);
        AABB bounds = entity.getBoundingBox();
        if (owner != null) {
                // Transform the box corners into world space and take their bounds
                double minX = Double.POSITIVE_INFINITY;
                double minY = minX;
                double minZ = minX;
                double maxX = Double.NEGATIVE_INFINITY;
                double maxY = maxX;
                double maxZ = maxX;
                for (double x : new double[]{bounds.minX, bounds.maxX}) for (double y : new double[]{bounds.minY, bounds.maxY}) for (double z : new double[]{bounds.minZ, bounds.maxZ}) {
                        Vec3 world = SableBridge.localToWorld(owner, new Vec3(x, y, z));
                        minX = Math.min(minX, world.x);
                        minY = Math.min(minY, world.y);
                        minZ = Math.min(minZ, world.z);
                        maxX = Math.max(maxX, world.x);
                        maxY = Math.max(maxY, world.y);
                        maxZ = Math.max(maxZ, world.z);
                }
                bounds = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        }
        var footprints = ExternalThermalSources.nearby(level, bounds);
        // With no footprints nearby the cursors reset, so the next footprint list is walked from
        // its start.
        if (footprints.isEmpty()) {
                externalCellCursor = 0;
                externalSourceCursor = 0;
                return;
        }
        int budget = ExternalThermalSources.claimWakeCells(level, 256);
        while (budget-- > 0) {
                // floorMod keeps the cursor in range if the footprint list shrank since the last
                // call.
                externalSourceCursor = Math.floorMod(externalSourceCursor, footprints.size());
                var footprint = footprints.get(externalSourceCursor);
                int r = (int) Math.ceil(footprint.radius()) + 1;
                // For a radius of 1.2, r is 3 and side is 7, so the footprint is done after 343
                // cells and the cursor moves on to the next one.
                int side = 2 * r + 1;
                if (externalCellCursor >= side * side * side) {
                        externalCellCursor = 0;
                        externalSourceCursor = (externalSourceCursor + 1) % footprints.size();
                }
                footprint = footprints.get(externalSourceCursor);
                r = (int) Math.ceil(footprint.radius()) + 1;
                side = 2 * r + 1;
                // Footprint centres are in world space. Inside a sub-level they are first taken
                // into that sub-level's frame, then into contraption-local space.
                Vec3 nativeCenter = owner == null ? footprint.center() : SableBridge.worldToLocal(owner, footprint.center());
                BlockPos center = BlockPos.containing(entity.toLocalVector(nativeCenter, 1));
                int cell = externalCellCursor++;
                BlockPos local = center.offset(cell % side - r, (cell / side) % side - r, cell / (side * side) - r);
                StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(local);
                if (info == null || !ArmorDamage.applies(info.state())) continue;
                if (ExternalThermalSources.source(level, SableBridge.projectOutOfSubLevel(level, entity.toGlobalVector(Vec3.atCenterOf(local), 1))) > 0) wake(contraption, local, now);
        }
    }

    /**
     * Does nothing for a key that is already scheduled, so repeated wakes neither duplicate queue
     * entries nor reset its integration time.
     */
    private void activate(long key, long now) {
        if (!next.containsKey(key)) {
                next.put(key, now);
                last.put(key, now);
                active.addLast(key);
        }
    }

    /**
     * Ignores positions that are not armour. Otherwise it ensures a record exists and schedules
     * it; a new record with scale 0 takes its pattern from the low bit of the packed key.
     */
    private void wake(Contraption contraption, BlockPos pos, long now) {
        StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(pos);
        if (info == null || !ArmorDamage.applies(info.state())) return;
        store.records.computeIfAbsent(pos.asLong(), key -> {
                ArmorThermalRecord record = ArmorDamage.fromState(info.state());
                if (record.scale == 0) record.pattern = (int) (key & 1L);
                return record;
        });
        activate(pos.asLong(), now);
    }
}
