/*
 * Mounting protection platforms: a platform placed against a block faces out from it,
 * takes the rotation the player chose with the rotate key and sits flush with the support; the
 * attachment offset follows the support's face; placing onto a platform's support spot is refused;
 * compact platforms grow part by part.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.network.SetRotationPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DynamicProtectionMountingTest {
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void boot() {
        level = ArconTestHost.boot().level();
        player = ArconTestHost.boot().serverPlayer();
    }

    @AfterEach
    void restore() {
        PacketDistributor.sendToServer(new SetRotationPayload(0));
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (int x = 3000; x < 3004; x++) {
            for (int y = 99; y < 104; y++) {
                level.setBlock(new BlockPos(x, y, 0), Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    /** Uses the stack on the face of the block at pos, at the given point, as a player click does. */
    private static void use(ItemStack stack, BlockPos pos, Direction face, Vec3 at) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }

    private static ItemStack platform() {
        return new ItemStack(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_ITEM.get());
    }

    private static BlockState slab(SlabType type) {
        return CreateArmoredConstructs.CUT_BORATE_SLAB.get().defaultBlockState().setValue(SlabBlock.TYPE, type);
    }

    @Test
    void placedPlatformFacesOutTakesTheChosenRotationAndSitsFlush() {
        BlockPos support = new BlockPos(3000, 100, 0);
        level.setBlock(support, slab(SlabType.BOTTOM), 3);
        // The rotate key sends the choice to the server, which keeps it for the next placement.
        PacketDistributor.sendToServer(new SetRotationPayload(2));
        ItemStack stack = platform();
        use(stack, support, Direction.UP, new Vec3(3000.5, 100.5, 0.5));

        BlockState placed = level.getBlockState(support.above());
        assertInstanceOf(DynamicProtectionBlock.class, placed.getBlock());
        assertEquals(Direction.UP, placed.getValue(DynamicProtectionBlock.FACING));
        assertEquals(2, placed.getValue(DynamicProtectionBlock.ROTATION));
        DynamicProtectionBlockEntity be = (DynamicProtectionBlockEntity) level.getBlockEntity(support.above());
        assertEquals(-0.5, be.getAttachmentOffset(), 1e-9);
        assertTrue(stack.isEmpty());
    }

    @Test
    void attachmentOffsetFollowsTheSupportsFace() {
        BlockPos full = new BlockPos(3001, 100, 0);
        BlockPos bottom = new BlockPos(3002, 100, 0);
        BlockPos top = new BlockPos(3003, 100, 0);
        level.setBlock(full, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(bottom, slab(SlabType.BOTTOM), 3);
        level.setBlock(top, slab(SlabType.TOP), 3);
        assertEquals(0.0, DynamicProtectionAttachment.resolve(level, full, Direction.UP));
        assertEquals(0.0, DynamicProtectionAttachment.resolve(level, full, Direction.DOWN));
        // A bottom slab's top face lies half a block below the cell face; its side and underside
        // reach the cell faces.
        assertEquals(-0.5, DynamicProtectionAttachment.resolve(level, bottom, Direction.UP));
        assertEquals(0.0, DynamicProtectionAttachment.resolve(level, bottom, Direction.EAST));
        assertEquals(0.0, DynamicProtectionAttachment.resolve(level, bottom, Direction.DOWN));
        // Under a top slab the platform hangs half a block higher, along +Y.
        assertEquals(0.5, DynamicProtectionAttachment.resolve(level, top, Direction.DOWN));
        assertEquals(0.5, DynamicProtectionAttachment.resolveForPlatform(level, top.below(), Direction.DOWN));
        // A support that is itself a platform, or air, gives no offset.
        assertEquals(0.0, DynamicProtectionAttachment.resolve(level, full.above(), Direction.UP));
        level.setBlock(full.above(), CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM.get().defaultBlockState(), 3);
        assertEquals(0.0, DynamicProtectionAttachment.resolve(level, full.above(), Direction.UP));
    }

    @Test
    void placementOntoAPlatformsSupportSpotIsRefused() {
        BlockPos support = new BlockPos(3001, 100, 0);
        level.setBlock(support, Blocks.STONE.defaultBlockState(), 3);
        use(platform(), support, Direction.UP, new Vec3(3001.5, 101, 0.5));
        BlockPos mounted = support.above();
        assertInstanceOf(DynamicProtectionBlock.class, level.getBlockState(mounted).getBlock());

        // Sneaking skips the placement helper, so the item places against the platform's face;
        // the new spot would rest on the platform and is refused.
        player.setShiftKeyDown(true);
        ItemStack second = platform();
        use(second, mounted, Direction.UP, new Vec3(3001.5, 101 + 3 / 16.0, 0.5));
        assertTrue(level.getBlockState(mounted.above()).isAir());
        assertEquals(1, second.getCount());

        // Without sneaking, the helper extends the platform sideways in its own plane and
        // orientation.
        player.setShiftKeyDown(false);
        PacketDistributor.sendToServer(new SetRotationPayload(3));
        use(platform(), mounted, Direction.UP, new Vec3(3001.95, 101 + 3 / 16.0, 0.5));
        BlockState helper = level.getBlockState(mounted.east());
        assertInstanceOf(DynamicProtectionBlock.class, helper.getBlock());
        assertEquals(Direction.UP, helper.getValue(DynamicProtectionBlock.FACING));
        assertEquals(0, helper.getValue(DynamicProtectionBlock.ROTATION));
        // A compact platform item is no full platform: it places nothing beside it.
        ItemStack compact = new ItemStack(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X4_ITEM.get());
        use(compact, mounted, Direction.UP, new Vec3(3001.05, 101 + 3 / 16.0, 0.5));
        assertTrue(level.getBlockState(mounted.west()).isAir());
        assertEquals(1, compact.getCount());
    }

    @Test
    void compactPlatformsGrowByAddingParts() {
        BlockPos support = new BlockPos(3000, 100, 0);
        BlockPos pos = support.above();
        level.setBlock(support, Blocks.STONE.defaultBlockState(), 3);
        ItemStack stack = new ItemStack(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X4_ITEM.get(), 3);
        // The first use places the block with only the clicked part (v below one half).
        use(stack, support, Direction.UP, new Vec3(3000.5, 101, 0.25));
        DynamicProtectionBlockEntity be = (DynamicProtectionBlockEntity) level.getBlockEntity(pos);
        assertEquals(0b01, be.compactPresentMask());
        // Using it on the free half adds that part, using up one item.
        use(stack, pos, Direction.UP, new Vec3(3000.5, 101 + 3 / 16.0, 0.75));
        assertEquals(0b11, be.compactPresentMask());
        assertEquals(1, stack.getCount());
        // A taken part is not placed twice: the use falls through to ordinary placement, which
        // the support rule refuses.
        use(stack, pos, Direction.UP, new Vec3(3000.5, 101 + 3 / 16.0, 0.75));
        assertEquals(1, stack.getCount());
        assertFalse(level.getBlockState(pos.above()).getBlock() instanceof DynamicProtectionBlock);
    }
}
