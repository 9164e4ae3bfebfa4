/*
 * Declares the mod's single rebindable key, ROTATE, defaulting to R. Registers it on the
 * client-side mod event bus so it appears in the controls menu under the mod's own category.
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
    /**
     * Translation key of the controls-menu category.
     */
    public static final String KEY_CATEGORY = "key.categories.arcon";
    /**
     * A keyboard mapping with a default of R; players can rebind it.
     */
    public static final KeyMapping ROTATE = new KeyMapping(
        "key.arcon.rotate_platform",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_R,
        KEY_CATEGORY
    );

    private ArconKeybindings() {
    }

    /**
     * Fired once during client startup. A mapping not registered here is not listed in the
     * controls menu.
     */
    @SubscribeEvent
    public static void onRegisterKeys(final RegisterKeyMappingsEvent event) {
        event.register(ROTATE);
    }
}
