/*
 * Breaks swivel bearings near a cookoff so that existing turret bodies come loose, then lifts each
 * released turret over several ticks. detonate checks that Sable is present, the yield is positive
 * and detachment is enabled. The Adapter then searches for bearings in the origin's body, in
 * sub-levels within 12 blocks and in the world, rolls a chance per bearing and destroys the
 * qualifying bearing blocks. Each release queues a Pulse in the per-level map, which tick drains
 * on later game ticks; unload drops a level's queue. Searches are capped at 8192 block entities,
 * 64 regions and eight releases per blast.
 */
package com.lordavan.create_armored_constructs.cookoff.compat;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.VehicleExplosionAudioEvents;
import com.lordavan.create_armored_constructs.cookoff.structural.DebrisPressurePulse;
import com.lordavan.create_armored_constructs.cookoff.structural.PressureReliefResult;
import com.lordavan.create_armored_constructs.cookoff.structural.TurretStructureResolver;
import com.lordavan.create_armored_constructs.network.CookoffDebrisPayload;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Detaches turrets near a cookoff by breaking their Simulated swivel bearings.
 * Bearings are searched around the origin in the source body, nearby bodies and
 * the world; a child turret is released only when the resolver identifies it as
 * an existing turret.
 */
public final class CookoffBearingBlast {
    private CookoffBearingBlast() {}
    /**
     * body is the released sub-level id, ready is the first game tick the pulse may fire, age
     * counts the impulses already applied, and speed is the full launch speed that each impulse
     * scales.
     */
    private record Pulse(UUID body, long ready, int age, double speed) {}
    /**
     * Weak keys let a level with no other references be collected even if unload is never called.
     */
    private static final Map<ServerLevel, List<Pulse>> pulses = new WeakHashMap<>();

    /**
     * The overloads fill in no pressure relief and an impulse multiplier of 1. Each one rechecks
     * the guards, so any entry point may be called directly.
     */
    public static void detonate(ServerLevel level, BlockPos origin, double yield, UUID incident) {
        if (SableBridge.LOADED && !(yield <= 0)
                && ArconConfigs.server().ammoCookoff.enableTurretDetachment.get())
            detonate(level, origin, yield, incident, PressureReliefResult.NONE);
    }

    public static void detonate(ServerLevel level, BlockPos origin, double yield, UUID incident,
                                PressureReliefResult relief) {
        if (SableBridge.LOADED && !(yield <= 0)
                && ArconConfigs.server().ammoCookoff.enableTurretDetachment.get())
            detonate(level, origin, yield, incident, relief, 1.0);
    }

    public static void detonate(ServerLevel level, BlockPos origin, double yield, UUID incident,
                                PressureReliefResult relief, double impulseMultiplier) {
        // The Adapter class and its Sable types are reached only after SableBridge.LOADED passes,
        // so they are not loaded without Sable.
        if (SableBridge.LOADED && !(yield <= 0)
                && ArconConfigs.server().ammoCookoff.enableTurretDetachment.get())
            Adapter.detonate(level, origin, yield, incident, relief, impulseMultiplier);
    }

    public static void unload(ServerLevel level) {
        pulses.remove(level);
    }

    /**
     * Runs once per server tick for a level. A pulse waits until its ready tick, keeping its age
     * unchanged. It then applies an upward impulse of speed times
     * DebrisPressurePulse.fraction(age, 6) on each tick for ages 0 to 5, six impulses in all. A
     * body that is gone, or a pulse while cookoff is disabled, still ages out.
     */
    public static void tick(ServerLevel level) {
        List<Pulse> queue = pulses.get(level);
        if (queue == null) return;
        ArrayList<Pulse> next = new ArrayList<>();
        for (Pulse p : queue) {
            if (level.getGameTime() < p.ready) {
                next.add(p);
                continue;
            }
            Object body = SableBridge.findSubLevel(level, p.body);
            if (SableDebrisCompat.live(body) && ArconConfigs.server().ammoCookoff.enabled.get()) {
                SableDebrisCompat.pressureImpulse(level, body, new Vec3(0,
                        p.speed * DebrisPressurePulse.fraction(p.age, 6), 0));
            }
            if (p.age < 5) next.add(new Pulse(p.body, p.ready, p.age + 1, p.speed));
        }
        // The queue list is replaced rather than edited in place. The map entry is removed when
        // empty, so an idle level costs one lookup.
        if (next.isEmpty()) pulses.remove(level);
        else pulses.put(level, next);
    }

