/*
 * Clears every unknown-projectile cache and counter when the server stops, so that state from one
 * server session does not reach the next.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era.unknown;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "arcon")
public final class UnknownProjectileLifecycle {
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        UnknownProjectileRuntime.clear();
    }
}
