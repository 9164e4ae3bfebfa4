/*
 * Classifies items on the client for hull armor tooltips by testing substrings and prefixes of
 * each item's registry path. It maps an item to a material key, a pair of material numbers or a
 * description translation key. A NeoForge client-side subscriber also zeroes a shared static press
 * timestamp whenever tooltip components are gathered, so getCtrlPressTime reads zero right after
 * each gather.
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

    private static long ctrlPressTime = 0L;
    private static final long HOLD_DELAY = 500L;

    public static long getCtrlPressTime() {
        return ctrlPressTime;
    }

    @SubscribeEvent
    public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
        // Runs on every tooltip gather, so a timestamp stored here lasts only until the next
        // tooltip is built.
        ctrlPressTime = 0L;
    }

    /**
     * Blends the RGB channels linearly and drops both alpha bytes, so only the low 24 bits are
     * returned; e.g. 0x000000 and 0xFF0000 at mix 0.5 give red 0 + 255 × 0.5 = 127.5, truncated to
     * 127, so 0x7F0000.
     */
    private static int mixColors(int colorA, int colorB, float mix) {
        int rA = (colorA >> 16) & 0xFF;
        int gA = (colorA >> 8) & 0xFF;
        int bA = colorA & 0xFF;
        int rB = (colorB >> 16) & 0xFF;
        int gB = (colorB >> 8) & 0xFF;
        int bB = colorB & 0xFF;
        int r = (int) (rA + (rB - rA) * mix);
        int g = (int) (gA + (gB - gA) * mix);
        int b = (int) (bA + (bB - bA) * mix);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * The first matching substring wins, so a path containing both "titanium" and "boron" yields
     * "titanium"; e.g. "hull_boron_brown" gives "boron". Unregistered items and paths with no
     * match both fall back to "rolled".
     */
    public static String getMaterialKey(ItemStack stack) {
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (rl == null) return "rolled";
        String name = rl.getPath();
        if (name.contains("aluminum")) return "aluminum";
        if (name.contains("titanium")) return "titanium";
        if (name.contains("boron")) return "boron";
        if (name.contains("ceramic")) return "ceramic";
        if (name.contains("nickel")) return "nickel";
        if (name.contains("rolled")) return "rolled";
        return "rolled";
    }

    /**
     * Builds a fresh two-element array on each call, so callers may change it; any unknown key
     * gets the same pair as "rolled".
     */
    public static int[] getMaterialStats(String materialKey) {
        return switch (materialKey) {
            case "aluminum" -> new int[]{2, 8};
            case "titanium" -> new int[]{5, 28};
            case "boron" -> new int[]{6, 48};
            case "ceramic" -> new int[]{4, 34};
            case "nickel" -> new int[]{2, 22};
            case "rolled" -> new int[]{1, 15};
            default -> new int[]{1, 15};
        };
    }

    /**
     * A missing key becomes an empty path, which matches nothing and lands on the green
     * description, as does any path lacking the listed words. Checks run in order, so a path
     * containing both "snow" and "dark" picks snow.
     */
    private static String getDescriptionTranslationKey(ItemStack stack) {
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String itemName = rl == null ? "" : rl.getPath();

        if (itemName.contains("snow")) {
            return "tooltip.arcon.hull_armor.desc.snow";
        } else if (itemName.contains("dark")) {
            return "tooltip.arcon.hull_armor.desc.dark";
        } else if (itemName.contains("desert")) {
            return "tooltip.arcon.hull_armor.desc.desert";
        } else if (itemName.contains("forest")) {
            return "tooltip.arcon.hull_armor.desc.forest";
        } else {
            return "tooltip.arcon.hull_armor.desc.green";
        }
    }

    private static boolean isHullArmor(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) return false;
        String itemName = key.getPath();
        // This is a prefix test only, so the steel grid item also counts as hull armor.
        return itemName.startsWith("hull_");
    }

    private static boolean isSteelGrid(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) return false;
        String itemName = key.getPath();
        return itemName.equals("hull_steel_grid");
    }

    private static boolean isCeramicSnow(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null && key.getPath().equals("hull_ceramic_snow");
    }

    private static boolean isBoronBrown(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null && key.getPath().equals("hull_boron_brown");
    }
}