    /** Only used when Sable is loaded. */
    private static final class Adapter {
        /**
         * Collects bearings within 12 blocks of middle from the chunks that overlap the 24-block
         * square around it. For a middle x of 20, the chunk x range is 8 >> 4 = 0 to 32 >> 4 = 2.
         * inspected is a one-element counter shared across every region of one blast; once it
         * passes 8192, the search returns what it has found so far.
         */
        private static List<BlockEntity> nearbyBearings(ServerLevel level, Object region, BlockPos middle, int[] inspected) {
            ArrayList<BlockEntity> result = new ArrayList<>();
            if (region instanceof ServerSubLevel body) {
                // For a sub-level, only its loaded plot chunks are read. In the world, getChunkNow
                // returns null for chunks that are not loaded, so the scan never loads a chunk.
                for (PlotChunkHolder holder : body.getPlot().getLoadedChunks()) {
                    ChunkPos p = holder.getPos();
                    if (p.x < ((middle.getX() - 12) >> 4) || p.x > ((middle.getX() + 12) >> 4)
                            || p.z < ((middle.getZ() - 12) >> 4) || p.z > ((middle.getZ() + 12) >> 4))
                        continue; // avoid scanning an entire plot
                    LevelChunk chunk = holder.getChunk();
                    if (chunk == null) continue;
                    for (BlockEntity entity : chunk.getBlockEntities().values()) {
                        if (++inspected[0] > 8192) return result;
                        if (isBearing(entity) && entity.getBlockPos().distSqr(middle) <= 12 * 12)
                            result.add(entity);
                    }
                }
            } else for (int x = (middle.getX() - 12) >> 4; x <= (middle.getX() + 12) >> 4; x++)
                for (int z = (middle.getZ() - 12) >> 4; z <= (middle.getZ() + 12) >> 4; z++) {
                    LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                    if (chunk == null) continue;
                    for (BlockEntity entity : chunk.getBlockEntities().values()) {
                        if (++inspected[0] > 8192) return result;
                        if (isBearing(entity) && entity.getBlockPos().distSqr(middle) <= 12 * 12)
                            result.add(entity);
                    }
                }
            return result;
        }

        private static boolean isBearing(BlockEntity entity) {
            return entity instanceof SwivelBearingBlockEntity;
        }
        static double bodyMass(Object body) {
            return ((ServerSubLevel) body).getMassTracker().getMass();
        }

        static void detonate(ServerLevel level, BlockPos origin, double yield, UUID incident,
                             PressureReliefResult relief, double impulseMultiplier) {
            // Regions start with the origin's own body (null for the world), then add other bodies
            // whose bounds meet a 24-block cube around the world-space center, up to 64 regions
            // before the world entry.
            Object source = SableBridge.getContainingSubLevel(level, origin);
            UUID sourceId = SableBridge.stableSubLevelId(source);
            Vec3 center = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(origin));
            ArrayList<Object> regions = new ArrayList<>();
            regions.add(source);
            for (SubLevel body : Sable.HELPER.getAllIntersecting(level,
                    new dev.ryanhcode.sable.companion.math.BoundingBox3d(
                            center.add(-12, -12, -12), center.add(12, 12, 12)))) {
                if (body != source && regions.size() < 64) regions.add(body);
            }
            // Also search the world itself when the origin lies inside a sub-level.
            if (source != null) regions.add(null);

