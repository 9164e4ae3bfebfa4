/*
 * /shader test: lists the shaders, toggles the thermal shader of the player who runs it through
 * ShaderTogglePayload (the client's ThermalShaderManager fades in and out), refuses unknown names,
 * the console and players below permission level 2. While thermal vision is on, the frame's
 * after-level stage runs the post-process pass (which stops at GL in the stand-in host).
 */
package com.lordavan.create_armored_constructs.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.client.shader.ThermalShaderManager;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class ShaderCommandTest {

    private static StandInLauncher.Handle host;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    private static CommandSourceStack source(boolean player, int permission) {
        return new CommandSourceStack(player ? host.serverPlayer() : null, host.level(), host.server(),
                new Vec3(7000.5, 64, 0.5), permission);
    }

    private static String run(CommandSourceStack source, String command) {
        host.server().getCommands().performPrefixedCommand(source, command);
        var messages = source.getFailureMessages().isEmpty() ? source.getSuccessMessages() : source.getFailureMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    private static void renderStage(RenderLevelStageEvent.Stage stage) {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, mc.levelRenderer, new PoseStack(), new Matrix4f(), new Matrix4f(),
                0, mc.getTimer(), new Camera()));
    }

    @Test
    void togglesTheThermalShaderOfThePlayerWhoRunsIt() {
        ThermalShaderManager shader = ThermalShaderManager.get();
        assertEquals("Shader 'thermal_vision' activated", run(source(true, 2), "/shader test thermal_vision"));
        host.tick(25);
        assertEquals(1.0f, shader.getActivationProgress());
        assertTrue(shader.isThermalActive());
        // The pass draws over the finished level only: it reaches GL at the after-level stage alone.
        assertDoesNotThrow(() -> renderStage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));
        assertThrows(LinkageError.class, () -> renderStage(RenderLevelStageEvent.Stage.AFTER_LEVEL));

        assertEquals("Shader 'thermal_vision' deactivated", run(source(true, 2), "/shader test thermal_vision"));
        host.tick(25);
        assertFalse(shader.isThermalActive());
    }

    @Test
    void listsShadersAndRefusesWhatItCannotServe() {
        assertEquals("Available shaders: thermal_vision", run(source(true, 2), "/shader test"));
        assertEquals("Unknown shader: night_vision", run(source(true, 2), "/shader test night_vision"));
        // The console has no player to toggle, and level 1 does not see the command.
        CommandSourceStack console = source(false, 4);
        assertEquals(0, host.server().getCommands().performPrefixedCommand(console, "shader test thermal_vision"));
        assertFalse(console.getFailureMessages().isEmpty());
        CommandSourceStack moderator = source(true, 1);
        assertEquals(0, host.server().getCommands().performPrefixedCommand(moderator, "shader test"));
        assertTrue(moderator.getSuccessMessages().isEmpty());
        assertFalse(ThermalShaderManager.get().isThermalActive());
    }
}
