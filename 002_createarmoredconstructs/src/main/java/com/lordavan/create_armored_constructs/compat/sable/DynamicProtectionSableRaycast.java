/*
 * Extends a player's block raycast into physics sub-levels by checking whether some sub-level
 * holds a projected-raycast hit at least as close to the ray start as the ordinary world hit. For
 * each sub-level, the ray is moved into that sub-level's local space and passed to
 * DynamicProtectionProjectedRaycast.findCloser. Any result is moved back to world space to compare
 * squared distances against the best found so far. The method returns null when nothing closer
 * exists or when the clip isn't an outline or collider clip made by a player.
 */
package com.lordavan.create_armored_constructs.compat.sable;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionProjectedRaycast;
import com.lordavan.create_armored_constructs.mixin.ClipContextAccessor;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.LevelPoseProviderExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.EntityCollisionContext;

import org.jetbrains.annotations.Nullable;

public final class DynamicProtectionSableRaycast {
    private DynamicProtectionSableRaycast() {
    }

    @Nullable
    public static BlockHitResult findCloser(Level level, ClipContext worldContext, BlockHitResult ordinaryHit) {
        ClipContextAccessor access = (ClipContextAccessor) worldContext;
        // Only block-shape clip modes qualify; any other ClipContext.Block mode returns null at
        // once.
        if (access.arcon$getBlock() != ClipContext.Block.OUTLINE && access.arcon$getBlock() != ClipContext.Block.COLLIDER) {
            return null;
        }
        if (!(access.arcon$getCollisionContext() instanceof EntityCollisionContext collision) || !(collision.getEntity() instanceof Player)) {
            return null;
        }

        Vec3 worldFrom = worldContext.getFrom();
        Vec3 worldTo = worldContext.getTo();
        if (!SableRaySegment.traversable(worldFrom, worldTo, 256)) return null;
        // When getContaining finds a sub-level for the hit block, the hit location is in that
        // sub-level's coordinates, so it is posed into world space before any distance comparison.
        SubLevel ordinarySubLevel = ordinaryHit.getType() == HitResult.Type.BLOCK
                ? Sable.HELPER.getContaining(level, ordinaryHit.getBlockPos())
                : null;
        Vec3 ordinaryWorldLocation = ordinarySubLevel == null
                ? ordinaryHit.getLocation()
                : JOMLConversion.toMojang(pose(level, ordinarySubLevel)
                        .transformPosition(JOMLConversion.toJOML(ordinaryHit.getLocation())));
        // Starting bound: the squared length of the whole ray on a miss, otherwise the squared
        // distance to the ordinary hit. Farther candidates are rejected.
        double bestDistance = ordinaryHit.getType() == HitResult.Type.MISS
                ? worldFrom.distanceToSqr(worldTo)
                : worldFrom.distanceToSqr(ordinaryWorldLocation);
        BlockHitResult bestHit = null;
        Set<SubLevel> checked = new HashSet<>();

        // The sub-level holding the ordinary hit is searched first, with that hit as its local
        // limit. It is then added to checked so the loop below skips it.
        if (ordinarySubLevel != null) {
            bestHit = findInSubLevel(level, worldContext, ordinaryHit, ordinarySubLevel, bestDistance);
            if (bestHit != null) {
                Vec3 worldHit = JOMLConversion.toMojang(pose(level, ordinarySubLevel)
                        .transformPosition(JOMLConversion.toJOML(bestHit.getLocation())));
                bestDistance = worldFrom.distanceToSqr(worldHit);
            }
            checked.add(ordinarySubLevel);
        }

        // The segment's bounding box, grown by 2, gathers nearby sub-levels. A candidate replaces
        // the best when it is within 1e-8 of the best distance, so among near-equal hits the later
        // one wins.
        for (SubLevel subLevel : Sable.HELPER.getAllIntersecting(level, new BoundingBox3d(worldFrom, worldTo).expand(2.0))) {
            if (!checked.add(subLevel)) continue;
            BlockHitResult candidate = findInSubLevel(level, worldContext, null, subLevel, bestDistance);
            if (candidate == null) continue;
            Vec3 worldHit = JOMLConversion.toMojang(pose(level, subLevel)
                    .transformPosition(JOMLConversion.toJOML(candidate.getLocation())));
            double distance = worldFrom.distanceToSqr(worldHit);
            if (distance <= bestDistance + 1.0e-8) {
                bestDistance = distance;
                bestHit = candidate;
            }
        }
        return bestHit;
    }

    private static Pose3dc pose(Level level, SubLevel subLevel) {
        // Uses the level's pose provider when the level has one, otherwise the sub-level's logical
        // pose.
        return level instanceof LevelPoseProviderExtension provider
                ? provider.sable$getPose(subLevel)
                : subLevel.logicalPose();
    }

    @Nullable
    private static BlockHitResult findInSubLevel(
            Level level,
            ClipContext worldContext,
            @Nullable BlockHitResult ordinaryHit,
            SubLevel subLevel,
            double bestWorldDistance) {
        Pose3dc pose = pose(level, subLevel);
        Vec3 worldFrom = worldContext.getFrom();
        Vec3 worldTo = worldContext.getTo();
        // Both ends are inverse-transformed so the clip runs in the sub-level's own block
        // coordinates. The original block, fluid and collision modes are kept.
        Vec3 from = JOMLConversion.toMojang(pose.transformPositionInverse(JOMLConversion.toJOML(worldFrom)));
        Vec3 to = JOMLConversion.toMojang(pose.transformPositionInverse(JOMLConversion.toJOML(worldTo)));
        ClipContextAccessor access = (ClipContextAccessor) worldContext;
        ClipContext localContext = new ClipContext(
                from,
                to,
                access.arcon$getBlock(),
                access.arcon$getFluid(),
                access.arcon$getCollisionContext());
        // Without an ordinary hit in this sub-level, the limit is a miss at the local end point,
        // facing back toward the start, so any hit along the segment can qualify.
        BlockHitResult localLimit = ordinaryHit == null
                ? BlockHitResult.miss(to, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), BlockPos.containing(to))
                : ordinaryHit;
        BlockHitResult candidate = DynamicProtectionProjectedRaycast.findCloser(level, localContext, localLimit);
        if (candidate == null) return null;

        Vec3 worldHit = JOMLConversion.toMojang(pose.transformPosition(JOMLConversion.toJOML(candidate.getLocation())));
        // The local search knew only its local limit, so the result is checked again in world
        // space against the caller's best distance.
        return worldFrom.distanceToSqr(worldHit) <= bestWorldDistance + 1.0e-8 ? candidate : null;
    }
}
