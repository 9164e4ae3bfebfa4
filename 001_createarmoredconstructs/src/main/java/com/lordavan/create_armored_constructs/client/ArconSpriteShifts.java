/*
 * Builds an omnidirectional connected-texture sprite shift for every hull armor type and colour
 * pair, and looks them up by a joined string key. The static initializer fills ENTRIES from the
 * cross product of TYPES and COLORS through getCT. get then reads from that map. init has an empty
 * body, but calling it forces this class to load, which runs the static block first.
 */
package com.lordavan.create_armored_constructs.client;

import com.simibubi.create.foundation.block.connected.AllCTTypes;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.CTSpriteShifter;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ArconSpriteShifts {
    private ArconSpriteShifts() {
    }

    private static final String[] TYPES = {
            "boron", "ceramic", "nickel", "rolled", "aluminum", "titanium"
    };

    private static final String[] COLORS = {
            "dark", "desert", "forest", "green", "snow", "brown", "sand_green",
            "green_gray", "urban", "faded_khaki", "factory", "eastern_european",
            "polar_blue", "shadow_violet_gray", "cobalt_operational", "light_ghost_gray",
            "dark_ghost_gray", "gunship_gray", "neutral_gray", "flanker_light_blue",
            "flanker_medium_blue", "flanker_dark_blue", "olive_drab", "forest_green",
            "aviation_green", "desert_sand", "dark_tan", "insignia_white", "radome_green", "matte_black"
    };

    /**
     * Holds 6 types × 30 colours = 180 entries, keyed like "boron_dark". No type contains an
     * underscore, so two different pairs never produce the same key.
     */
    public static final Map<String, CTSpriteShiftEntry> ENTRIES = new HashMap<>();

    static {
        for (String type : TYPES) {
            for (String color : COLORS) {
                String key = type + "_" + color;
                ENTRIES.put(key, getCT(type, color));
            }
        }
    }

    /**
     * Both locations sit under the type's folder: the base sprite "0" and the "connected" sheet.
     * CTSpriteShifter pairs them as one OMNIDIRECTIONAL entry.
     */
    private static CTSpriteShiftEntry getCT(String type, String color) {
        ResourceLocation original = ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/" + type + "/snow/0");
        ResourceLocation connected = ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/" + type + "/snow/connected");
        return CTSpriteShifter.getCT(AllCTTypes.OMNIDIRECTIONAL, original, connected);
    }

    /**
     * Returns null for any pair not in TYPES × COLORS, because HashMap.get finds no key.
     */
    public static CTSpriteShiftEntry get(String type, String color) {
        return ENTRIES.get(type + "_" + color);
    }

    public static void init() {
    }
}
