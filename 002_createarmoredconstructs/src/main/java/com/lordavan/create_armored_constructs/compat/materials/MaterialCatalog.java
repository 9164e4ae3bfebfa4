/*
 * Holds a fixed table from item paths in the "arcon" namespace to common tag paths, built once in
 * a static block from per-form name lists. It also has two helpers that turn a path into an id in
 * the "c" or "arcon" namespace. Material compatibility uses the table to spot catalog items in
 * common tags, to classify recipe outputs and to map ore blocks to the metal whose deposit they
 * belong to.
 */
package com.lordavan.create_armored_constructs.compat.materials;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class MaterialCatalog {
    /**
     * Maps an item path to its common tag path, for example "nickel_ingot" to "ingots/nickel" and
     * "deepslate_wolframite_ore" to "ores/tungsten"; several items may share one tag path.
     */
    public static final Map<String, String> ITEMS;

    static {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (String name : new String[]{"nickel", "aluminum", "magnesium", "titanium", "aviation_aluminum", "armor_steel", "structural_steel"}) {
            map.put(name + "_ingot", "ingots/" + name);
        }
        for (String name : new String[]{"nickel", "structural_steel", "aviation_aluminum"}) {
            map.put(name + "_sheet", "plates/" + name);
        }
        for (String name : new String[]{"chromium", "tungsten", "manganese", "bauxite", "nickel"}) {
            // Bauxite gets no raw item or raw block, and nickel gets no crushed form; "chromium",
            // for example, yields raw_chromium, crushed_raw_chromium and raw_chromium_block.
            if (!name.equals("bauxite")) map.put("raw_" + name, "raw_materials/" + name);
            if (!name.equals("nickel")) map.put("crushed_raw_" + name, "crushed_raw_materials/" + name);
            if (!name.equals("bauxite")) map.put("raw_" + name + "_block", "storage_blocks/raw_" + name);
        }
        for (String name : new String[]{"tungsten", "boron", "boron_carbide"}) {
            map.put(name + "_powder", "dusts/" + name);
        }
        map.put("alumina", "dusts/alumina");
        map.put("coke", "coal_coke");
        map.put("chromite_ore", "ores/chromium");
        map.put("deepslate_chromite_ore", "ores/chromium");
        map.put("wolframite_ore", "ores/tungsten");
        map.put("deepslate_wolframite_ore", "ores/tungsten");
        for (String name : new String[]{"manganese", "nickel"}) {
            map.put(name + "_ore", "ores/" + name);
            map.put("deepslate_" + name + "_ore", "ores/" + name);
        }
        map.put("bauxite_ore", "ores/bauxite");
        map.put("magnesite", "ores/magnesite");
        map.put("rutile", "ores/rutile");
        map.put("borate_ore", "ores/borate");
        // The copy is immutable and keeps no insertion order; callers only use get and containsKey
        // on it.
        ITEMS = Map.copyOf(map);
    }

    /**
     * Builds ids in the "c" common namespace, for example common("plates/nickel") gives
     * c:plates/nickel; own builds ids in the "arcon" namespace.
     */
    public static ResourceLocation common(String path) { return ResourceLocation.fromNamespaceAndPath("c", path); }
    public static ResourceLocation own(String path) { return ResourceLocation.fromNamespaceAndPath("arcon", path); }

    private MaterialCatalog() {}
}
