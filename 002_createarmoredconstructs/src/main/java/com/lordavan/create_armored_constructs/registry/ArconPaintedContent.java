/*
 * Registers every painted variant: for each special colour and each palette dye colour it creates
 * six painted hull blocks, one snow dynamic-protection element and four profile items, and records
 * the holders in lookup maps keyed by colour and then by material or kind. The four special dye
 * items are registered by static initializers as soon as the class is initialized, which the first
 * call to register() triggers. register() must run once, before the deferred registers fire,
 * because it only queues suppliers, and a second call would re-register the same ids.
 */
package com.lordavan.create_armored_constructs.registry;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionElementItem;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionProfileItem;
import com.lordavan.create_armored_constructs.item.SpecialDyeItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

public final class ArconPaintedContent {
    private ArconPaintedContent() {
    }

    /** Painted hull blocks for every palette dye color. Map<color, material, block>. */
    public static final Map<DyeColor, Map<String, DeferredBlock<HullArmorBlock>>> HULL = new LinkedHashMap<>();

    /** Painted dynamic-protection items per palette dye color. Map<color, kind, item>. Kind is "snow" or a profile name. */
    public static final Map<DyeColor, Map<String, DeferredItem<Item>>> ELEMENTS = new LinkedHashMap<>();

    /** Equivalent mapping keyed by special color name. */
    public static final Map<String, Map<String, DeferredItem<Item>>> SPECIAL_ELEMENTS = new LinkedHashMap<>();

    public static final Map<String, Map<String, DeferredBlock<HullArmorBlock>>> SPECIAL_HULL = new LinkedHashMap<>();

    /**
     * Each dye item is built with its RGB value from SPECIAL_COLORS, read only when the item
     * supplier runs.
     */
    public static final DeferredItem<Item> SPRUCE_DYE = CreateArmoredConstructs.ITEMS.register("spruce_dye",
        () -> new SpecialDyeItem(ArconPaintPalette.SPECIAL_COLORS.get("spruce")));
    public static final DeferredItem<Item> DESERT_DYE = CreateArmoredConstructs.ITEMS.register("desert_dye",
        () -> new SpecialDyeItem(ArconPaintPalette.SPECIAL_COLORS.get("desert")));
    public static final DeferredItem<Item> SAGE_DYE = CreateArmoredConstructs.ITEMS.register("sage_dye",
        () -> new SpecialDyeItem(ArconPaintPalette.SPECIAL_COLORS.get("sage")));
    public static final DeferredItem<Item> SWAMP_DYE = CreateArmoredConstructs.ITEMS.register("swamp_dye",
        () -> new SpecialDyeItem(ArconPaintPalette.SPECIAL_COLORS.get("swamp")));

    public static void register() {
        // Map.of gives no defined iteration order, so the order in which special colours are
        // registered is not fixed.
        for (String color : ArconPaintPalette.SPECIAL_COLORS.keySet()) {
            Map<String, DeferredBlock<HullArmorBlock>> hullByMaterial = new LinkedHashMap<>();
            for (String mat : List.of("boron", "ceramic", "nickel", "rolled", "aluminum", "titanium")) {
                // Special colours use their own key, e.g. "color.arcon.spruce", and produce ids
                // like "hull_boron_spruce".
                hullByMaterial.put(mat, ArconBlockRegistration.paintedHull(mat, color, "color.arcon." + color));
            }
            // Map.copyOf yields an unmodifiable map that does not keep the LinkedHashMap's
            // insertion order, so callers should look up by material rather than iterate in order.
            SPECIAL_HULL.put(color, Map.copyOf(hullByMaterial));

            Map<String, DeferredItem<Item>> elemByKind = new LinkedHashMap<>();
            // Registered as "dynamic_protection_element_spruce"; this uses the constructor that
            // takes properties first and the colour name last.
            elemByKind.put("snow", CreateArmoredConstructs.ITEMS.register("dynamic_protection_element_" + color,
                () -> new DynamicProtectionElementItem(new Item.Properties(), color)));
            for (String profile : List.of("arat_1", "kontakt_5", "relikt", "arat_2")) {
                // Every colour's item for a profile points at the same id, e.g. "arcon:relikt",
                // registered under "dynamic_protection_relikt_spruce".
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("arcon", profile);
                elemByKind.put(profile, CreateArmoredConstructs.ITEMS.register("dynamic_protection_" + profile + "_" + color,
                    () -> new DynamicProtectionProfileItem(id, new Item.Properties(), color)));
            }
            SPECIAL_ELEMENTS.put(color, Map.copyOf(elemByKind));
        }

        // Follows COLORS insertion order, so 15 dye colours times 6 materials give 90 painted
        // hulls here, beside 24 for the four special colours.
        for (DyeColor color : ArconPaintPalette.COLORS.keySet()) {
            String suffix = color.getName();
            Map<String, DeferredBlock<HullArmorBlock>> hullByMaterial = new LinkedHashMap<>();
            for (String mat : List.of("boron", "ceramic", "nickel", "rolled", "aluminum", "titanium")) {
                hullByMaterial.put(mat, ArconBlockRegistration.paintedHull(mat, color));
            }
            HULL.put(color, Map.copyOf(hullByMaterial));

            Map<String, DeferredItem<Item>> elemByKind = new LinkedHashMap<>();
            // Dye colours use the overload with the DyeColor first, while special colours pass a
            // name after the properties.
            elemByKind.put("snow", CreateArmoredConstructs.ITEMS.register("dynamic_protection_element_" + suffix,
                () -> new DynamicProtectionElementItem(color, new Item.Properties())));
            for (String profile : List.of("arat_1", "kontakt_5", "relikt", "arat_2")) {
                // For RED and "kontakt_5" this becomes "dynamic_protection_kontakt_5_red", which
                // is distinct from the special-colour ids only as long as no dye name equals a
                // special colour name.
                String reg = "dynamic_protection_" + profile + "_" + suffix;
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("arcon", profile);
                elemByKind.put(profile, CreateArmoredConstructs.ITEMS.register(reg,
                    () -> new DynamicProtectionProfileItem(id, color, new Item.Properties())));
            }
            ELEMENTS.put(color, Map.copyOf(elemByKind));
        }
    }
}
