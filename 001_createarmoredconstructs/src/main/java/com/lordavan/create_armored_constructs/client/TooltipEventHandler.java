/*
 * Maps each tooltip data class to the client component that draws it, registered once on the
 * client mod bus; when an item's tooltip carries one of these data objects, the game calls the
 * matching constructor to build its renderer.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.client.tooltip.ClientFadeInTextTooltipComponent;
import com.lordavan.create_armored_constructs.client.tooltip.ClientHullArmor3DTooltipComponent;
import com.lordavan.create_armored_constructs.client.tooltip.ClientHullArmorTooltipComponent;
import com.lordavan.create_armored_constructs.client.tooltip.FadeInTextTooltipComponent;
import com.lordavan.create_armored_constructs.client.tooltip.HullArmor3DTooltipComponent;
import com.lordavan.create_armored_constructs.client.tooltip.HullArmorTooltipComponent;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

/**
 * Event handler for client-side tooltip component registration
 */
@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class TooltipEventHandler {

    /**
     * Each register call pairs one data class with one factory, so a new tooltip data type needs
     * its own line here or the client cannot turn it into a drawable component.
     */
    @SubscribeEvent
    public static void registerClientTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        // Register custom tooltip components
        event.register(HullArmorTooltipComponent.class, ClientHullArmorTooltipComponent::new);
        event.register(HullArmor3DTooltipComponent.class, ClientHullArmor3DTooltipComponent::new);
        event.register(FadeInTextTooltipComponent.class, ClientFadeInTextTooltipComponent::new);
    }
}
