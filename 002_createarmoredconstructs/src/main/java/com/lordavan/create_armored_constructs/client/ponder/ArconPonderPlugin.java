/*
 * Registers the mod's Ponder scenes under the "arcon" mod id by handing the helper to
 * ArconPonderScenes. A nested client-only event subscriber also drives SablePonderPhysics through
 * the client lifecycle. It calls cleanupInactive after every client tick, and closeActive when the
 * player logs out or the game shuts down. Each handler first checks that both the "sable" and
 * "simulated" mods are loaded, so SablePonderPhysics is reached only when both are present.
 */
package com.lordavan.create_armored_constructs.client.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

public class ArconPonderPlugin implements PonderPlugin
{
    @Override
    public String getModId()
    {
        return "arcon";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper)
    {
        ArconPonderScenes.register(helper);
    }

    @EventBusSubscriber(modid = "arcon", value = Dist.CLIENT)
    public static final class PhysicsLifecycle
    {
        /**
         * The check runs on every event and is not cached; if either mod is missing, all three
         * handlers do nothing.
         */
        private static boolean available()
        {
            return ModList.get().isLoaded("sable") && ModList.get().isLoaded("simulated");
        }

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event)
        {
            // Runs in the Post phase, once per client tick.
            if (available()) SablePonderPhysics.cleanupInactive();
        }

        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut event)
        {
            // Logout and shutdown both call closeActive, while the per-tick handler only calls
            // cleanupInactive.
            if (available()) SablePonderPhysics.closeActive();
        }

        @SubscribeEvent
        public static void shutdown(GameShuttingDownEvent event)
        {
            if (available()) SablePonderPhysics.closeActive();
        }
    }
}
