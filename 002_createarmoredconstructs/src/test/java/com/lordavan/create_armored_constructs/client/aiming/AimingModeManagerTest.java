/*
 * Aim mode on the client: using a powered aiming module locks the player's look and movement,
 * turns the camera to the module's facing, hides the hand and the HUD layers; the zoom bind zooms
 * with a blur kick, the thermal bind switches thermal vision with its sounds when a powered
 * thermal module is beside the module, and sneaking, Esc, losing power or walking away leave it.
 * Binds here are keyboard keys: the mouse path asks GLFW, which the stand-in host has no library for.
 */
package com.lordavan.create_armored_constructs.client.aiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.AimingModuleBlock;
import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
import com.lordavan.create_armored_constructs.block.IPowerableBlockEntity;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AimingModeManagerTest {

    private static final int ZOOM_KEY = InputConstants.KEY_A;

    private static StandInLauncher.Handle host;
    private Vec3 playerPos;
    private float playerYaw;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    @BeforeEach
    void remember() {
        playerPos = host.localPlayer().position();
        playerYaw = host.localPlayer().getYRot();
    }

    @AfterEach
    void putBack() {
        AimingModeManager.get().exit();
        InputConstants.PRESSED_KEYS.clear();
        Minecraft.getInstance().options.keyShift.setDown(false);
        host.localPlayer().setPos(playerPos);
        host.localPlayer().setYRot(playerYaw);
    }

    private static void set(BlockPos pos, BlockState state) {
        host.level().setBlock(pos, state, Block.UPDATE_ALL);
        host.tick(1);
    }

    /**
     * As the server's updates leave it on the client: a north-facing aiming module at pos, paired
     * with a unit two blocks west, both powered, zoom bound to A (thermal keeps its default V), a
     * thermal module east of it, and the player two blocks in front of its screen.
     */
    private static AimingModuleBlockEntity module(BlockPos pos) {
        set(pos, CreateArmoredConstructs.AIMING_MODULE.get().defaultBlockState().setValue(AimingModuleBlock.FACING, Direction.NORTH));
        set(pos.west(2), CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT.get().defaultBlockState());
        set(pos.east(), CreateArmoredConstructs.THERMAL_VISION_MODULE.get().defaultBlockState());
        AimingModuleBlockEntity module = (AimingModuleBlockEntity) host.level().getBlockEntity(pos);
        module.setPairedCamera(pos.west(2));
        module.setBinds(Map.of("button_03", "key.keyboard.a", "button_04", "key.keyboard.v"));
        for (BlockPos each : new BlockPos[] {pos, pos.west(2), pos.east()}) powered(each, true);
        host.localPlayer().setPos(Vec3.atBottomCenterOf(pos.north(2)));
        return (AimingModuleBlockEntity) host.clientLevel().getBlockEntity(pos);
    }

    private static void powered(BlockPos pos, boolean powered) {
        ((IPowerableBlockEntity) host.level().getBlockEntity(pos)).setPowered(powered);
        host.tick(1);
    }

    /** The client's use of the block with an empty hand, as its game mode runs it. */
    private static void use(BlockPos pos) {
        BlockState state = host.clientLevel().getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
        if (state.useItemOn(ItemStack.EMPTY, host.clientLevel(), host.localPlayer(), InteractionHand.MAIN_HAND, hit)
                == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            state.useWithoutItem(host.clientLevel(), host.localPlayer(), hit);
        }
    }

    private static void press(int key, boolean down) {
        InputConstants.setKeyDown(key, down);
        host.tick(1);
    }

    private static long played(SoundEvent sound) {
        return Minecraft.getInstance().getSoundManager().getPlayed().stream()
                .filter(s -> s.getLocation().equals(sound.getLocation())).count();
    }

    @Test
    void usingAPoweredModuleAimsThroughItUntilThePlayerSneaks() {
        BlockPos pos = new BlockPos(7300, 64, 0);
        module(pos);
        LocalPlayer player = host.localPlayer();
        player.setYRot(30f);
        use(pos);
        AimingModeManager aim = AimingModeManager.get();
        assertTrue(aim.isActive());
        assertEquals(pos, aim.getTargetPos());

        // Look and movement are locked, the camera faces the module's way, the hand and HUD are hidden.
        player.setYRot(120f);
        host.tick(1);
        assertEquals(30f, player.getYRot());
        Input input = new Input();
        input.forwardImpulse = 1f;
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input));
        assertEquals(0f, input.forwardImpulse);
        var gameRenderer = Minecraft.getInstance().gameRenderer;
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(gameRenderer, gameRenderer.getMainCamera(), 1, 30f, 0f, 0f));
        // The camera looks at the module's screen: south, against its facing.
        assertEquals(0f, (angles.getYaw() % 360f + 360f) % 360f, 1e-3);
        assertTrue(NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, null, null, 0, 1f, ItemStack.EMPTY)).isCanceled());
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), null);
        assertTrue(NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, DeltaTracker.ONE, VanillaGuiLayers.HOTBAR)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, DeltaTracker.ONE, VanillaGuiLayers.CAMERA_OVERLAYS)).isCanceled());

        press(ZOOM_KEY, true);
        assertEquals(1f, aim.getZoom(1f));
        assertTrue(aim.getBlur(1f) > 0.5f);

        Minecraft.getInstance().options.keyShift.setDown(true);
        host.tick(1);
        assertFalse(aim.isActive());
    }

    @Test
    void leavesOnEscLostPowerDistanceOrATurnedModuleAndNeedsPowerToEnter() {
        BlockPos pos = new BlockPos(7300, 64, 20);
        module(pos);
        AimingModeManager aim = AimingModeManager.get();
        powered(pos, false);
        use(pos);
        assertFalse(aim.isActive());
        powered(pos, true);

        Runnable[] leave = {
            () -> InputConstants.setKeyDown(InputConstants.KEY_ESCAPE, true),
            () -> powered(pos, false),
            () -> host.localPlayer().setPos(Vec3.atBottomCenterOf(pos.north(7))),
            () -> set(pos, host.clientLevel().getBlockState(pos).setValue(AimingModuleBlock.FACING, Direction.EAST)),
        };
        for (Runnable cause : leave) {
            module(pos);
            use(pos);
            host.tick(1);
            assertTrue(aim.isActive());
            cause.run();
            host.tick(1);
            assertFalse(aim.isActive());
            InputConstants.PRESSED_KEYS.clear();
        }
    }

    @Test
    void zoomWaitsForTheEntryPressToBeReleasedAndIgnoresAnUnknownKey() {
        BlockPos pos = new BlockPos(7300, 64, 40);
        AimingModuleBlockEntity module = module(pos);
        AimingModeManager aim = AimingModeManager.get();
        InputConstants.setKeyDown(ZOOM_KEY, true);
        use(pos);
        host.tick(3);
        assertEquals(0f, aim.getZoom(1f));
        press(ZOOM_KEY, false);
        press(ZOOM_KEY, true);
        assertEquals(1f, aim.getZoom(1f));
        press(ZOOM_KEY, false);
        assertEquals(0f, aim.getZoom(1f));

        module.setBinds(Map.of("button_03", "key.keyboard.no_such_key"));
        press(ZOOM_KEY, true);
        assertEquals(0f, aim.getZoom(1f));
        assertTrue(aim.isActive());
    }

    @Test
    void thermalBindNeedsAPoweredThermalModuleAndSwitchesAfterItsDelay() {
        BlockPos pos = new BlockPos(7300, 64, 60);
        module(pos);
        AimingModeManager aim = AimingModeManager.get();
        SoundEvent on = CreateArmoredConstructs.THERMAL_TURN_ON.get(), off = CreateArmoredConstructs.THERMAL_TURN_OFF.get();
        long ons = played(on), offs = played(off), loops = played(CreateArmoredConstructs.THERMAL_WORK.get());
        powered(pos.east(), false);
        use(pos);
        host.tick(1);
        press(InputConstants.KEY_V, true);
        press(InputConstants.KEY_V, false);
        assertEquals(ons, played(on));

        powered(pos.east(), true);
        press(InputConstants.KEY_V, true);
        press(InputConstants.KEY_V, false);
        assertEquals(ons + 1, played(on));
        host.tick(45);
        assertFalse(aim.isThermalVisionActive());
        host.tick(10);
        assertTrue(aim.isThermalVisionActive());
        assertEquals(loops + 1, played(CreateArmoredConstructs.THERMAL_WORK.get()));

        // Once faded in, the bind turns it off again at once.
        host.tick(20);
        press(InputConstants.KEY_V, true);
        press(InputConstants.KEY_V, false);
        assertEquals(offs + 1, played(off));
        assertFalse(aim.isThermalVisionActive());

        // Thermal vision drops, with the off sound, when the thermal module loses power.
        host.tick(10);
        press(InputConstants.KEY_V, true);
        host.tick(60);
        assertTrue(aim.isThermalVisionActive());
        powered(pos.east(), false);
        host.tick(1);
        assertFalse(aim.isThermalVisionActive());
        assertEquals(offs + 2, played(off));
    }
}
