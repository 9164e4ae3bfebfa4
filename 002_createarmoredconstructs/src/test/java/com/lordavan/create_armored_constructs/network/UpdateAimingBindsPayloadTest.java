/*
 * UpdateAimingBindsPayload on the server: only a player in reach who may build changes the module;
 * slots missing from the map become unbound, unknown slots are dropped and an unknown pattern
 * falls back to the default.
 */
package com.lordavan.create_armored_constructs.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.AimingBinds;
import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
import com.lordavan.create_armored_constructs.block.CrosshairPattern;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UpdateAimingBindsPayloadTest {

    /**
     * A fixed position; freshModule replaces whatever block stands there at the start of each
     * test.
     */
    private static final BlockPos POS = new BlockPos(7600, 64, 0);

    private static StandInLauncher.Handle host;
    private Vec3 playerPos;
    private GameType gameType;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    /**
     * send moves the shared server player and the test changes its game mode, so both are saved
     * here and restored after each test.
     */
    @BeforeEach
    void remember() {
        playerPos = host.serverPlayer().position();
        gameType = host.serverPlayer().gameMode.getGameModeForPlayer();
    }

    @AfterEach
    void putBack() {
        host.serverPlayer().setPos(playerPos);
        host.serverPlayer().setGameMode(gameType);
    }

    private static AimingModuleBlockEntity freshModule() {
        // Setting air first removes any module left by an earlier run, so the next setBlock
        // creates a new block entity with default binds and pattern.
        host.level().setBlock(POS, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        host.level().setBlock(POS, CreateArmoredConstructs.AIMING_MODULE.get().defaultBlockState(), Block.UPDATE_ALL);
        return (AimingModuleBlockEntity) host.level().getBlockEntity(POS);
    }

    private static void send(Vec3 from, String slot, String key, String pattern) {
        ServerPlayer player = host.serverPlayer();
        player.setPos(from);
        // Each packet carries the given slot plus button_99, a slot the module does not know; the
        // map is copied into a mutable HashMap.
        HashMap<String, String> binds = new HashMap<>(Map.of(slot, key, "button_99", "key.keyboard.z"));
        PacketDistributor.sendToServer(new UpdateAimingBindsPayload(POS, binds, pattern));
    }

    @Test
    void onlyAPlayerInReachWhoMayBuildChangesTheModule() {
        AimingModuleBlockEntity module = freshModule();
        // Twelve blocks north is refused for being out of reach, then two blocks north in
        // adventure mode is refused because the player may not build; afterwards binds and pattern
        // are still the defaults.
        send(Vec3.atCenterOf(POS.north(12)), "button_00", "key.keyboard.g", "green");
        host.serverPlayer().setGameMode(GameType.ADVENTURE);
        send(Vec3.atCenterOf(POS.north(2)), "button_00", "key.keyboard.g", "green");
        assertEquals(AimingBinds.defaults(), module.getBinds());
        assertEquals(CrosshairPattern.WHITE, module.getCrosshairPattern());

        host.serverPlayer().setGameMode(GameType.SURVIVAL);
        // Seven blocks away in survival is accepted, so in this test the reach limit lies between
        // 7 and 12 blocks.
        send(Vec3.atCenterOf(POS.north(7)), "button_01", "key.keyboard.h", "green");
        assertEquals(CrosshairPattern.GREEN, module.getCrosshairPattern());
        // This packet binds only button_00, so button_03, which was never sent, reads UNBOUND;
        // button_99 is dropped, and the unknown pattern resets to WHITE instead of keeping GREEN
        // from the packet before.
        send(Vec3.atCenterOf(POS.north(7)), "button_00", "key.keyboard.g", "no_such_pattern");
        assertEquals("key.keyboard.g", module.getBind("button_00"));
        assertEquals(AimingBinds.UNBOUND, module.getBind("button_03"));
        assertFalse(module.getBinds().containsKey("button_99"));
        assertEquals(CrosshairPattern.WHITE, module.getCrosshairPattern());
    }
}
