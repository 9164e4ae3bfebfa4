/*
 * Clears the shared DynamicProtectionData once the server has stopped, so data loaded during that
 * run does not stay in place after it.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "arcon")
public final class EraLifecycle {
	private EraLifecycle() {}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) { DynamicProtectionData.clear(); }
}
