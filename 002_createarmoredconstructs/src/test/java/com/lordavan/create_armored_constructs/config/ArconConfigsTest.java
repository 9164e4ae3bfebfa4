/*
 * The config files: the three specs register with their ranges and translation keys, a reloaded
 * server file is corrected and applied on the next server tick, and saves are batched, retried and
 * written on the side that owns them.
 */
package com.lordavan.create_armored_constructs.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.armor.thermal.ThermalSourceTags;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

class ArconConfigsTest {

    /** What ArconConfigSaveMixin does at the head of ModConfigSpec.save. */
    private static void saveAsMixin(ModConfigSpec spec) {
        if (!ArconConfigSaves.defer(spec)) spec.save();
    }

    @Test
    void reloadedServerFileIsCorrectedAndAppliedOnTheNextServerTick() {
        StandInLauncher.Handle h = ArconTestHost.boot();
        ModConfig server = h.container().getConfig(ModConfig.Type.SERVER).orElseThrow();
        assertSame(ArconConfigs.server().specification, server.getSpec());
        assertSame(ArconConfigs.client().specification, h.container().getConfig(ModConfig.Type.CLIENT).orElseThrow().getSpec());
        assertSame(ArconConfigs.common().specification, h.container().getConfig(ModConfig.Type.COMMON).orElseThrow().getSpec());

        Map<String, Object> saved = ArconConfigs.server().specification.toMap();
        long before = ThermalSourceTags.signature();
        try {
            Map<String, Object> edited = new HashMap<>(saved);
            edited.put("industrialFurnaceProcessingSpeed", 40);
            edited.put("externalHeat.lavaHeatOutput", 0.031D);
            ConfigTracker.reload(server, edited);
            // 40 is outside 1..16, so the default comes back; the heat output is kept.
            assertEquals(2, ArconConfigs.server().industrialFurnaceProcessingSpeed.get());
            assertEquals(0.031D, ArconConfigs.server().externalHeat.lavaHeatOutput.get());
            // The reload waits for the server thread: the heat signature changes only on its tick.
            assertEquals(before, ThermalSourceTags.signature());
            h.tick(1);
            assertNotEquals(before, ThermalSourceTags.signature());
        } finally {
            ConfigTracker.reload(server, saved);
            h.tick(1);
        }
        assertEquals(before, ThermalSourceTags.signature());
    }

    @Test
    void entriesCarryTheirRangesListRulesAndSectionKeys() {
        ModConfigSpec server = ArconConfigs.server().specification;
        ModConfigSpec.ValueSpec speed = server.getSpec().getRaw("industrialFurnaceProcessingSpeed");
        assertEquals(1, (Integer) speed.getRange().getMin());
        assertEquals(16, (Integer) speed.getRange().getMax());
        assertEquals("arcon.config.server.industrialFurnaceProcessingSpeed", speed.getTranslationKey());

        ModConfigSpec.ValueSpec nested = server.getSpec().getRaw("compatibility.materials.enableCrossModMaterials");
        assertEquals("arcon.config.server.compatibility.materials.enableCrossModMaterials", nested.getTranslationKey());
        assertEquals("arcon.config.server.compatibility.materials", server.getLevelTranslationKey(List.of("compatibility", "materials")));
        assertEquals("arcon.config.server.compatibility", server.getLevelTranslationKey(List.of("compatibility")));

        // Float settings keep their float bounds.
        ModConfigSpec.ValueSpec zoom = ArconConfigs.client().specification.getSpec().getRaw("aiming.zoomFovFactor");
        assertEquals(0.99D, (Double) zoom.getRange().getMax(), 1e-6);
        assertEquals("arcon.config.client.aiming.zoomFovFactor", zoom.getTranslationKey());

        // Id lists accept registry ids only, and may be empty.
        ModConfigSpec.ValueSpec vents = server.getSpec().getRaw("ammoCookoff.ventWhitelist");
        assertTrue(vents.test(List.of()));
        assertTrue(vents.test(List.of("minecraft:iron_bars", "create:fluid_pipe")));
        assertFalse(vents.test(List.of("minecraft:iron_bars", "Not An Id")));
        assertFalse(vents.test(List.of(7)));
    }

    @Test
    void savesAreBatchedRetriedAndWrittenByTheOwningSide() throws InterruptedException {
        StandInLauncher.Handle h = ArconTestHost.boot();
        ModConfigSpec server = ArconConfigs.server().specification;
        ModConfigSpec client = ArconConfigs.client().specification;
        assertFalse(ArconConfigSaves.defer(new ModConfigSpec.Builder().build()), "another mod's spec saves at once");

        // Three saves before a tick become one write per file, each on its own side's tick.
        int serverSaves = server.getSaveCount();
        int clientSaves = client.getSaveCount();
        saveAsMixin(server);
        saveAsMixin(server);
        saveAsMixin(client);
        assertEquals(2, ArconConfigSaves.pendingCount());
        assertEquals(serverSaves, server.getSaveCount());
        h.tick(1);
        assertEquals(0, ArconConfigSaves.pendingCount());
        assertEquals(serverSaves + 1, server.getSaveCount());
        assertEquals(clientSaves + 1, client.getSaveCount());

        // The server file waits for the integrated server's flush; with no server running, the
        // client's flush writes it.
        MinecraftServer running = ServerLifecycleHooks.getCurrentServer();
        saveAsMixin(server);
        ArconConfigSaves.flush(true);
        assertEquals(1, ArconConfigSaves.pendingCount());
        try {
            ServerLifecycleHooks.setCurrentServer(null);
            ArconConfigSaves.flush(false);
            assertEquals(1, ArconConfigSaves.pendingCount());
            ArconConfigSaves.flush(true);
        } finally {
            ServerLifecycleHooks.setCurrentServer(running);
        }
        assertEquals(serverSaves + 2, server.getSaveCount());

        // A failing save is tried three times, 100 ms apart; a save asked for during the flush is
        // not deferred again.
        AtomicInteger attempts = new AtomicInteger();
        server.setSaveHandler(spec -> {
            attempts.incrementAndGet();
            assertFalse(ArconConfigSaves.defer(spec));
            throw new IllegalStateException("disk full");
        });
        try {
            saveAsMixin(server);
            h.tick(2);
            assertEquals(1, attempts.get());
            assertEquals(1, ArconConfigSaves.pendingCount());
            for (int i = 0; i < 3; i++) {
                Thread.sleep(110);
                h.tick(1);
            }
            assertEquals(3, attempts.get());
            assertEquals(0, ArconConfigSaves.pendingCount());
        } finally {
            server.setSaveHandler(null);
        }
    }
}
