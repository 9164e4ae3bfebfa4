/*
 * Runs pending config saves from the client tick loop, calling ArconConfigSaves.flush(true) at the
 * start of every client tick. It is subscribed only on the physical client.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.config.ArconConfigSaves;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

// Flushes pending config saves every client tick.
@EventBusSubscriber(modid = "arcon", value = Dist.CLIENT)
public final class ArconClientConfigEvents {
    @SubscribeEvent
    public static void tick(ClientTickEvent.Pre e) {
        ArconConfigSaves.flush(true);
    }
}
