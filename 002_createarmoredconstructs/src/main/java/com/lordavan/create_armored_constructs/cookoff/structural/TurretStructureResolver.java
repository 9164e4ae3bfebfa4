/*
 * Scans a cube around a struck position for upward-facing turret mount or connection blocks on the
 * same sub-level, then flood-fills upward from the nearest mounts to find a bounded block group
 * that holds a turret core and touches the hull only through a narrow neck. A successful group
 * becomes a DetachmentPlan.Cluster with summed mass, block centroid and a vertical launch speed
 * that shrinks with mass. Every step draws on the shared PlanningBudget and on a per-request node
 * budget, and any limit that is hit yields a Result with a null cluster and a reason string.
 * report logs each outcome when structural debug is on, and existingTurret separately checks
 * whether an already separate body qualifies as a turret.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.CookoffTags;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;

import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Finds a bounded connected component above a turret mount that contains a turret core and touches the
 * hull through a narrow neck, and plans it as a separately launched cluster.
 */
public final class TurretStructureResolver {
    private TurretStructureResolver() {
    }

    /** Orders mounts by distance to the origin, then by Z, Y and X, so the order is deterministic. */
    static void sortMounts(List<BlockPos> mounts, BlockPos origin) {
        // Sorts in place; for equal distances such as (1,0,0) and (0,0,1), both at distSqr 1 from
        // the origin, the lower Z wins, so (1,0,0) comes first.
        mounts.sort(java.util.Comparator
                .comparingDouble((BlockPos p) -> p.distSqr(origin))
                .thenComparingInt(net.minecraft.core.Vec3i::getZ)
                .thenComparingInt(net.minecraft.core.Vec3i::getY)
                .thenComparingInt(net.minecraft.core.Vec3i::getX));
    }

    /**
     * A null cluster means failure, and reason then says which check stopped the search;
     * hullContacts counts non-air faces at or below mount level that touch the group.
     */
    public record Result(DetachmentPlan.Cluster cluster, String reason, int hullContacts) {
        /**
         * Failures report an empty position set, so the debug log in report can size either kind
         * of result.
         */
        public Set<BlockPos> positions() { return cluster == null ? Set.of() : cluster.blocks().keySet(); }
    }

    public static double probability(double strength, double multiplier) {
        // Linear ramp that is zero at strength 4 or below; with multiplier 1, strength 6 gives 0.5
        // and strength 8 or more gives 1.
        return Math.clamp((strength - 4.0) / 4.0 * multiplier, 0.0, 1.0);
    }

    /** Uses a reference mass of 16. */
    public static double launchSpeed(double strength, double mass, double exponent, double multiplier, double cap) {
        return launchSpeed(strength, mass, 16.0, exponent, multiplier, cap);
    }

    public static double launchSpeed(double strength, double mass, double reference, double exponent, double multiplier, double cap) {
        // Masses at or below the reference never raise the speed because the ratio is floored at
        // 1, and the reference is floored at 0.1 to avoid dividing by zero. For example, strength
        // 10, multiplier 1, mass 32, reference 16 and exponent 1 give 9 / 2 = 4.5 before clamping
        // to the cap.
        return Math.clamp((2.0 + strength * 0.7) * multiplier / Math.pow(Math.max(1.0, mass / Math.max(0.1, reference)), exponent), 0.0, cap);
    }

    public static Result resolve(ServerLevel level, BlockPos origin, double strength, long seed) {
        // Full cube scan around the origin with no pressure relief.
        return resolvePrepared(level, origin, strength, seed, null);
    }

    public static Result resolvePrepared(ServerLevel level, BlockPos origin, double strength, long seed,
        List<BlockPos> prepared) {
        return resolvePrepared(level, origin, strength, seed, prepared, PressureReliefResult.NONE);
    }