            HashSet<UUID> released = new HashSet<>();
            int[] inspected = {0};
            for (Object region : regions) {
                // Each region is searched in its own coordinates. A region whose bounds, grown by
                // 12 blocks, do not contain the projected center is skipped.
                Vec3 local = region == null ? center : SableBridge.worldToLocal(region, center);
                AABB bounds = SableDebrisCompat.nativeBounds(region);
                if (bounds != null && !bounds.inflate(12).contains(local)) continue;
                BlockPos middle = BlockPos.containing(local);
                for (BlockEntity entity : nearbyBearings(level, region, middle, inspected)) {
                    // Ends the whole blast once eight distinct turrets have been released.
                    if (released.size() >= 8) return;
                    BlockPos pos = entity.getBlockPos();
                    // Yield is scaled by the relief at the bearing's world position, which changes
                    // both the release chance and the launch speed there.
                    double localYield = yield * relief.worldStructureMultiplier(level,
                            SableBridge.localToWorld(region, Vec3.atCenterOf(pos)));
                    SwivelBearingBlockEntity bearing = entity instanceof SwivelBearingBlockEntity b ? b : null;

                    UUID child = bearing != null ? bearing.getSubLevelID() : null;
                    if (child == null) continue;
                    boolean alreadyReleased = released.contains(child);
                    // A bearing whose child is the very region it sits in is skipped.
                    if (Objects.equals(child, SableBridge.stableSubLevelId(region))) continue;
                    ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
                    // Seeding with the incident and the bearing position gives the same roll for
                    // the same bearing within one incident. A child already released in this blast
                    // skips the roll.
                    Random random = new Random(incident.getLeastSignificantBits() ^ pos.asLong());
                    if (!alreadyReleased && random.nextDouble() >= TurretStructureResolver.probability(
                            localYield, c.turretDetachmentChanceMultiplier.get())) continue;
                    // Outside the source region, a bearing is used only if its child is the body
                    // containing the origin.
                    if (!Objects.equals(child, sourceId) && region != source) continue;
                    Object body = SableBridge.findSubLevel(level, child);
                    // The child must be live and have usable mass. It must weigh no more than the
                    // reference mass unless heavy displacement is enabled, and it must be
                    // recognised as an existing turret. The bearing block must also be breakable,
                    // meaning its destroy speed is not negative.
                    if (!SableDebrisCompat.live(body) || !SableDebrisCompat.usableMass(bodyMass(body))
                            || (bodyMass(body) > c.turretReferenceMass.get()
                            && !c.enableHeavySublevelDisplacement.get())
                            || !TurretStructureResolver.existingTurret(level, body)
                            || level.getBlockState(pos).getDestroySpeed(level, pos) < 0) continue;
                    BlockPos plate = bearing != null ? bearing.getPlatePos() : BlockPos.containing(
                            SableDebrisCompat.nativeBounds(body).getCenter());
                    // The bearing is destroyed with drops. If that fails, nothing is recorded for
                    // this child.
                    if (!level.destroyBlock(pos, true)) continue;
                    released.add(child);
                    // Audio, the pulse and debris fire only on a child's first release in this
                    // blast. A second bearing of the same child is still destroyed.
                    if (!alreadyReleased) VehicleExplosionAudioEvents.detached(level, child,
                            SableBridge.localToWorld(body, Vec3.atCenterOf(plate)), true);
                    // The detached turret body is kept as it is and only marked as wreckage.
                    SableDebrisCompat.markExistingWreckage(level, child);

                    if (c.structuralDebug.get())
                        CreateArmoredConstructs.LOGGER.info("[cookoff] existing turret child={} support={} parent={} bodyValid=true mass={} constraintReleased=true hullImpulse=0",
                                child, pos, SableBridge.stableSubLevelId(region), bodyMass(body));
                    // The pulse starts two ticks later. Its launch speed comes from the local
                    // yield, the body mass and the config scaling, times impulseMultiplier. At
                    // most 64 pulses wait per level.
                    List<Pulse> queue = pulses.computeIfAbsent(level, k -> new ArrayList<>());
                    if (!alreadyReleased && queue.size() < 64)
                        queue.add(new Pulse(child, level.getGameTime() + 2, 0,
                                TurretStructureResolver.launchSpeed(localYield, bodyMass(body),
                                        c.turretReferenceMass.get(), c.turretMassScaling.get(),
                                        c.turretLaunchImpulseMultiplier.get(),
                                        c.turretMaximumLaunchVelocity.get()) * impulseMultiplier));
                    // The debris packet is centered one block above the plate and sent around the
                    // blast center with a fresh random seed.
                    if (!alreadyReleased && plate != null) CookoffDebrisPayload.send(level,
                            new CookoffDebrisPayload(incident, child,
                                    Vec3.atCenterOf(plate).add(0, 1, 0),
                                    level.random.nextLong(), 100), center);
                }
                // The inspection cap also ends the region loop once it is exceeded.
                if (inspected[0] > 8192) return;
            }
        }
    }
}
