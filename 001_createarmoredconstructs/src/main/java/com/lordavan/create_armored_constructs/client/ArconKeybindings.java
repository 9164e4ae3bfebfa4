/*
 * Declares one key mapping, bound to R by default under the mod's own key category, and registers
 * it during the client-only mod-bus RegisterKeyMappingsEvent. ClientEventHandler reads
 * ROTATE.isDown() once per client tick to rotate the platform placement preview.
 */
package com.lordavan.create_armored_constructs.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ArconKeybindings {
    public static final String KEY_CATEGORY = "key.categories.arcon";

    /**
     * R is only the default binding. Code should read this mapping's state rather than check
     * GLFW_KEY_R directly.
     */
    public static final KeyMapping ROTATE = new KeyMapping(
            "key.arcon.rotate_platform",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            KEY_CATEGORY
    );

    private ArconKeybindings() {
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(ROTATE);
    }
}