    /** Pressure relief scales the strength used for each mount's detachment chance and launch speed. */
    public static Result resolvePrepared(ServerLevel level, BlockPos origin, double strength, long seed,
        List<BlockPos> prepared, PressureReliefResult relief) {
        ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
        if (c.structuralDebug.get()) CreateArmoredConstructs.LOGGER.info(
            "[cookoff] turret resolver started origin={} strength={} seed={}", origin, strength, seed);
        Object parent = SableBridge.getContainingSubLevel(level, origin);
        UUID id = SableBridge.stableSubLevelId(parent);
        // Bails out before any scanning when detachment is disabled or the containing body is not
        // live.
        if (!c.enableTurretDetachment.get() || !SableDebrisCompat.live(parent)) {
            return report(new Result(null, "unsupported contraption", 0));
        }
        // This roll uses the unrelieved strength. Each mount at 120 rebuilds the same seeded
        // Random, so it compares the same first draw against its relieved probability.
        if (new Random(seed ^ 0x7a77e7L).nextDouble() >= probability(
                strength, c.turretDetachmentChanceMultiplier.get())) {
            return report(new Result(null, "low detachment score", 0));
        }
        // For example, a structural radius of 5 gives 9 and a 19³ = 6859 cube, while the cap of 12
        // gives 25³ = 15625, the visit limit below.
        int radius = Math.min(12, c.structuralRadius.get() + 4);
        int visited = 0;
        List<BlockPos> mounts = new ArrayList<>();
        // A prepared list replaces the cube, so a caller can supply candidate positions found
        // earlier.
        Iterable<BlockPos> scan = prepared == null ? BlockPos.betweenClosed(
                origin.offset(-radius, -radius, -radius), origin.offset(radius, radius, radius)) : prepared;
        for (BlockPos cursor : scan) {
            // Stops scanning once any budget category refuses or the visit cap is passed; mounts
            // already found are still tried.
            if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)
                    || !PlanningBudget.allow(PlanningBudget.Work.PHYSICAL_BODY)
                    || !PlanningBudget.allow(PlanningBudget.Work.BLOCK_ENTITY)
                    || ++visited > 15625) break;
            // betweenClosed reuses one mutable cursor, so the position must be copied before it is
            // stored in mounts.
            BlockPos pos = cursor.immutable();
            if (!level.hasChunkAt(pos)) continue;
            BlockState state = level.getBlockState(pos);
            // A mount must be tagged, sit on the same sub-level as the origin, face up if it has a
            // facing, and not be excluded; with the simulated mod loaded, a swivel bearing that
            // carries a different sub-level is rejected.
            if ((state.is(CookoffTags.TURRET_MOUNT) || state.is(CookoffTags.TURRET_CONNECTION))
                    && Objects.equals(id, SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, pos)))
                    && (!state.hasProperty(BlockStateProperties.FACING) || state.getValue(BlockStateProperties.FACING) == Direction.UP)
                    && !state.is(CookoffTags.TURRET_EXCLUDED)
                    && !(ModList.get().isLoaded("simulated")
                        && level.getBlockEntity(pos) instanceof SwivelBearingBlockEntity bearing
                        && bearing.getSubLevelID() != null && !id.equals(bearing.getSubLevelID()))) mounts.add(pos);
        }
        sortMounts(mounts, origin);
        // Returned when no mount exists, otherwise replaced by the failure of the last mount
        // tried.
        Result failure = new Result(null, "turret not found / no valid separation boundary", 0);
        // Node budget shared by all mount searches in this request.
        int[] componentBudget = {4096};
        // Only the eight nearest mounts are tried.
        for (BlockPos mount : mounts.stream().limit(8).toList()) {
            if (componentBudget[0] <= 0) break;
            // Scale the strength by the pressure relief at this mount.
            double localStrength = strength * relief.structureMultiplier(mount);
            if (new Random(seed ^ 0x7a77e7L).nextDouble() >= probability(
                    localStrength, c.turretDetachmentChanceMultiplier.get())) {
                continue;
            }
            Result result = component(level, mount, id, c.maximumTurretBlocks.get(), radius,
                    localStrength, origin, componentBudget);
            // The first mount that yields a cluster wins, and later mounts are not examined.
            if (result.cluster != null) return report(result);
            failure = result;
        }
        return report(failure);
    }

    /**
     * Breadth-first flood fill over non-air blocks strictly above the mount's height; neighbours
     * at or below that height are never entered and are only counted as hull contacts.
     */
    private static Result component(ServerLevel level, BlockPos mount, UUID owner, int limit, int radius,
                                    double strength, BlockPos struck, int[] budget) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(mount.above());
        Set<BlockPos> seen = new HashSet<>();
        // Insertion order keeps blocks in discovery order, starting just above the mount.
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        boolean core = false;
        int contacts = 0;
        int visits = 0;
        while (!queue.isEmpty()) {
            if (!PlanningBudget.allow(PlanningBudget.Work.GRAPH_NODE)
                    || !PlanningBudget.allow(PlanningBudget.Work.PHYSICAL_BODY)
                    || !PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) {
                return new Result(null, "shared preparation budget", contacts);
            }
            // Counts every dequeue, including repeats skipped below, against both this mount's cap
            // and the shared request budget.
            if (++visits > 4096 || --budget[0] < 0) {
                return new Result(null, "component search limit", contacts);
            }
            BlockPos p = queue.remove();
            // A position can be queued twice before it is first dequeued, so repeats are dropped
            // here.
            if (!seen.add(p) || !level.hasChunkAt(p)) continue;
            BlockState s = level.getBlockState(p);
            // Air is not expanded, so the group is exactly the connected non-air blocks above the
            // mount.
            if (s.isAir() || p.getY() <= mount.getY()) continue;
            // Reaching past the box fails the whole search rather than trimming it, so a turret
            // fused to a larger structure is rejected.
            if (Math.abs(p.getX() - mount.getX()) > radius
                    || Math.abs(p.getZ() - mount.getZ()) > radius
                    || p.getY() - mount.getY() > radius) {
                return new Result(null, "group crosses bounded separation region", contacts);
            }
            // Unbreakable blocks (negative destroy speed), fluids, excluded blocks and mobility
            // blocks all block detachment.
            if (s.is(CookoffTags.TURRET_EXCLUDED) || s.is(CookoffTags.MOBILITY) || s.getDestroySpeed(level, p) < 0.0F
                    || !s.getFluidState().isEmpty()) {
                return new Result(null, "protected structure within turret group", contacts);
            }
            if (!Objects.equals(owner, SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, p)))) {
                return new Result(null, "group crosses native body", contacts);
            }
            blocks.put(p, s);
            core |= s.is(CookoffTags.TURRET_CORE);
            if (blocks.size() > limit) return new Result(null, "oversized turret group", contacts);
            for (Direction d : Direction.values()) {
                if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) {
                    return new Result(null, "shared preparation budget", contacts);
                }
                BlockPos q = p.relative(d);
                // Each face counts on its own: a one-block neck resting on the mount adds one
                // contact from the mount below it.
                if (q.getY() <= mount.getY()) {
                    // An unloaded neighbour leaves the neck size unknown, so the search fails.
                    if (!level.hasChunkAt(q)) return new Result(null, "unloaded boundary", contacts);
                    if (!level.getBlockState(q).isAir()) contacts++;
                } else if (!seen.contains(q)) queue.add(q);
            }
        }
        if (blocks.size() > ArconConfigs.server().ammoCookoff.maximumDetachedBlocks.get()) {
            return new Result(null, "shared blast block budget", contacts);
        }
        // Needs a core, at least two blocks and a narrow neck of 1 to 64 hull contacts.
        if (!(core && blocks.size() >= 2 && contacts >= 1 && contacts <= 64)) {
            return new Result(null, "no turret core or valid narrow neck", contacts);
        }
        if (ArconConfigs.server().ammoCookoff.structuralDebug.get()) {
            CreateArmoredConstructs.LOGGER.info("[cookoff] turret CBC/core={} mount={} blocks={} hullContacts={} boundary=true parent={}",
                    core, mount, blocks.size(), contacts, owner);
        }
        // The struck block is dropped only after validation, so it still counts toward the core
        // and size checks but is not launched.
        blocks.remove(struck);
        if (blocks.size() < 2) return new Result(null, "turret consumed by storage destruction", contacts);
        // Summed block by block so the shared budget can stop a large group partway.
        double mass = 0.0;
        for (BlockPos p : blocks.keySet()) {
            if (!PlanningBudget.allow(PlanningBudget.Work.PHYSICAL_BODY)) {
                return new Result(null, "shared preparation budget", contacts);
            }
            mass += SableDebrisCompat.mass(level, p);
        }
        if (!SableDebrisCompat.usableMass(mass)) return new Result(null, "invalid turret mass", contacts);
        ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
        // Groups heavier than the reference mass launch only when heavy displacement is enabled.
        if (mass > c.turretReferenceMass.get() && !c.enableHeavySublevelDisplacement.get())
            return new Result(null, "heavy displacement disabled", contacts);
        // Mean of block centres; blocks at (0,1,0) and (0,2,0) give (0.5, 2.0, 0.5).
        Vec3 center = blocks.keySet().stream().map(Vec3::atCenterOf).reduce(Vec3.ZERO, Vec3::add).scale(1.0 / blocks.size());
        double speed = launchSpeed(strength, mass, c.turretReferenceMass.get(),
                c.turretMassScaling.get(), c.turretLaunchImpulseMultiplier.get(), c.turretMaximumLaunchVelocity.get());
        // The block map is copied immutably, and the velocity is purely vertical.
        return new Result(new DetachmentPlan.Cluster(owner, Map.copyOf(blocks), center,
                new Vec3(0.0, speed, 0.0), new Vec3(0.12, 0.0, 0.08), mass, 1.0, false, true), "bounded core + mount + narrow neck", contacts);
    }

    /**
     * True when every non-air block in the body's bounds belongs to the body, is neither excluded nor mobility,
     * stays within the turret block limit, and at least one of them is a turret core.
     */
    public static boolean existingTurret(ServerLevel level, Object body) {
        AABB bounds = SableDebrisCompat.nativeBounds(body);
        // Missing bounds or a volume above 4096 blocks is rejected before any block is read.
        if (bounds == null || bounds.getXsize() * bounds.getYsize() * bounds.getZsize() > 4096.0) return false;
        UUID id = SableBridge.stableSubLevelId(body);
        int count = 0;
        boolean core = false;
        // Max corners are pulled in by 0.001 so a face lying on a block boundary, such as maxX
        // 5.0, ends at block 4 rather than 5.
        for (BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(bounds.minX, bounds.minY, bounds.minZ),
                BlockPos.containing(bounds.maxX - 0.001, bounds.maxY - 0.001, bounds.maxZ - 0.001))) {
            // An unloaded position leaves the body unverified, so the check fails.
            if (!level.hasChunkAt(pos)) return false;
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            if (!Objects.equals(id, SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, pos)))
                    || state.is(CookoffTags.TURRET_EXCLUDED) || state.is(CookoffTags.MOBILITY)) return false;
            count++;
            if (count > ArconConfigs.server().ammoCookoff.maximumTurretBlocks.get()) return false;
            core |= state.is(CookoffTags.TURRET_CORE);
        }
        // count > 0 is implied whenever core is true, since core is only set after a block is
        // counted.
        return core && count > 0;
    }

    /**
     * Returns its argument unchanged, so every exit can be wrapped without altering the result.
     */
    private static Result report(Result r) {
        if (ArconConfigs.server().ammoCookoff.structuralDebug.get()) {
            CreateArmoredConstructs.LOGGER.info("[cookoff] turret group={} blocks={} boundaryContacts={} reason={} hullImpulse=0",
                    r.cluster != null, r.positions().size(), r.hullContacts, r.reason);
        }
        return r;
    }
}
