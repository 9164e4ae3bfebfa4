/*
 * The industrial furnace is assembled with Create's wrench as a player uses it (ServerPlayerGameMode
 * on a block face): the layout comes from data/arcon/multiblocks/furnace.json through the mod's
 * reader, the cells are stamped, the advancement is awarded, and the ways it refuses or comes apart.
 */
package com.lordavan.create_armored_constructs.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.advancement.ArconAdvancements;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllItems;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * All tests share one server level and one server player from the booted host. Each test builds at
 * its own x (5010, 5030, 5050, 5070), so the builds never touch one another.
 */
class FurnaceAssemblyTest {
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void boot() {
        level = ArconTestHost.boot().level();
        player = ArconTestHost.boot().serverPlayer();
    }

    /** A 3 deep, 3 high, 2 wide box of loose furnace blocks whose front (x = origin.x) faces west. */
    private static void build(ServerLevel level, BlockPos origin, boolean complete) {
        // The full box has 3 × 3 × 2 = 18 cells. When complete is false, x + y + z > 0 skips only
        // (0, 0, 0), the origin corner, and leaves 17 blocks.
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 3; y++)
                for (int z = 0; z < 2; z++)
                    if (complete || x + y + z > 0)
                        level.setBlock(origin.offset(x, y, z), CreateArmoredConstructs.FURNACE_MULTIBLOCK.get().defaultBlockState(), 3);
    }

    /** The player uses a wrench on a face, sneaking or not; hand and sneaking are put back. */
    private static InteractionResult wrench(ServerPlayer player, BlockPos pos, Direction face, boolean sneak) {
        // The current item and sneak state are saved first, so the finally block can restore them
        // even if useItemOn throws.
        ItemStack held = player.getMainHandItem();
        boolean sneaking = player.isShiftKeyDown();
        player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
        player.setShiftKeyDown(sneak);
        try {
            // useItemOn with a BlockHitResult at the block centre goes through the same
            // use-item-on-block path a real click takes, so the wrench's own handling decides the
            // result.
            return player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            player.setShiftKeyDown(sneaking);
        }
    }

    /**
     * This counts the cells of the 3 × 3 × 2 box whose state has FORMED true. getOptionalValue
     * makes air, or any block without that property, count as unformed, so the count still works
     * after a cell is broken.
     */
    private static int formedCells(BlockPos origin) {
        int formed = 0;
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(2, 2, 1)))
            if (level.getBlockState(pos).getOptionalValue(FurnaceMultiblockBlock.FORMED).orElse(false)) formed++;
        return formed;
    }

    private static AdvancementHolder advancement() {
        return player.server.getAdvancements().get(ArconAdvancements.INDUSTRIAL_FURNACE);
    }

    /** The wrench awards the player the advancement: taken back around each test. */
    @BeforeEach
    @AfterEach
    void revokeAdvancement() {
        // The assembled criterion is revoked before and after each test, so hasAwarded in the
        // first test can only come from that test's own wrench use.
        player.getAdvancements().revoke(advancement(), "assembled");
    }

    private static String lastMessageKey() {
        // This returns null when no client message has been recorded, and otherwise the
        // translation key of the last one.
        return player.getLastClientMessage() == null ? null : player.getLastClientMessage().getTranslationKey();
    }

    @Test
    void wrenchOnASideFaceFormsTheFurnaceAndSneakWrenchTakesItApart() {
        BlockPos origin = new BlockPos(5010, 80, 10);
        build(level, origin, true);
        // The wrench hits the middle back cell of the front face (0, 1, 1), not the origin, and
        // the furnace still forms.
        assertEquals(InteractionResult.SUCCESS, wrench(player, origin.offset(0, 1, 1), Direction.WEST, false));
        // The part list comes from the layout the reader loads for the level. Each part's index
        // should equal the PART value stamped on its cell.
        List<BlockPos> parts = FurnaceMultiblockLayout.localParts(level);
        assertEquals(18, parts.size());
        for (int part = 0; part < parts.size(); part++) {
            BlockState state = level.getBlockState(FurnaceMultiblockLayout.worldPos(origin, parts.get(part), Direction.WEST));
            assertTrue(state.getValue(FurnaceMultiblockBlock.FORMED));
            assertEquals(Direction.WEST, state.getValue(FurnaceMultiblockBlock.FACING));
            assertEquals(part, state.getValue(FurnaceMultiblockBlock.PART));
            // Only index 0 is stamped as the controller.
            assertEquals(part == 0, state.getValue(FurnaceMultiblockBlock.CONTROLLER));
        }
        assertTrue(player.getAdvancements().hasAwarded(advancement(), "assembled"));

        // Sneak-wrenching a different cell, the far top corner (2, 2, 0) through its north face,
        // takes the whole furnace apart.
        assertEquals(InteractionResult.SUCCESS, wrench(player, origin.offset(2, 2, 0), Direction.NORTH, true));
        assertEquals(0, formedCells(origin));
    }

    @Test
    void incompleteBuildsAndVerticalFacesFormNothing() {
        BlockPos missingCorner = new BlockPos(5030, 80, 10);
        build(level, missingCorner, false);
        // With one corner missing, the wrench fails, sends the invalid-furnace message and stamps
        // nothing.
        assertEquals(InteractionResult.FAIL, wrench(player, missingCorner.offset(0, 1, 1), Direction.WEST, false));
        assertEquals("message.arcon.invalid_industrial_furnace", lastMessageKey());
        assertEquals(0, formedCells(missingCorner));

        BlockPos complete = new BlockPos(5050, 80, 10);
        build(level, complete, true);
        // The build is complete, but the top face (UP) is refused, so only side faces start
        // assembly.
        assertEquals(InteractionResult.FAIL, wrench(player, complete.offset(0, 2, 0), Direction.UP, false));
        assertEquals(0, formedCells(complete));
    }

    @Test
    void disassemblyIsRefusedWhileItHoldsItemsAndBreakingThePartDropsThemAndUnformsTheRest() {
        BlockPos origin = new BlockPos(5070, 80, 10);
        build(level, origin, true);
        // Wrenching the origin itself on its west face also forms the furnace.
        assertEquals(InteractionResult.SUCCESS, wrench(player, origin, Direction.WEST, false));
        var input = level.getCapability(Capabilities.ItemHandler.BLOCK, origin.offset(1, 2, 1), Direction.UP);
        // The top-layer cell (1, 2, 1) accepts input through its UP face. An empty remainder means
        // all 3 crushed nickel went in.
        assertTrue(input.insertItem(0, AllItems.CRUSHED_NICKEL.asStack(3), false).isEmpty());

        // Sneak disassembly is refused while items are inside, and all 18 cells stay formed.
        assertEquals(InteractionResult.FAIL, wrench(player, origin.offset(2, 0, 1), Direction.SOUTH, true));
        assertEquals("message.arcon.industrial_furnace_not_empty", lastMessageKey());
        assertEquals(18, formedCells(origin));

        // The controller is destroyed with drop false. Even so, the stored 3 crushed nickel appear
        // as item entities, and every other cell unforms.
        level.destroyBlock(origin, false);
        assertTrue(level.getBlockState(origin).isAir());
        assertEquals(0, formedCells(origin));
        List<ItemEntity> dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(origin).inflate(2),
                e -> e.getItem().is(AllItems.CRUSHED_NICKEL.get()));
        assertEquals(3, dropped.stream().mapToInt(e -> e.getItem().getCount()).sum());
        // The dropped items are discarded so they do not linger in the shared level for later
        // tests.
        dropped.forEach(ItemEntity::discard);
    }
}
