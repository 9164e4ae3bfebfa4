/*
 * The structural steel seat: sitting on it, and setting its height with a wrench from the client
 * (hold use, tilt the view, release) through SetStructuralSteelSeatHeightPayload; the server's
 * refusals and the height bounds.
 */
package com.lordavan.create_armored_constructs.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.network.SetStructuralSteelSeatHeightPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Checks the structural steel seat by driving it through server-side use calls, posted client
 * input events and direct payload sends, then reading back the seat block entity's height and the
 * block's shape. setUp boots the host, records where both players start, places the seat and moves
 * both players next to it so it is within reach. tearDown releases input, empties hands,
 * dismounts, restores game mode and positions, and removes seat entities and the block, so each
 * test starts with a fresh seat and players back where setUp found them.
 */
class StructuralSteelSeatTest {
    /**
     * Fixed seat position: setUp places the seat here, and every helper, payload and assertion
     * targets it.
     */
    private static final BlockPos SEAT = new BlockPos(6000, 64, 0);

    private StandInLauncher.Handle host;
    private ServerPlayer player;
    /**
     * Server player's position before setUp teleports it, restored in tearDown.
     */
    private Vec3 playerPos;
    /**
     * Local (client) player's position before setUp teleports it, restored in tearDown.
     */
    private Vec3 localPos;

    @BeforeEach
    void setUp() {
        host = ArconTestHost.boot();
        player = host.serverPlayer();
        playerPos = player.position();
        localPos = host.localPlayer().position();
        BlockState seat = CreateArmoredConstructs.STRUCTURAL_STEEL_SEAT.get().defaultBlockState();
        host.level().setBlock(SEAT, seat, Block.UPDATE_ALL);
        // x + 2.5 puts each player 2 blocks east of the seat's centre, well within reach; the
        // out-of-reach check later uses x + 9.5.
        player.teleportTo(SEAT.getX() + 2.5, SEAT.getY(), SEAT.getZ() + 0.5);
        host.localPlayer().teleportTo(SEAT.getX() + 2.5, SEAT.getY(), SEAT.getZ() + 0.5);
        host.tick(1);
    }

