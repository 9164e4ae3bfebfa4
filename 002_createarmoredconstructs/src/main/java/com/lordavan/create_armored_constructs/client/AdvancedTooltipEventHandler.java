/*
 * Client-side helpers for hull armor tooltips. They sort items into materials and paint styles by
 * looking for substrings in the item's registry path. The material key they produce feeds a fixed
 * tier and durability table. A static Ctrl press time is shared by every tooltip and reset to zero
 * each time a tooltip gathers its components.
 */
package com.lordavan.create_armored_constructs.client;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

@EventBusSubscriber(modid = "arcon", value = Dist.CLIENT)
public class AdvancedTooltipEventHandler {

    // Hold delay in milliseconds.
    private static long ctrlPressTime = 0;
    private static final long HOLD_DELAY = 500;

    /** Returns the recorded Ctrl press time (0 if none). */
    public static long getCtrlPressTime() { return ctrlPressTime; }

    // Reset the timer at the start of a new tooltip gather cycle
    @SubscribeEvent
    public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
        ctrlPressTime = 0;  // Reset on each new tooltip
    }

    /**
     * Mix two RGB colors.
     * @param color1 First color (ARGB format, alpha ignored)
     * @param color2 Second color (ARGB format, alpha ignored)
     * @param ratio  0.0 = 100% color1, 1.0 = 100% color2
     */
    private static int mixColors(int color1, int color2, float ratio) {
        // Extract RGB components
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        // Mix components
        int r = (int)(r1 + (r2 - r1) * ratio);
        // Each channel is interpolated and then cut to an int. Mixing 0xFF0000 and 0x0000FF at 0.5
        // gives r = 255 - 127.5 = 127 and b = 127, so the result is 0x7F007F.
        int g = (int)(g1 + (g2 - g1) * ratio);
        int b = (int)(b1 + (b2 - b1) * ratio);

        // The alpha bits of the result are always zero.
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Map an item registry name to a material key used for color and offset lookups.
     */
    public static String getMaterialKey(ItemStack stack) {
        // The first substring found wins, in the order listed. A path holding both "boron" and
        // "snow" maps to "boron".
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // A missing registry key falls back to "rolled", the same value as the final default.
        if (rl == null) return "rolled";
        String n = rl.getPath();
        if (n.contains("aluminum"))  return "aluminum";
        if (n.contains("titanium"))  return "titanium";
        if (n.contains("boron"))     return "boron";
        if (n.contains("ceramic"))   return "ceramic";
        if (n.contains("nickel"))    return "nickel";
        if (n.contains("rolled"))  return "rolled";
        return "rolled";
    }

    /**
     * Returns {tier, durability} for a material identified by its tooltip key
     * (the same string returned by {@link #getMaterialKey}). The fallback
     * {@code tier=1 durability=15} is used for unknown materials.
     */
    public static int[] getMaterialStats(String materialKey) {
        // A new array is built on every call. For example, hull_boron_snow gives the key "boron",
        // and that gives tier 6 and durability 48.
        return switch (materialKey) {
            case "aluminum"  -> new int[]{2,  8};
            case "rolled"    -> new int[]{1, 15};
            case "nickel"    -> new int[]{2, 22};
            case "titanium"  -> new int[]{5, 28};
            case "ceramic"   -> new int[]{4, 34};
            case "boron"     -> new int[]{6, 48};
            default          -> new int[]{1, 15};
        };
    }

    /**
     * Resolve the tooltip description translation key for a hull armor item.
     */
    private static String getDescriptionTranslationKey(ItemStack stack) {
        // With no registry key the path becomes "", which matches nothing and so falls through to
        // the green description.
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String itemName = rl != null ? rl.getPath() : "";

        // "snow" is checked before the other styles, so a path holding both "snow" and "dark" gets
        // the snow text.
        if (itemName.contains("snow")) {
            return "tooltip.arcon.hull_armor.desc.snow";
        } else if (itemName.contains("dark")) {
            return "tooltip.arcon.hull_armor.desc.dark";
        } else if (itemName.contains("desert")) {
            return "tooltip.arcon.hull_armor.desc.desert";
        } else if (itemName.contains("forest")) {
            return "tooltip.arcon.hull_armor.desc.forest";
        }
        return "tooltip.arcon.hull_armor.desc.green";
    }

    private static boolean isHullArmor(ItemStack stack) {
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (rl == null) return false;
        String itemName = rl.getPath();
        // Any item whose path starts with "hull_" counts, whatever its material or paint.
        return itemName.startsWith("hull_");
    }

    /**
     * Check if item is a Steel Grid armor.
     */
    private static boolean isSteelGrid(ItemStack stack) {
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (rl == null) return false;
        String itemName = rl.getPath();
        // The whole path must match exactly; a longer path that only contains this text does not
        // count.
        return itemName.equals("hull_steel_grid");
    }

    /**
     * Check if item is a Ceramic Snow armor.
     */
    private static boolean isCeramicSnow(ItemStack stack) {
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // An exact path match, like the steel grid check above.
        return rl != null && rl.getPath().equals("hull_ceramic_snow");
    }

    /**
     * Check if item is Boron Snow armor.
     */
    private static boolean isBoronSnow(ItemStack stack) {
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // An exact path match on the boron snow path.
        return rl != null && rl.getPath().equals("hull_boron_snow");
    }
}
