/*
 * Hooks config handling into the server lifecycle. At the start of each server tick, pending saves
 * are flushed and any queued reload is applied. On shutdown, saves are flushed once more and the
 * runtime reload state is reset.
 */
package com.lordavan.create_armored_constructs.config;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "arcon")
public final class ArconConfigRuntimeEvents {
    @SubscribeEvent
    public static void tick(ServerTickEvent.Pre event) {
        ArconConfigSaves.flush(false);
        ArconConfigs.applyPendingReload(event.getServer());
    }
    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        ArconConfigSaves.flush(false);
        ArconConfigs.resetRuntimeReload();
    }
}
