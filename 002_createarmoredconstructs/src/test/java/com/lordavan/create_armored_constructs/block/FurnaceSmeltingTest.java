/*
 * A formed industrial furnace smelts through server ticks: inputs go in from the sides through the
 * item handler capability, the shipped arcon:industrial_furnace recipe is matched, heat under the
 * bottom layer drives progress at the configured speed, and the output leaves at the front, into a
 * Create item vault when one stands there.
 */
package com.lordavan.create_armored_constructs.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.advancement.ArconAdvancements;
import com.lordavan.create_armored_constructs.compat.heat.IndustrialFurnaceHeat;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.recipe.FurnaceRecipeInput;
import com.lordavan.create_armored_constructs.recipe.IndustrialFurnaceRecipeTypes;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tests form furnaces at x values 20 apart and drive them with server ticks. The
 * processing-speed config is changed only inside withSpeed.
 */
class FurnaceSmeltingTest {
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        level = ArconTestHost.boot().level();
    }

    /** A 3 deep, 3 high, 2 wide build of loose furnace blocks at origin, wrenched on its west face. */
    private static FurnaceMultiblockBlockEntity formedFurnace(BlockPos origin) {
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(2, 2, 1)))
            level.setBlock(pos, CreateArmoredConstructs.FURNACE_MULTIBLOCK.get().defaultBlockState(), 3);
        ServerPlayer player = ArconTestHost.boot().serverPlayer();
        ItemStack held = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(origin), Direction.WEST, origin, false));
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.getAdvancements().revoke(player.server.getAdvancements().get(ArconAdvancements.INDUSTRIAL_FURNACE), "assembled");
        return (FurnaceMultiblockBlockEntity) level.getBlockEntity(origin);
    }

    private static void heat(BlockPos origin, BlazeBurnerBlock.HeatLevel heat) {
        // The burner goes at (2, −1, 1), under the back corner of the bottom layer, with the given
        // heat level.
        level.setBlock(origin.offset(2, -1, 1), AllBlocks.BLAZE_BURNER.get().defaultBlockState().setValue(BlazeBurnerBlock.HEAT_LEVEL, heat), 3);
    }

    private static List<ItemEntity> ingotsNear(BlockPos pos) {
        // This collects nickel-ingot item entities within 1.5 blocks of the cell.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5),
                e -> e.getItem().is(CreateArmoredConstructs.NICKEL_INGOT.get()));
    }

    /** Ticks the server until an ingot lies near pos (at most limit ticks). */
    private static List<ItemEntity> tickUntilIngot(BlockPos pos, int limit) {
        // The check runs before each tick, so this returns at once when an ingot is already there.
        // After limit ticks the list may still be empty.
        for (int i = 0; i < limit && ingotsNear(pos).isEmpty(); i++) StandInLauncher.tick(1);
        return ingotsNear(pos);
    }

    /**
     * The speed is set and the body runs. The old value is put back in finally, so a failing
     * assertion cannot leave the shared config at the test's speed.
     */
    private static <T> T withSpeed(int speed, java.util.function.Supplier<T> body) {
        var value = ArconConfigs.server().industrialFurnaceProcessingSpeed.raw();
        int before = value.get();
        value.set(speed);
        try {
            return body.get();
        } finally {
            value.set(before);
        }
    }

    @Test
    void heatedFurnaceSmeltsSideInputsAndEjectsAtTheFront() {
        BlockPos origin = new BlockPos(5110, 80, 10);
        FurnaceMultiblockBlockEntity furnace = formedFurnace(origin);
        heat(origin, BlazeBurnerBlock.HeatLevel.KINDLED);
        // The shipped recipe is the one found for crushed nickel.
        assertEquals(ResourceLocation.fromNamespaceAndPath("arcon", "industrial_furnace/nickel_ingot"), IndustrialFurnaceRecipeTypes.find(level,
                new FurnaceRecipeInput(List.of(AllItems.CRUSHED_NICKEL.asStack()))).orElseThrow().id());
        // The handler is taken on the north face of the middle cell (1, 1, 0), a side of the
        // furnace.
        IItemHandler side = level.getCapability(Capabilities.ItemHandler.BLOCK, origin.offset(1, 1, 0), Direction.NORTH);
        assertTrue(side.insertItem(0, AllItems.CRUSHED_NICKEL.asStack(), false).isEmpty());

        List<ItemEntity> out = withSpeed(16, () -> {
            // One tick with heat and a matching input is enough to move from idle into PROCESSING
            // with the fire on.
            StandInLauncher.tick(1);
            assertEquals(FurnaceMultiblockBlockEntity.FurnaceState.PROCESSING, furnace.getMachineState());
            assertTrue(furnace.isFireActive());
            // 1200 ticks at speed 16 take 75 ticks; the door then opens (12) before the ingot leaves.
            StandInLauncher.tick(80);
            // After 81 ticks nothing has left yet; the ingot appears within the next 20.
            assertTrue(ingotsNear(origin.west()).isEmpty());
            return tickUntilIngot(origin.west(), 20);
        });
        assertEquals(1, out.size());
        assertTrue(out.get(0).getX() < origin.getX(), "ejected in front of the west face");
        // The input slot is empty, so the crushed nickel was used up by the smelt.
        assertTrue(side.getStackInSlot(0).isEmpty());
        out.forEach(ItemEntity::discard);
    }

    @Test
    void refusesItemsNoRecipeTakesAndTheFrontFaceAndWaitsForHeat() {
        BlockPos origin = new BlockPos(5130, 80, 10);
        FurnaceMultiblockBlockEntity furnace = formedFurnace(origin);
        // The side handler is the south face of the top back corner (2, 2, 1), and the front
        // handler is the west face of (0, 1, 1).
        IItemHandler side = level.getCapability(Capabilities.ItemHandler.BLOCK, origin.offset(2, 2, 1), Direction.SOUTH);
        IItemHandler front = level.getCapability(Capabilities.ItemHandler.BLOCK, origin.offset(0, 1, 1), Direction.WEST);
        ItemStack stone = new ItemStack(Items.IRON_INGOT);
        // An iron ingot matches no recipe and comes back whole.
        assertEquals(stone, side.insertItem(0, stone, false));
        ItemStack nickel = AllItems.CRUSHED_NICKEL.asStack();
        // Crushed nickel is refused through the front face even though it has a recipe.
        assertEquals(nickel, front.insertItem(0, nickel, false));
        BlockPos loose = origin.offset(0, 0, 3);
        level.setBlock(loose, CreateArmoredConstructs.FURNACE_MULTIBLOCK.get().defaultBlockState(), 3);
        // A loose block that is not part of a formed furnace has no item handler at all.
        assertNull(level.getCapability(Capabilities.ItemHandler.BLOCK, loose, Direction.NORTH));

        // Slot 1 takes the nickel, which is the only input this test loads.
        assertTrue(side.insertItem(1, nickel, false).isEmpty());
        StandInLauncher.tick(1);
        // With no burner placed yet, the furnace waits and keeps its fire off.
        assertEquals(FurnaceMultiblockBlockEntity.FurnaceState.WAITING_FOR_HEAT, furnace.getMachineState());
        assertFalse(furnace.isFireActive());
        // SMOULDERING is not enough heat, even after 2 ticks.
        heat(origin, BlazeBurnerBlock.HeatLevel.SMOULDERING);
        StandInLauncher.tick(2);
        assertEquals(FurnaceMultiblockBlockEntity.FurnaceState.WAITING_FOR_HEAT, furnace.getMachineState());
        // SEETHING starts processing within one tick.
        heat(origin, BlazeBurnerBlock.HeatLevel.SEETHING);
        StandInLauncher.tick(1);
        assertEquals(FurnaceMultiblockBlockEntity.FurnaceState.PROCESSING, furnace.getMachineState());
        // Removing the burner drops the furnace back to waiting after one tick.
        level.setBlock(origin.offset(2, -1, 1), Blocks.AIR.defaultBlockState(), 3);
        StandInLauncher.tick(1);
        assertEquals(FurnaceMultiblockBlockEntity.FurnaceState.WAITING_FOR_HEAT, furnace.getMachineState());
    }

    @Test
    void aBlockedFrontKeepsTheOutputInsideUntilItClears() {
        BlockPos origin = new BlockPos(5150, 80, 10);
        FurnaceMultiblockBlockEntity furnace = formedFurnace(origin);
        heat(origin, BlazeBurnerBlock.HeatLevel.KINDLED);
        BlockPos ext = origin.west();
        // Stone fills the two cells in front of the origin at ground and one up, which blocks the
        // front.
        List<BlockPos> wall = List.of(ext, ext.west(), ext.above(), ext.above().west());
        wall.forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3));
        // The input goes in through the east face of the back bottom cell (2, 0, 0).
        level.getCapability(Capabilities.ItemHandler.BLOCK, origin.offset(2, 0, 0), Direction.EAST)
                .insertItem(0, AllItems.CRUSHED_NICKEL.asStack(), false);

        withSpeed(16, () -> {
            // 120 ticks are more than the 75 the smelt takes at speed 16. Even so, the blocked
            // front keeps the furnace in EJECTING with the ingot still stored inside.
            StandInLauncher.tick(120);
            return null;
        });
        assertEquals(FurnaceMultiblockBlockEntity.FurnaceState.EJECTING, furnace.getMachineState());
        assertTrue(ingotsNear(ext).isEmpty());
        assertTrue(furnace.hasStoredContents());

        wall.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        // Once the wall is cleared, the stored ingot leaves within 3 ticks.
        List<ItemEntity> out = tickUntilIngot(ext, 3);
        assertEquals(1, out.size());
        out.forEach(ItemEntity::discard);
        StandInLauncher.tick(20);
        // 20 ticks after ejecting, the door cycle has closed again.
        assertEquals(FurnaceMultiblockBlockEntity.FurnaceState.CLOSED, furnace.getMachineState());
    }

    @Test
    void theOutputGoesIntoAnItemVaultInFront() {
        BlockPos origin = new BlockPos(5170, 80, 10);
        formedFurnace(origin);
        heat(origin, BlazeBurnerBlock.HeatLevel.KINDLED);
        BlockPos front = origin.west();
        // An item vault stands directly in front of the origin's west face.
        level.setBlock(front, AllBlocks.ITEM_VAULT.get().defaultBlockState(), 3);
        level.getCapability(Capabilities.ItemHandler.BLOCK, origin.offset(2, 0, 0), Direction.EAST)
                .insertItem(0, AllItems.CRUSHED_NICKEL.asStack(), false);
        withSpeed(16, () -> {
            StandInLauncher.tick(100);
            return null;
        });
        IItemHandler vault = level.getCapability(Capabilities.ItemHandler.BLOCK, front, Direction.EAST);
        // The ingot is in the vault's first slot, and none lies on the ground in front.
        assertTrue(vault.getStackInSlot(0).is(CreateArmoredConstructs.NICKEL_INGOT.get()));
        assertTrue(ingotsNear(front).isEmpty());
    }

    @Test
    void onlyALitBlockOfTheSourcesTagHeatsWhereNoOtherRuleDecides() {
        // IndustrialFurnaceHeat.find is called directly on one block, at a position away from
        // every furnace build.
        BlockPos pos = new BlockPos(5900, 100, 0);
        var furnace = Blocks.FURNACE.defaultBlockState();
        level.setBlock(pos, furnace.setValue(FurnaceBlock.LIT, true), 3);
        assertEquals(BlazeBurnerBlock.HeatLevel.KINDLED, IndustrialFurnaceHeat.find(level, pos));
        level.setBlock(pos, furnace, 3);
        assertEquals(BlazeBurnerBlock.HeatLevel.NONE, IndustrialFurnaceHeat.find(level, pos), "unlit");
        // A lit campfire and magma give off heat but are ruled out before the tag is read.
        level.setBlock(pos, Blocks.CAMPFIRE.defaultBlockState(), 3);
        assertEquals(BlazeBurnerBlock.HeatLevel.NONE, IndustrialFurnaceHeat.find(level, pos), "campfire");
        level.setBlock(pos, Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
        assertEquals(BlazeBurnerBlock.HeatLevel.NONE, IndustrialFurnaceHeat.find(level, pos), "magma");
        // The test position is reset to air so that no heat source is left in the shared level.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
