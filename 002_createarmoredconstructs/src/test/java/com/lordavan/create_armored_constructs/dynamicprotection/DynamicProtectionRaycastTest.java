/*
 * Projected raycast: a platform that sticks out of its own cell (here lowered onto a
 * bottom slab) is hit by a player's aim even where the ordinary clip never visits its cell, run
 * as DynamicProtectionBlockGetterMixin does at the end of BlockGetter.clip; a nearer ordinary hit,
 * an equal one and clips not made by players are left alone.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.mixin.ClipContextAccessor;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.junit.jupiter.api.Test;

class DynamicProtectionRaycastTest {
    private static final BlockPos SLAB = new BlockPos(3050, 100, 0);
    private static final BlockPos PLATFORM = SLAB.above();

    /** A clip context with the accessor DynamicProtectionBlockGetterMixin's helpers read, as ClipContextAccessor gives every context in the game. */
    static final class Clip extends ClipContext implements ClipContextAccessor {
        private final ClipContext.Block block;
        private final CollisionContext collision;

        Clip(Vec3 from, Vec3 to, ClipContext.Block block, CollisionContext collision) {
            super(from, to, block, ClipContext.Fluid.NONE, collision);
            this.block = block;
            this.collision = collision;
        }

        @Override
        public ClipContext.Block arcon$getBlock() {
            return block;
        }

        @Override
        public ClipContext.Fluid arcon$getFluid() {
            return ClipContext.Fluid.NONE;
        }

        @Override
        public CollisionContext arcon$getCollisionContext() {
            return collision;
        }
    }

    /** BlockGetter.clip with the mixin's ending: the projected hit replaces the ordinary one when there is one. */
    private static BlockHitResult clip(ServerLevel level, Clip context) {
        BlockHitResult ordinary = level.clip(context);
        BlockHitResult projected = DynamicProtectionProjectedRaycast.findCloser(level, context, ordinary);
        return projected != null ? projected : ordinary;
    }

    @Test
    void aimAtAPlatformOutsideItsCellHitsIt() {
        var host = ArconTestHost.boot();
        ServerLevel level = host.level();
        CollisionContext player = CollisionContext.of(host.serverPlayer());
        level.setBlock(SLAB, CreateArmoredConstructs.CUT_BORATE_SLAB.get().defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM), 3);
        ItemStack stack = new ItemStack(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_ITEM.get());
        host.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.serverPlayer().gameMode.useItemOn(host.serverPlayer(), level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(3050.5, 100.5, 0.5), Direction.UP, SLAB, false));
        try {
            // Level with the lowered platform, the ray only crosses the slab's cell row.
            Vec3 from = new Vec3(3053.5, 100.6, 0.5);
            Vec3 to = new Vec3(3047.5, 100.6, 0.5);
            assertEquals(HitResult.Type.MISS, level.clip(new Clip(from, to, ClipContext.Block.OUTLINE, player)).getType());
            BlockHitResult hit = clip(level, new Clip(from, to, ClipContext.Block.OUTLINE, player));
            assertEquals(PLATFORM, hit.getBlockPos());
            assertEquals(Direction.EAST, hit.getDirection());
            assertEquals(3051.0, hit.getLocation().x, 1e-6);

            // Clips not made by players, and visual clips, are not searched.
            assertNull(DynamicProtectionProjectedRaycast.findCloser(level, new Clip(from, to, ClipContext.Block.OUTLINE, CollisionContext.empty()),
                    level.clip(new Clip(from, to, ClipContext.Block.OUTLINE, CollisionContext.empty()))));
            assertNull(DynamicProtectionProjectedRaycast.findCloser(level, new Clip(from, to, ClipContext.Block.VISUAL, player),
                    BlockHitResult.miss(to, Direction.EAST, BlockPos.containing(to))));
            // An ordinary hit straight onto the platform's own face stays as it is.
            Clip down = new Clip(new Vec3(3050.5, 103, 0.5), new Vec3(3050.5, 99, 0.5), ClipContext.Block.OUTLINE, player);
            assertNull(DynamicProtectionProjectedRaycast.findCloser(level, down, level.clip(down)));
            // A block in front of the platform wins.
            level.setBlock(SLAB.east(), Blocks.STONE.defaultBlockState(), 3);
            assertEquals(SLAB.east(), clip(level, new Clip(from, to, ClipContext.Block.OUTLINE, player)).getBlockPos());
        } finally {
            host.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            for (BlockPos pos : new BlockPos[] {SLAB, PLATFORM, SLAB.east()}) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
