/*
 * Resets client-side state when the player leaves a world. On logout it clears world caches, the
 * ponder tooltip cache and rotation state, and cancels any seat interaction. When a level unloads
 * it does a smaller cleanup.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.client.tooltip.ClientHullArmor3DTooltipComponent;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

// Clears client-side world caches on logout and client level unload.
@EventBusSubscriber(modid = "arcon", value = Dist.CLIENT)
public final class ArconClientLifecycle {

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientEventHandler.clearWorldCaches();
        ClientHullArmor3DTooltipComponent.clearPonderSceneWorldCache();
        ClientRotationState.reset();
        StructuralSteelSeatClient.cancel();
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // LevelEvent.Unload also fires for server levels in single-player, so this check limits
        // the cleanup to client levels. Unlike logout, it keeps the world caches and rotation
        // state.
        if (event.getLevel().isClientSide()) {
            ClientHullArmor3DTooltipComponent.clearPonderSceneWorldCache();
            StructuralSteelSeatClient.cancel();
        }
    }
}
