/*
 * Client state is reset on leaving a world: logging out drops the rotate key's held state, the
 * placement rotation and a running seat edit; a client level unloading ends the seat edit only.
 */
package com.lordavan.create_armored_constructs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.network.PendingRotations;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.Test;

/**
 * Starts a seat height edit with a posted use event, turns the placement rotation, then posts a
 * client level unload and a logout and checks the seat preview and ClientRotationState after each.
 * The rotation state is held in static fields, so the test resets it before starting and again in
 * finally, and clears the server's PendingRotations entry that the rotate key staged.
 */
class ArconClientLifecycleTest {

    private static final BlockPos SEAT = new BlockPos(8010, 70, 10);

    /** Use with the wrench on the seat, which starts the height edit. */
    private static void startSeatEdit(Minecraft mc) {
        // The wrench must be in the local player's hand and the crosshair on the seat for the use
        // event to start the edit.
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(SEAT), Direction.UP, SEAT, false);
        NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, mc.options.keyUse, InteractionHand.MAIN_HAND));
        assertTrue(StructuralSteelSeatClient.isPreviewing(SEAT));
    }

    @Test
    void leavingTheWorldResetsClientState() {
        StandInLauncher.Handle h = ArconTestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        h.level().setBlock(SEAT, CreateArmoredConstructs.STRUCTURAL_STEEL_SEAT.get().defaultBlockState(), 3);
        h.tick(1);
        // Starts the quarter-turn count at 0 whatever earlier tests left.
        ClientRotationState.reset();
        try {
            startSeatEdit(mc);
            ClientRotationState.cycleClockwise();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(h.clientLevel()));
            assertFalse(StructuralSteelSeatClient.isPreviewing(SEAT));
            // Unloading the client level ends the edit but keeps the rotation at 1.
            assertEquals(1, ClientRotationState.rotation);

            // The rotate key held over the logout counts as a fresh press afterwards.
            mc.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_ITEM.get()));
            ArconKeybindings.ROTATE.setDown(true);
            h.tick(1);
            assertEquals(2, ClientRotationState.rotation);
            startSeatEdit(mc);
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(h.localPlayer()));
            assertFalse(StructuralSteelSeatClient.isPreviewing(SEAT));
            // Logging out clears both the rotation count and the target angle.
            assertEquals(0, ClientRotationState.rotation);
            assertEquals(0f, ClientRotationState.targetAngleDeg);
            // The key is still held, yet the next tick turns again to 1, because the logout
            // dropped its held state.
            h.tick(1);
            assertEquals(1, ClientRotationState.rotation);
        } finally {
            // Cleanup restores keys, hands, crosshair and the seat block whatever assertion
            // failed.
            ArconKeybindings.ROTATE.setDown(false);
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            mc.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            mc.hitResult = null;
            h.level().setBlock(SEAT, Blocks.AIR.defaultBlockState(), 3);
            h.tick(1);
            ClientRotationState.reset();
            PendingRotations.clear(h.serverPlayer().getUUID());
        }
    }
}
