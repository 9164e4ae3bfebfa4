/*
 * Aiming configuration: sneak-using the module on the client opens its screen; binding a slot to a
 * key, cycling the crosshair and Apply send UpdateAimingBindsPayload, and the server's module,
 * used by a player in reach, keeps the new binds and pattern.
 */
package com.lordavan.create_armored_constructs.client.aiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.AimingBinds;
import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
import com.lordavan.create_armored_constructs.block.CrosshairPattern;
import com.lordavan.create_armored_constructs.network.UpdateAimingBindsPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the screen only through mouseClicked and keyPressed, at positions relative to the GUI's
 * left and top edges or by widget index; results are read from the server's block entity or from
 * the last payload PacketDistributor recorded.
 */
class AimingModuleConfigScreenTest {

    private static StandInLauncher.Handle host;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    /**
     * The index follows the order of children(); for example, 0 opens the customize page and 2
     * applies. Clicking one pixel inside the widget's top-left corner with mouse button 0 lands
     * inside any widget at least two pixels wide and high.
     */
    private static void click(AimingModuleConfigScreen screen, int widget) {
        AbstractWidget button = (AbstractWidget) screen.children().get(widget);
        screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
    }

    @Test
    void bindsChosenOnTheScreenReachTheServersModule() {
        // Each test uses its own coordinates so blocks placed by one test never overlap the
        // other's.
        BlockPos pos = new BlockPos(7500, 64, 0);
        BlockState state = CreateArmoredConstructs.AIMING_MODULE.get().defaultBlockState();
        host.level().setBlock(pos, state, Block.UPDATE_ALL);
        // One tick lets the server's block change reach the client level, where the use below
        // happens.
        host.tick(1);
        Vec3 serverPos = host.serverPlayer().position();
        // Moves the server player three blocks in front of the module, within reach, so the
        // server's module keeps the binds the payload carries; the old position is restored in
        // finally.
        host.serverPlayer().setPos(Vec3.atBottomCenterOf(pos.north(3)));
        LocalPlayer player = host.localPlayer();
        try {
            // Holding sneak during the use opens the configuration screen instead of entering aim
            // mode; sneak is released straight afterwards and again in finally.
            player.setShiftKeyDown(true);
            state.useWithoutItem(host.clientLevel(), player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
            player.setShiftKeyDown(false);
            AimingModuleConfigScreen screen = assertInstanceOf(AimingModuleConfigScreen.class, Minecraft.getInstance().screen);

            // Slot button_00 (right column, top row: 202..219 x 39..55 of the 254-wide source at 9/8) listens, then takes G.
            screen.mouseClicked(screen.getGuiLeft() + 236, screen.getGuiTop() + 52, 0);
            screen.keyPressed(71, 0, 0); // G
            click(screen, 0); // customize page
            click(screen, 4); // swipe right: WHITE -> GREEN
            click(screen, 2); // apply
            // Apply sends the payload and closes the screen.
            assertNull(Minecraft.getInstance().screen);
        } finally {
            host.serverPlayer().setPos(serverPos);
            player.setShiftKeyDown(false);
        }
        // Read from the server level, so these values prove the payload arrived and was applied.
        AimingModuleBlockEntity module = (AimingModuleBlockEntity) host.level().getBlockEntity(pos);
        assertEquals("key.keyboard.g", module.getBind("button_00"));
        // A slot left untouched on the screen keeps its default mouse bind.
        assertEquals("key.mouse.right", module.getBind("button_03"));
        assertEquals(CrosshairPattern.GREEN, module.getCrosshairPattern());
    }

    @Test
    void listeningSlotTakesAMouseButtonOrIsUnboundOrCancelledAndResetRestoresDefaults() {
        BlockPos pos = new BlockPos(7500, 64, 10);
        // Opened directly, with no block placed, because this test reads only the sent payload;
        // slots missing from this map show their defaults, as button_04's V below shows.
        AimingModuleConfigScreen.open(pos, Map.of("button_01", "key.keyboard.x"), CrosshairPattern.WHITE);
        AimingModuleConfigScreen screen = (AimingModuleConfigScreen) Minecraft.getInstance().screen;
        int left = screen.getGuiLeft(), top = screen.getGuiTop();
        // Left column, top row is button_03; right column, middle row is button_01.
        screen.mouseClicked(left + 40, top + 52, 0);
        // The second click, made with mouse button 2 while button_03 is listening, binds that slot
        // to the middle mouse button.
        screen.mouseClicked(left + 40, top + 52, 2);
        screen.mouseClicked(left + 236, top + 74, 0);
        // Backspace while button_01 is listening unbinds it, replacing its x bind with UNBOUND.
        screen.keyPressed(InputConstants.KEY_BACKSPACE, 0, 0);
        screen.mouseClicked(left + 40, top + 74, 0);
        // Escape cancels listening for the left column's middle slot and leaves its bind
        // unchanged; the clicks after it still reach the customize page and Apply.
        screen.keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
        click(screen, 0);
        click(screen, 3); // swipe left wraps WHITE -> RED
        click(screen, 2);
        UpdateAimingBindsPayload sent = lastSent();
        assertEquals("key.mouse.middle", sent.binds().get("button_03"));
        assertEquals(AimingBinds.UNBOUND, sent.binds().get("button_01"));
        assertEquals("key.keyboard.v", sent.binds().get("button_04"));
        assertEquals("red", sent.patternId());

        AimingModuleConfigScreen.open(pos, Map.of("button_01", "key.keyboard.x"), CrosshairPattern.GREEN);
        screen = (AimingModuleConfigScreen) Minecraft.getInstance().screen;
        // Reset restores both the default binds and the white pattern, overriding the custom
        // button_01 bind and the green pattern the screen was opened with.
        click(screen, 1); // reset
        click(screen, 2);
        assertEquals(AimingBinds.defaults(), lastSent().binds());
        assertEquals("white", lastSent().patternId());
    }

    private static UpdateAimingBindsPayload lastSent() {
        // Takes the most recent recorded send and casts it, so the last packet sent must be this
        // payload type.
        var sent = PacketDistributor.getSent();
        return (UpdateAimingBindsPayload) sent.get(sent.size() - 1).payload();
    }
}
