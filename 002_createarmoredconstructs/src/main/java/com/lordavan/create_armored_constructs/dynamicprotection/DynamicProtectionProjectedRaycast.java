/*
 * Finds protection platforms that a player's ray meets outside their own cell. A platform's shape
 * can leave its cell: the attachment offset slides it up to a block along its facing, and profile
 * sections add height and overhang. An ordinary BlockGetter.clip only clips the shapes of the cells
 * the ray passes through, so it misses such a platform, or reports the block behind it. findCloser
 * walks the same cells up to the ordinary hit, clips the shape of every platform in and around
 * them, and returns the nearest hit that lies before the ordinary one. It never calls clip itself,
 * because DynamicProtectionBlockGetterMixin runs this at the end of every clip.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.mixin.ClipContextAccessor;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.EntityCollisionContext;

import org.jetbrains.annotations.Nullable;

public final class DynamicProtectionProjectedRaycast {
    /**
     * Squared length limit of the searched segment. Player reach is far shorter; the limit only
     * bounds the walk for unusually long clips.
     */
    private static final double MAX_DISTANCE_SQR = 256.0D * 256.0D;
    /**
     * A candidate must beat the ordinary hit by more than this, so the ordinary hit on the same
     * platform face is kept rather than replaced by an equal copy.
     */
    private static final double EPSILON = 1.0E-7D;

    private DynamicProtectionProjectedRaycast() {
    }

    /**
     * Only outline and collider clips made by players are searched, the clips that pick the block
     * a player looks at or clicks; projectiles resolve platform hits on their own. ordinaryHit may
     * be a miss, in which case the whole segment is searched. Returns null when nothing closer is
     * found.
     */
    @Nullable
    public static BlockHitResult findCloser(BlockGetter level, ClipContext context, BlockHitResult ordinaryHit) {
        ClipContextAccessor access = (ClipContextAccessor) context;
        if (access.arcon$getBlock() != ClipContext.Block.OUTLINE && access.arcon$getBlock() != ClipContext.Block.COLLIDER) {
            return null;
        }
        if (!(access.arcon$getCollisionContext() instanceof EntityCollisionContext collision)
                || !(collision.getEntity() instanceof Player)) {
            return null;
        }

        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 limit = ordinaryHit.getType() == HitResult.Type.MISS ? to : ordinaryHit.getLocation();
        double limitDistance = from.distanceToSqr(limit);
        if (!Double.isFinite(limitDistance) || limitDistance > MAX_DISTANCE_SQR) {
            return null;
        }

        Search search = new Search(level, context, from, to, limitDistance);
        // The tester always returns null, so the walk visits every cell up to the limit.
        BlockGetter.traverseBlocks(from, limit, search, Search::visit, ignored -> null);
        return search.best;
    }

    /**
     * The state of one search: the best hit so far and the cells already looked at, since the
     * neighbourhoods of consecutive cells overlap.
     */
    private static final class Search {
        private final BlockGetter level;
        private final ClipContext context;
        private final Vec3 from;
        private final Vec3 to;
        private final Set<BlockPos> checked = new HashSet<>();
        private double bestDistance;
        @Nullable
        private BlockHitResult best;

        private Search(BlockGetter level, ClipContext context, Vec3 from, Vec3 to, double limitDistance) {
            this.level = level;
            this.context = context;
            this.from = from;
            this.to = to;
            this.bestDistance = limitDistance - EPSILON;
        }

        /**
         * Looks at the cell and its 26 neighbours: an offset within one block and sections no
         * taller than a block keep a platform's shape inside that neighbourhood.
         */
        @Nullable
        private Void visit(BlockPos cell) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos pos = cell.offset(dx, dy, dz);
                        if (this.checked.add(pos)) {
                            this.clipPlatform(pos);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Clips the platform's shape as the clip's mode sees it, over the whole ray, and keeps the
         * hit if it is the nearest so far.
         */
        private void clipPlatform(BlockPos pos) {
            BlockState state = this.level.getBlockState(pos);
            if (!(state.getBlock() instanceof DynamicProtectionBlock)) {
                return;
            }
            BlockHitResult hit = this.context.getBlockShape(state, this.level, pos).clip(this.from, this.to, pos);
            if (hit == null) {
                return;
            }
            double distance = this.from.distanceToSqr(hit.getLocation());
            if (distance < this.bestDistance) {
                this.bestDistance = distance;
                this.best = hit;
            }
        }
    }
}
