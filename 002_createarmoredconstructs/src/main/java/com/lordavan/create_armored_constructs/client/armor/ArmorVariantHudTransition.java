/*
 * Fades most vanilla HUD layers out while the armour variant screen opens, by tinting each listed
 * layer with an alpha of one minus the screen's open progress. The pre-layer handler sets that
 * tint or skips the layer entirely. The post-layer handler resets the colour to opaque white so
 * the tint does not spill into layers drawn afterwards.
 */
package com.lordavan.create_armored_constructs.client.armor;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ArmorVariantHudTransition {
    private static final Set<ResourceLocation> FADING_LAYERS = Set.of(
            VanillaGuiLayers.CROSSHAIR,
            VanillaGuiLayers.HOTBAR,
            VanillaGuiLayers.JUMP_METER,
            VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.PLAYER_HEALTH,
            VanillaGuiLayers.ARMOR_LEVEL,
            VanillaGuiLayers.FOOD_LEVEL,
            VanillaGuiLayers.VEHICLE_HEALTH,
            VanillaGuiLayers.AIR_LEVEL,
            VanillaGuiLayers.SELECTED_ITEM_NAME,
            VanillaGuiLayers.SPECTATOR_TOOLTIP,
            VanillaGuiLayers.EXPERIENCE_LEVEL,
            VanillaGuiLayers.EFFECTS,
            VanillaGuiLayers.BOSS_OVERLAY
    );

    private ArmorVariantHudTransition() {
    }

    @SubscribeEvent
    public static void beforeHudLayer(RenderGuiLayerEvent.Pre event) {
        if (!FADING_LAYERS.contains(event.getName())) {
            return;
        }
        float visibility = hudVisibility();
        // At full visibility the colour is left as it is.
        if (visibility >= 0.999F) {
            return;
        }
        // Near zero the layer is cancelled outright, and the colour is reset first so nothing
        // drawn afterwards inherits a tint.
        if (visibility <= 0.001F) {
            event.getGuiGraphics().setColor(1.0F, 1.0F, 1.0F, 1.0F);
            event.setCanceled(true);
            return;
        }
        event.getGuiGraphics().setColor(1.0F, 1.0F, 1.0F, visibility);
    }

    @SubscribeEvent
    public static void afterHudLayer(RenderGuiLayerEvent.Post event) {
        if (FADING_LAYERS.contains(event.getName())) {
            event.getGuiGraphics().setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static float hudVisibility() {
        // Visibility follows the eased open progress; for example, 0.875 halfway through opening
        // gives 0.125. Any other screen, or no screen, keeps the HUD fully visible.
        if (Minecraft.getInstance().screen instanceof ArmorVariantScreen screen) {
            return 1.0F - screen.overallOpenProgress();
        }
        return 1.0F;
    }
}
