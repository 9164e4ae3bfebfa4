package com.lordavan.create_armored_constructs.client.aiming;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Hides a set of vanilla HUD layers while aim mode is active:
 *
 * <ul>
 *   <li>Crosshair.</li>
 *   <li>Hotbar + selected-item-name banner.</li>
 *   <li>HP, armor, food, air, mount-health.</li>
 *   <li>XP bar + level, jump meter, effects, boss bars, spectator tooltip.</li>
 * </ul>
 *
 * The rest of the vanilla HUD renders unchanged. This is a pure visual gate —
 * nothing here blocks scroll/key handling.
 */
@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class AimingHudSuppressor {

    private static final Set<ResourceLocation> SUPPRESSED_LAYERS = Set.of(
            VanillaGuiLayers.CROSSHAIR,           // crosshair
            VanillaGuiLayers.HOTBAR,              // hotbar backing strip + 9-slot row
            VanillaGuiLayers.JUMP_METER,          // mount jump meter
            VanillaGuiLayers.EXPERIENCE_BAR,      // XP progress bar
            VanillaGuiLayers.PLAYER_HEALTH,       // hearts row above hotbar
            VanillaGuiLayers.ARMOR_LEVEL,         // armor row
            VanillaGuiLayers.FOOD_LEVEL,          // hunger row
            VanillaGuiLayers.VEHICLE_HEALTH,      // mount hearts row
            VanillaGuiLayers.AIR_LEVEL,           // bubble row when submerged
            VanillaGuiLayers.SELECTED_ITEM_NAME,  // "Diamond Sword" banner after scrolling
            VanillaGuiLayers.SPECTATOR_TOOLTIP,   // spectator submenu
            VanillaGuiLayers.EXPERIENCE_LEVEL,    // large XP-level number
            VanillaGuiLayers.EFFECTS,             // potion-effect icons
            VanillaGuiLayers.BOSS_OVERLAY         // boss HP bars
    );

    private AimingHudSuppressor() {}

    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (!AimingModeManager.get().isActive()) return;
        if (SUPPRESSED_LAYERS.contains(event.getName())) {
            event.setCanceled(true);
        }
    }
}