    @AfterEach
    void tearDown() {
        Minecraft minecraft = Minecraft.getInstance();
        // These resets run even when a test fails partway, for example with use still held, so
        // client input and the crosshair target never carry into the next test.
        minecraft.options.keyUse.setDown(false);
        minecraft.hitResult = null;
        host.localPlayer().setXRot(0);
        host.localPlayer().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.localPlayer().teleportTo(localPos.x, localPos.y, localPos.z);
        // Only dismount when riding; sitting in the first test creates a SeatEntity.
        if (player.getVehicle() != null) player.stopRiding();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        player.setGameMode(GameType.SURVIVAL);
        player.teleportTo(playerPos.x, playerPos.y, playerPos.z);
        // Sitting spawns SeatEntity instances inside the seat's block box; discard them before the
        // block itself is removed.
        host.level().getEntitiesOfClass(SeatEntity.class, new net.minecraft.world.phys.AABB(SEAT)).forEach(e -> e.discard());
        host.level().setBlock(SEAT, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Looked up again on each call, so assertions always read the block entity now in the level.
     */
    private StructuralSteelSeatBlockEntity seat() {
        return StructuralSteelSeatBlockEntity.get(host.level(), SEAT);
    }

    /**
     * A hit on the seat's top face at its centre, used both for server-side useItemOn and as the
     * client's crosshair target.
     */
    private BlockHitResult hit() {
        return new BlockHitResult(Vec3.atCenterOf(SEAT), Direction.UP, SEAT, false);
    }

    @Test
    void sitsAndSetsTheHeightWithAWrenchFromTheClient() {
        // An empty hand sits the player down, as on a Create seat.
        player.gameMode.useItemOn(player, host.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit());
        assertInstanceOf(SeatEntity.class, player.getVehicle());
        // Stand up again so the wrench steps below begin with the player on foot.
        player.stopRiding();

        // Hold use with a wrench on the seat, look 15 degrees up, release.
        Minecraft minecraft = Minecraft.getInstance();
        // The wrench goes in both hands because the client-side edit and the server-side handling
        // of the payload each look at their own player's held item.
        player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
        host.localPlayer().setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
        // The client reads minecraft.hitResult to decide which seat the use press is aimed at.
        minecraft.hitResult = hit();
        minecraft.options.keyUse.setDown(true);
        // Posts the same event a use key press fires; if it comes back canceled, the press does
        // not go on to use the block.
        InputEvent.InteractionKeyMappingTriggered press = NeoForge.EVENT_BUS.post(
                new InputEvent.InteractionKeyMappingTriggered(1, minecraft.options.keyUse, InteractionHand.MAIN_HAND));
        assertTrue(press.isCanceled(), "the use press is swallowed while editing");
        // Pitch -15 is looking 15 degrees up, which ends as a height of 5 pixels in the asserts
        // below.
        host.localPlayer().setXRot(-15);
        host.tick(1);
        assertEquals(0, seat().getHeightPixels(), "nothing is sent while use is held");
        // Cleared so that getLast below is the payload sent on release, not anything sent earlier.
        PacketDistributor.clearSent();
        minecraft.options.keyUse.setDown(false);
        // Releasing use and ticking once sends the payload, and the server has applied it by the
        // next assert.
        host.tick(1);

        assertInstanceOf(SetStructuralSteelSeatHeightPayload.class, PacketDistributor.getSent().getLast().payload());
        assertEquals(5, seat().getHeightPixels());
        host.tick(4);
        BlockState state = host.level().getBlockState(SEAT);
        // The shape is compared by bounds against the geometry for the block's own FACING and
        // height 5.
        assertEquals(StructuralSteelSeatGeometry.shape(state.getValue(StructuralSteelSeatBlock.FACING), 5).bounds(),
                state.getShape(host.level(), SEAT).bounds(), "the shape follows the height");
    }

    @Test
    void serverRefusesHeightsOutOfBoundsOrPlayersThatMayNotConfigure() {
        // Off hand only; the main hand is empty after tearDown.
        player.setItemInHand(InteractionHand.OFF_HAND, AllItems.WRENCH.asStack());
        // 9 and -1 each lie just outside 0..8, so both are refused and the height stays 0.
        send(9);
        send(-1);
        assertEquals(0, seat().getHeightPixels(), "only 0..8 is accepted");
        send(8);
        assertEquals(8, seat().getHeightPixels(), "a wrench in the off hand is enough");
        // Back to 0, so each refusal below shows up as the height staying at 0.
        send(0);
        assertEquals(0, seat().getHeightPixels());

        // The stick replaces the off-hand wrench and the main hand is still empty, so no wrench is
        // held.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.STICK));
        send(3);
        assertEquals(0, seat().getHeightPixels(), "no wrench");
        player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
        // x + 9.5 is 9 blocks from the seat's centre, so the wrench is back but the player is out
        // of reach.
        player.teleportTo(SEAT.getX() + 9.5, SEAT.getY(), SEAT.getZ() + 0.5);
        send(3);
        assertEquals(0, seat().getHeightPixels(), "out of reach");
        player.teleportTo(SEAT.getX() + 2.5, SEAT.getY(), SEAT.getZ() + 0.5);
        player.setGameMode(GameType.SPECTATOR);
        send(3);
        assertEquals(0, seat().getHeightPixels(), "a spectator may not configure");
        player.setGameMode(GameType.SURVIVAL);
        // A non-seat block at a position the payload names; the server must leave it unchanged.
        host.level().setBlock(SEAT.above(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        PacketDistributor.sendToServer(new SetStructuralSteelSeatHeightPayload(SEAT.above(), 3));
        assertEquals(Blocks.STONE, host.level().getBlockState(SEAT.above()).getBlock(), "another block is left alone");
        host.level().setBlock(SEAT.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        // The block entity clamps what it is given and animates 2 pixels a tick.
        seat().setHeightPixels(12);
        assertEquals(8, seat().getHeightPixels());
        // A single direct tick moves the rendered height from 0 toward 8 by one step of 2 pixels,
        // read here at partial tick 1.0.
        StructuralSteelSeatBlockEntity.tick(host.level(), SEAT, host.level().getBlockState(SEAT), seat());
        assertEquals(2.0f, seat().getRenderedHeight(1.0f));
        // Negative input is clamped to 0.
        seat().setHeightPixels(-3);
        assertEquals(0, seat().getHeightPixels());
    }

    @Test
    void aWrenchUseIsSwallowed() {
        player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
        // Same hit as the empty-hand sit, but with a wrench held the seat takes the use and does
        // not seat the player.
        player.gameMode.useItemOn(player, host.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit());
        assertEquals(null, player.getVehicle(), "a wrench use does not sit the player down");
    }

    /**
     * Sends a height for the test seat; each call is followed directly by assertions, so the
     * server has handled the payload by the time sendToServer returns.
     */
    private void send(int height) {
        PacketDistributor.sendToServer(new SetStructuralSteelSeatHeightPayload(SEAT, height));
    }
}
