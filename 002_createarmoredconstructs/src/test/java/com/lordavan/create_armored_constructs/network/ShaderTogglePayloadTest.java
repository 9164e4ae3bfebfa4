/*
 * ShaderTogglePayload on the client: only the thermal shader's name switches ThermalShaderManager,
 * which fades in by 0.05 and out by 0.08 per client tick.
 */
package com.lordavan.create_armored_constructs.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lordavan.create_armored_constructs.client.shader.ThermalShaderManager;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShaderTogglePayloadTest {

    private static StandInLauncher.Handle host;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    @Test
    void onlyTheThermalShaderFadesInAndOutAtItsRates() {
        ThermalShaderManager shader = ThermalShaderManager.get();
        ServerPlayer player = host.serverPlayer();
        // The payload reaches the client only as the host ticks; any name other than the thermal
        // shader leaves progress at 0 after 5 ticks.
        PacketDistributor.sendToPlayer(player, new ShaderTogglePayload("night_vision", true));
        host.tick(5);
        assertEquals(0f, shader.getActivationProgress());

        PacketDistributor.sendToPlayer(player, new ShaderTogglePayload("thermal_vision", true));
        // Ten ticks at 0.05 per tick give 0.5; the 1e-4 tolerance absorbs float accumulation.
        host.tick(10);
        assertEquals(0.5f, shader.getActivationProgress(), 1e-4);
        PacketDistributor.sendToPlayer(player, new ShaderTogglePayload("thermal_vision", false));
        // Fading out from 0.5 at 0.08 per tick, 5 ticks give 0.5 - 0.4 = 0.1.
        host.tick(5);
        assertEquals(0.1f, shader.getActivationProgress(), 1e-4);
        // Two more ticks would reach 0.1 - 0.16 = -0.06, so the exact 0 shows the progress stops
        // at zero.
        host.tick(2);
        assertEquals(0f, shader.getActivationProgress());
    }
}
