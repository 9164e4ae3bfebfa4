/*
 * Chooses which blocks around a cookoff origin get torn loose as physical debris, then hands them
 * to DebrisClusterPlanner for grouping. solvePrepared builds its cells from a precomputed ordered
 * list or a spherical scan, and sorts them. Each cell then passes config gates, safe(), a
 * same-sub-level check and a per-face exposure test. Survivors are scored from distance, exposure,
 * line-of-sight visibility, material and role. Strong blasts may promote near misses up to a
 * minimum count. Almost every step draws on PlanningBudget, and running out cuts the work short
 * rather than failing it.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.CookoffTags;
import com.lordavan.create_armored_constructs.cookoff.VentPathfinder;
import com.lordavan.create_armored_constructs.cookoff.compat.OffroadWheelCompat;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;
import com.lordavan.create_armored_constructs.cookoff.compat.TracksCookoffCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;

public final class StructuralBlastSolver {
    private StructuralBlastSolver() {}

    /**
     * mass comes from SableDebrisCompat and exposure holds the 0.45–1.0 exposure factor, not the
     * face count; outward is the best-scoring exposed face, and it is never null because a
     * Candidate is only built once at least one face was counted.
     */
    public record Candidate(BlockPos pos, BlockState state, double mass, double exposure, double score, boolean mobility, Direction outward) {}
    /**
     * distance is the squared distance to the origin; state is null when the chunk was not loaded
     * at scan time, and such cells are skipped later.
     */
    public record ScanCell(BlockPos pos, BlockState state, boolean mobility, double distance) {}

    /**
     * The x, y, z tie-breaks make equal-distance cells sort the same way every run, so budget
     * cut-offs always drop the same blocks.
     */
    private static final Comparator<ScanCell> CELL_ORDER = Comparator
            .comparingInt((ScanCell cell) -> cell.mobility() ? 0 : 1)
            .thenComparingDouble(ScanCell::distance)
            .thenComparingInt(cell -> cell.pos().getX())
            .thenComparingInt(cell -> cell.pos().getY())
            .thenComparingInt(cell -> cell.pos().getZ());

    /** Deterministic ordering: mobility cells first, then by distance and position. */
    static void sortCells(List<ScanCell> cells) {
        cells.sort(CELL_ORDER);
    }

    /**
     * A null state (unloaded chunk) yields mobility false, so such cells sort after every mobility
     * cell.
     */
    static ScanCell cell(BlockPos pos, BlockState state, BlockPos origin) {
        return new ScanCell(pos, state,
                state != null && CookoffMobilityClassifier.isMobility(state), pos.distSqr(origin));
    }

    /**
     * Rejects unloaded, air, waterlogged or fluid, NEVER_DETACH or STRUCTURAL_CORE tagged,
     * unbreakable (negative destroy speed) and infinitely resistant blocks; running out of budget
     * also counts as unsafe, which the solver tallies as rejectedProtected.
     */
    public static boolean safe(ServerLevel level, BlockPos p, BlockState s) {
        if (!level.hasChunkAt(p) || s.isAir() || !s.getFluidState().isEmpty()
                || s.is(CookoffTags.NEVER_DETACH) || s.is(CookoffTags.STRUCTURAL_CORE)
                || s.getDestroySpeed(level, p) < 0 || !Float.isFinite(s.getBlock().getExplosionResistance())) return false;
        if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_ENTITY)) return false;
        BlockEntity be = level.getBlockEntity(p);
        // Checked before the container test, so supported wheel and track block entities pass even
        // if they also hold items.
        if (OffroadWheelCompat.supported(be) || TracksCookoffCompat.supported(be)) return true;
        if (be instanceof Container) return false;
        if (be != null) {
            // Any item handler, queried with no side and then on each of the six sides, rules the
            // block out; each side query spends budget first.
            if (level.getCapability(Capabilities.ItemHandler.BLOCK, p, null) != null) return false;
            for (Direction d : Direction.values()) {
                if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_ENTITY)) return false;
                if (level.getCapability(Capabilities.ItemHandler.BLOCK, p, d) != null) return false;
            }
        }
        return true;
    }

    public static DetachmentPlan solve(ServerLevel level, BlockPos origin, double rawStrength) {
        return solve(level, origin, rawStrength, Set.of());
    }

    public static DetachmentPlan solve(ServerLevel level, BlockPos origin, double rawStrength, Set<BlockPos> impactInterior) {
        return solve(level, origin, rawStrength, impactInterior, Set.of());
    }

    public static DetachmentPlan solve(ServerLevel level, BlockPos origin, double rawStrength,
                                       Set<BlockPos> impactInterior, Set<BlockPos> fragmentInterior) {
        return solvePrepared(level, origin, rawStrength, impactInterior, fragmentInterior, null);
    }

    /**
     * A null ordered list makes solvePrepared run its own spherical scan of the configured radius.
     */
    public static DetachmentPlan solvePrepared(ServerLevel level, BlockPos origin, double rawStrength,
                                               Set<BlockPos> impactInterior, Set<BlockPos> fragmentInterior,
                                               List<ScanCell> ordered) {
        return solvePrepared(level, origin, rawStrength, impactInterior, fragmentInterior, ordered, PressureReliefResult.NONE);
    }

    public static DetachmentPlan solvePrepared(ServerLevel level, BlockPos origin, double rawStrength,
                                               Set<BlockPos> impactInterior, Set<BlockPos> fragmentInterior,
                                               List<ScanCell> ordered, PressureReliefResult relief) {
        ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
        // Any disabled feature, a missing Sable integration or a non-positive strength yields the
        // shared EMPTY plan before any world access.
        if (!c.structuralDamage.get() || !c.persistentPhysicalDebris.get()
                || !SableBridge.LOADED || rawStrength <= 0) return DetachmentPlan.EMPTY;
        int radius = c.structuralRadius.get();
        // A null sub-level means the origin is in ordinary world terrain; then generic untagged
        // blocks are never detached and terrain clearance is not required for exits.
        Object sourceSubLevel = SableBridge.getContainingSubLevel(level, origin);
        UUID sourceIdentity = SableBridge.stableSubLevelId(sourceSubLevel);
        if (sourceSubLevel != null && !SableDebrisCompat.live(sourceSubLevel)) return DetachmentPlan.EMPTY;
        // These bounds let clearExit stop once a ray leaves the source sub-level's box.
        AABB sourceBounds = SableDebrisCompat.nativeBounds(sourceSubLevel);
        ArrayList<ScanCell> positions = new ArrayList<>();
        if (ordered != null) {
            for (ScanCell book : ordered) {
                if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) break;
                // A cell keeps its cached record only if the live state is the identical instance;
                // otherwise it is rebuilt so mobility and state reflect the current world.
                BlockState state = level.hasChunkAt(book.pos()) ? level.getBlockState(book.pos()) : null;
                positions.add(state == book.state() ? book : cell(book.pos(), state, origin));
            }
        } else {
        for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++) {
            // Keeps offsets inside the sphere; with radius 2, (2,0,0) passes (4 ≤ 4) but (1,1,2)
            // is dropped (6 > 4).
            if (x*x+y*y+z*z > radius*radius) continue;
            BlockPos p = origin.offset(x, y, z);
            BlockState state = level.hasChunkAt(p) ? level.getBlockState(p) : null;
            positions.add(cell(p, state, origin));
        }
        }
        sortCells(positions);
        LinkedHashMap<BlockPos, Candidate> accepted = new LinkedHashMap<>();
        ArrayList<Candidate> rejected = new ArrayList<>();
        // Caches gas passability per position for every clearExit call in this solve, so rays from
        // neighbouring panels reuse earlier lookups.
        HashMap<BlockPos, Boolean> exitority = new HashMap<>();
        int visited = 0;
        int acceptedCount = 0;
        int solidCount = 0;
        int taggedCount = 0;
        int genericCount = 0;
        int rejectedStrength = 0;
        int rejectedExposure = 0;
        int rejectedProtected = 0;
        int rejectedCategory = 0;
        int criticalPromoted = 0;
        for (ScanCell book : positions) {
            if (!PlanningBudget.candidateAllowance()) break;
            // visited caps processed cells at 4096, and acceptedCount counts every exposed
            // candidate that gets scored, including ones that later fail the score threshold.
            if (!PlanningBudget.allow(PlanningBudget.Work.CANDIDATE) || ++visited > 4096
                    || acceptedCount >= c.maximumStructuralCandidates.get()) break;
            BlockPos p = book.pos();
            BlockState s = book.state();
            // Fragment-interior positions are skipped without being counted as solids.
            if (fragmentInterior.contains(p) || s == null || s.isAir()) continue;
            solidCount++;
            boolean mobiliry = book.mobility();
            boolean armor = s.is(CookoffTags.ARMOR);
            boolean explicit = mobiliry || armor || s.is(CookoffTags.DETACHABLE);
            if (explicit) taggedCount++;
            if (!safe(level, p, s)) { rejectedProtected++; continue; }
            if (!PlanningBudget.allow(PlanningBudget.Work.PHYSICAL_BODY)) break;
            // Only blocks in the same sub-level as the origin qualify; two null identities compare
            // equal, so world-terrain origins only take world-terrain blocks.
            if (!Objects.equals(sourceIdentity, SableBridge.stableSubLevelId(
                    SableBridge.getContainingSubLevel(level, p)))) continue;
            if (!explicit && (!c.genericSurfaceDetachment.get() || sourceSubLevel == null)) {
                rejectedCategory++; continue;
            }
            // Every non-mobility block, generic surface blocks included, falls under the
            // armor-panel switch.
            if ((mobiliry && !c.detachMobilityComponents.get())
                    || (!mobiliry && !c.detachArmorPanels.get())) { rejectedCategory++; continue; }
            // Counts faces whose neighbour is loaded, gas-passable and outside the impact
            // interior; non-mobility blocks also need a clear exit and, inside a sub-level, clear
            // terrain, while for mobility blocks those tests only bias the face choice.
            int exposure = 0;
            Direction normal = null;
            double bestNormal = -Double.MAX_VALUE;
            Vec3 radial = Vec3.atCenterOf(p).subtract(Vec3.atCenterOf(origin)).normalize();
            for (Direction d : Direction.values()) {
                if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) break;
                BlockPos n = p.relative(d);
                if (impactInterior.contains(n) || !level.hasChunkAt(n) || !VentPathfinder.gasPassable(level, n, level.getBlockState(n))
                        || (!mobiliry && !clearExit(level, p, d, radius, impactInterior, exitority, sourceBounds))
                        || (!mobiliry && sourceSubLevel != null && !clearTerrain(level, p, d))
                ) continue;
                exposure++;
                // Dot product in [-1, 1] between the face normal and the origin-to-block
                // direction, so faces pointing away from the blast win by default.
                double oriented = radial.dot(Vec3.atLowerCornerOf(d.getNormal()));
                if (mobiliry) {
                    // Prefer faces that do not point down in world space and have a clear exit path
                    Vec3 worldPanel = Vec3.atCenterOf(p);
                    // Projecting into world space judges "down" in the world frame even when the
                    // sub-level is rotated.
                    Vec3 center = SableBridge.projectOutOfSubLevel(level, worldPanel);
                    Vec3 outward = SableBridge.projectOutOfSubLevel(level,
                                    worldPanel.add(Vec3.atLowerCornerOf(d.getNormal()))).subtract(center).normalize();
                    // The −4 penalty outweighs the largest possible bonus: a face along the blast
                    // with dot 1 that points down scores 1 − 4 + 1.5 + 0.5 = −1, losing to a
                    // sideways face with dot 0 that has both bonuses (2.0).
                    if (outward.y < -0.5D) oriented -= 4.0D;
                    if (clearExit(level, p, d, radius, impactInterior, exitority, sourceBounds)) oriented += 1.5D;
                    if (clearTerrain(level, p, d)) oriented += 0.5D;
                }
                if (oriented > bestNormal) {
                    bestNormal = oriented;
                    normal = d;
                }
            }
            if (exposure == 0) { rejectedExposure++; continue; }
            acceptedCount++;
            if (!explicit) genericCount++;
            // One exposed face gives 0.45 + 0.55/6 ≈ 0.542; all six give 1.0.
            double exposureFactor = 0.45D + 0.55D * exposure / 6.0D;
            double distance = Math.sqrt(p.distSqr(origin));
            // Linear falloff reaching zero at radius + 1; with radius 4, a block 2 away gets 1 −
            // 2/5 = 0.6.
            double distanceFactor = Math.max(0, 1 - distance / (radius + 1));
            double visibilityFactor = visibility(level, origin, p);
            boolean openable = s.getBlock() instanceof BlowoutPanelBlock;
            boolean fragile = openable || s.is(CookoffTags.FRAGILE) || s.is(CookoffTags.OPENABLE);
            // Blowout panels use 2 plus their layer count in place of the block's explosion
            // resistance.
            double blastResistance = Math.sqrt(Math.max(0, openable
                    ? 2 + s.getValue(BlowoutPanelBlock.LAYERS) : s.getBlock().getExplosionResistance()));
            double hardness = Math.sqrt(Math.max(0, s.getDestroySpeed(level, p)));
            // material stays within 1–1.8; resistance 9 and hardness 4 give 1 + 3·0.04 + 2·0.025 =
            // 1.17.
            double material = 1 + Math.min(.8, blastResistance * .04D + hardness * .025D);
            // Checked in order, so a HIGH_ATTACHMENT block is 12 even when fragile; a larger role
            // divides the score down.
            double role = s.is(CookoffTags.HIGH_ATTACHMENT) ? 12 : fragile ? .6 : mobiliry ? 1.25 : armor ? 1 : 1.2;
            role *= material;
            double multiplier = mobiliry ? c.mobilityDetachmentMultiplier.get() : c.armorDetachmentMultiplier.get();
            double structuralMultiplier = relief.structureMultiplier(p);
            // Example: strength 3, distance factor 0.6, one face (0.542), visibility 1, multiplier
            // 1, and role 1.2·1.17 = 1.404 give ≈ 0.695, just above the 0.65 acceptance line.
            double score = rawStrength * distanceFactor * exposureFactor * visibilityFactor * multiplier
                    / role * structuralMultiplier;
            if (!PlanningBudget.allow(PlanningBudget.Work.PHYSICAL_BODY)) break;
            Candidate candidate = new Candidate(p, s, SableDebrisCompat.mass(level, p), exposureFactor, score, mobiliry, normal);
            // The LinkedHashMap keeps accepted blocks in the sorted scan order for the cluster
            // planner.
            if (score >= .65) accepted.put(p, candidate);
            else {
                rejectedStrength++;
                // Near misses become promotion candidates only when no relief multiplier applied,
                // the score is at least 0.12 and the role is below 2.6. That role limit always
                // excludes HIGH_ATTACHMENT blocks, since their role is at least 12. They also need
                // two or more exposed faces, fragility or mobility.
                if (structuralMultiplier == 1 && score >= .12D && role < 2.6
                        && (exposure >= 2 || fragile || mobiliry)) rejected.add(candidate);
            }
        }
        if (rawStrength >= 2.5D && accepted.size() < c.minimumCriticalDetachCount.get()) {
            // Reversing the boolean comparison puts mobility candidates first, then the highest
            // scores.
            rejected.sort(Comparator.comparing(Candidate::mobility).reversed()
                    .thenComparing(Comparator.comparingDouble(Candidate::score).reversed()));
            for (Candidate candidate : rejected) {
                if (accepted.size() >= c.minimumCriticalDetachCount.get()) break;
                accepted.put(candidate.pos(), candidate);
                criticalPromoted++;
            }
        }
        // Only the cluster planner's clusters and oversizedComponents count are reused; every
        // other diagnostic comes from this solve, where accepted.size() includes promoted blocks.
        DetachmentPlan plan = DebrisClusterPlanner.plan(level, sourceIdentity, origin, accepted, visited, acceptedCount);
        DetachmentPlan.Diagnostics clusterDiagnostics = plan.diagnostics();
        DetachmentPlan.Diagnostics diagnostics = new DetachmentPlan.Diagnostics(true,
                sourceSubLevel != null, solidCount, taggedCount, genericCount,
                accepted.size(), rejectedStrength, rejectedExposure, rejectedProtected, rejectedCategory,
                criticalPromoted, clusterDiagnostics.oversizedComponents());
        DetachmentPlan result = new DetachmentPlan(plan.clusters(), visited, acceptedCount, diagnostics);
        if (c.structuralDebug.get()) CreateArmoredConstructs.LOGGER.info(
                "[cookoff] structural origin={} sourceSublevel={} radius={} visited={} solids={} tagged={} genericSurface={} candidates={} accepted={} rejectedStrength={} rejectedExposure={} protected={} category={} promoted={} clusters={} oversizedComponents={}",
                origin, sourceSubLevel != null, radius, visited, solidCount, taggedCount, genericCount,
                acceptedCount, accepted.size(), rejectedStrength, rejectedExposure, rejectedProtected,
                rejectedCategory, criticalPromoted, result.clusters().size(), diagnostics.oversizedComponents());
        return result;
    }
    /**
     * Samples the origin-to-target segment twice per block of length, skipping both end blocks and
     * repeats. Each distinct non-gas-passable block counts once, and the result is 1/(1 + 0.35k):
     * two blockers give ≈ 0.588. An unloaded chunk or exhausted budget returns 0, which zeroes the
     * score.
     */
    private static double visibility(ServerLevel level, BlockPos origin, BlockPos target) {
        Vec3 start = Vec3.atCenterOf(origin);
        Vec3 delta = Vec3.atCenterOf(target).subtract(start);
        int steps = (int) Math.ceil(delta.length() * 2);
        int blockingSteps = 0;
        HashSet<BlockPos> visitedPositions = new HashSet<>();
        for (int i = 1; i < steps; i++) {
            if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) return 0;
            BlockPos p = BlockPos.containing(start.add(delta.scale(i / (double) steps)));
            if (p.equals(origin) || p.equals(target) || !visitedPositions.add(p)) continue;
            if (!level.hasChunkAt(p)) return 0D;
            if (!VentPathfinder.gasPassable(level, p, level.getBlockState(p))) blockingSteps++;
        }
        return 1D / (1D + .35D * blockingSteps);
    }

    /**
     * Samples at 0.6, 1.1 and 1.6 blocks along the face normal in world space from the projected
     * panel centre; any collision shape, unloaded chunk or spent budget reports blocked.
     */
    private static boolean clearTerrain(ServerLevel level, BlockPos panel, Direction normal) {
        Vec3 worldPanel = Vec3.atCenterOf(panel);
        Vec3 center = SableBridge.projectOutOfSubLevel(level, worldPanel);
        Vec3 world = SableBridge.projectOutOfSubLevel(level,
                worldPanel.add(Vec3.atLowerCornerOf(normal.getNormal()))).subtract(center).normalize();
        for (double distance = .6D; distance <= 1.6D; distance += .5D) {
            if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) return false;
            BlockPos p = BlockPos.containing(center.add(world.scale(distance)));
            if (!level.hasChunkAt(p)) return false;
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return false;
        }
        return true;
    }

    /**
     * Walks up to sourceRadius + 1 blocks along the normal. Leaving the source bounds counts as a
     * clear exit. Entering the impact interior, hitting a non-passable, unloaded or out-of-world
     * block, or a cache already holding 4096 entries counts as blocked. With null bounds the full
     * distance must be passable.
     */
    private static boolean clearExit(ServerLevel level, BlockPos panel, Direction normal,
                                     int sourceRadius, Set<BlockPos> interior,
                                     Map<BlockPos, Boolean> ventCache, AABB sourceBounds) {
        for (int distance = 1; distance <= sourceRadius + 1; distance++) {
            if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) return false;
            BlockPos p = panel.relative(normal, distance);
            // Checked before the interior test, so a position outside the sub-level's box ends the
            // walk as clear.
            if (sourceBounds != null && !sourceBounds.contains(Vec3.atCenterOf(p))) return true;
            if (interior.contains(p)) return false;
            Boolean cached = ventCache.get(p);
            if (cached == null) {
                if (ventCache.size() >= 4096) return false;
                cached = level.isInWorldBounds(p) && level.hasChunkAt(p)
                        && VentPathfinder.gasPassable(level, p, level.getBlockState(p));
                ventCache.put(p.immutable(), cached);
            }
            if (!cached) return false;
        }
        return true;
    }
}
