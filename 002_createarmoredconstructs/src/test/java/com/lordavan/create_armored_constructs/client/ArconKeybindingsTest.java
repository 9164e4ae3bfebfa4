/*
 * The rotate key: registered as R under the mod's category, and a press while holding a platform
 * turns the placement a quarter and stages it on the server; holding the key turns it once.
 */
package com.lordavan.create_armored_constructs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.network.PendingRotations;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Finds the rotate mapping among those collected by posting RegisterKeyMappingsEvent on the mod
 * bus, checks its key and category, then holds and releases it over ticks while reading the
 * client's quarter-turn count, its target angle and the server's PendingRotations entry for the
 * player. The static rotation state is reset before the presses and again in finally.
 */
class ArconKeybindingsTest {

    @Test
    void rotateKeyTurnsTheHeldPlatformAndStagesItOnTheServer() {
        StandInLauncher.Handle h = ArconTestHost.boot();
        KeyMapping rotate = h.modBus().post(new RegisterKeyMappingsEvent()).getMappings().stream()
                .filter(k -> k.getName().equals("key.arcon.rotate_platform")).findFirst().orElseThrow();
        assertEquals(GLFW.GLFW_KEY_R, rotate.getKey().getValue());
        assertEquals("key.categories.arcon", rotate.getCategory());

        UUID player = h.serverPlayer().getUUID();
        ClientRotationState.reset();
        try {
            // Without a platform in hand the key does nothing.
            rotate.setDown(true);
            h.tick(1);
            assertEquals(0, ClientRotationState.rotation);

            h.localPlayer().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_ITEM.get()));
            // The key has been held since before the platform arrived, yet over three ticks it
            // turns only once, and the server holds the same count.
            h.tick(3);
            assertEquals(1, ClientRotationState.rotation);
            assertEquals(1, PendingRotations.get(player));
            // Releasing for a tick and pressing again counts as a new press: the count reaches 2.
            rotate.setDown(false);
            h.tick(1);
            rotate.setDown(true);
            h.tick(1);
            assertEquals(2, ClientRotationState.rotation);
            assertEquals(2, PendingRotations.get(player));
            // Two quarter turns give a target of 180 degrees.
            assertEquals(180f, ClientRotationState.targetAngleDeg);
        } finally {
            // Release the key and empty the hand, then reset client and server rotation state so
            // later tests start at 0.
            rotate.setDown(false);
            h.localPlayer().setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            h.tick(1);
            ClientRotationState.reset();
            PendingRotations.clear(player);
        }
    }
}
