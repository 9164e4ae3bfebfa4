/*
 * Supplies client colour handlers that tint hull armour blocks and their items by variant. A table
 * of variant names to ARGB tints is crossed with a list of six material names. For each pair, a
 * switch on the joined "material:colour" key picks the registered block or yields null, and pairs
 * that yield null are skipped. Both public entry points share this walk through a small visitor;
 * they differ only in whether they register a block handler or an item handler. Each handler
 * returns the pair's tint for tint index 0 and -1 for any other index.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Maps each per‑(material, color) hull block to a tint colour for use with
 * {@link net.neoforged.neoforge.client.event.RegisterColorHandlersEvent.Block}
 * and
 * {@link net.neoforged.neoforge.client.event.RegisterColorHandlersEvent.Item}.
 * <p>
 * The tint is applied to tint index 0 only; other indices stay untinted.
 */
public final class ArconHullColors {

    /**
     * Not instantiable; all state is static and filled by the static initialiser below.
     */
    private ArconHullColors() {}

    /**
     * Variant tint colours (ARGB), keyed by colour name.
     */
    public static final Map<String, Integer> COLOR_TINTS = new LinkedHashMap<>();
    static {
        // Put order matters because LinkedHashMap iterates in insertion order, so forEachHull
        // visits colours in exactly this sequence for every material. The first fifteen names,
        // from snow to cobalt_operational, have cases for boron, ceramic, nickel and rolled in
        // lookup. Each value has alpha 0xFF, so the tint is applied fully opaque. Entries added
        // after the colour events have fired are never registered, because the map is read only
        // while handling those events.
        COLOR_TINTS.put("snow",            0xFFFFFFFF);  // snow        - tint 0xffffff
        COLOR_TINTS.put("dark",            0xFF454B46);  // dark        - tint 0x454b46
        COLOR_TINTS.put("desert",          0xFFF9E7B5);  // desert      - tint 0xf9e7b5
        COLOR_TINTS.put("forest",          0xFF5F7D5B);  // forest      - tint 0x5f7d5b
        COLOR_TINTS.put("green",           0xFF809B55);  // green       - tint 0x809b55
        COLOR_TINTS.put("brown",           0xFF846143);  // brown       - tint 0x846143
        COLOR_TINTS.put("sand_green",      0xFFB4A56E);  // sand + olive - 0xb4a56e
        COLOR_TINTS.put("green_gray",      0xFF6C7A65);  // military green + gray - 0x6c7a65
        COLOR_TINTS.put("urban",           0xFF7C9292);  // urban camo - 0x7c9292
        COLOR_TINTS.put("faded_khaki",     0xFF93A06A);  // faded khaki - 0x93a06a
        COLOR_TINTS.put("factory",         0xFF807973);  // factory camo - 0x807973
        COLOR_TINTS.put("eastern_european",0xFF6C8E74);  // Eastern European - 0x6c8e74
        COLOR_TINTS.put("polar_blue",      0xFF93D3DB);  // Polar Force Blue - 0x93d3db
        COLOR_TINTS.put("shadow_violet_gray", 0xFF8F7CAA); // Shadow Violet Gray - 0x8f7caa
        COLOR_TINTS.put("cobalt_operational", 0xFF6184BC); // Cobalt Operational - 0x6184bc
        
        // Aluminum/titanium colors
        COLOR_TINTS.put("light_ghost_gray", 0xFFA6B1B9); // Light Ghost Gray - 0xa6b1b9
        // This entry and every later one have cases only under aluminum and titanium in lookup.
        // For the other four materials they resolve to null and are skipped.
        COLOR_TINTS.put("dark_ghost_gray", 0xFF716D7C); // Dark Ghost Gray - 0x716d7c
        COLOR_TINTS.put("gunship_gray", 0xFF7B6E6D); // Gunship Gray - 0x7b6e6d
        COLOR_TINTS.put("neutral_gray", 0xFF787D82); // Neutral Gray - 0x787d82

        COLOR_TINTS.put("flanker_light_blue",
                0xFF98C2CF); // Flanker Light Blue - 0x98c2cf
        COLOR_TINTS.put("flanker_medium_blue",
                0xFF809AA6); // Flanker Medium Blue - 0x809aa6
        COLOR_TINTS.put("flanker_dark_blue", 0xFF617587); // Flanker Dark Blue - 0x617587

        COLOR_TINTS.put("olive_drab",       0xFF737A5F); // Olive Drab - 0x737a5f
        COLOR_TINTS.put("forest_green",     0xFF5D7F65); // Forest Green - 0x5d7f65
        COLOR_TINTS.put("aviation_green",   0xFF6A916F); // Aviation Green - 0x6a916f
        COLOR_TINTS.put("desert_sand",      0xFFD2B48C); // Desert Sand - 0xd2b48c
        COLOR_TINTS.put("dark_tan",         0xFF91785D); // Dark Tan - 0x91785d
        COLOR_TINTS.put("insignia_white",   0xFFF1F2F2); // Insignia White - 0xf1f2f2
        COLOR_TINTS.put("radome_green",     0xFF64895B); // Radome Green - 0x64895b
        COLOR_TINTS.put("matte_black",      0xFF525355); // Matte Black - 0x525355
    }

    /**
     * Material prefixes visited when registering colour handlers.
     */
    private static final String[] MATERIALS = {"boron", "ceramic", "nickel", "rolled", "aluminum", "titanium"};

    /**
     * Registers block colour handlers for every hull block. Called from
     * {@code RegisterColorHandlersEvent.Block} on the mod bus.
     */
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // Each hull block gets its own lambda that captures its tint, so one function body gives a
        // different colour per block; state, level and position are ignored. For example, the
        // boron desert block returns 0xFFF9E7B5 for index 0 and -1 for index 1, which leaves that
        // layer untinted.
        forEachHull((block, tint) -> event.register(
                (state, level, pos, tintIndex) -> tintIndex == 0 ? tint : -1,
                block));
    }

    /**
     * Registers item colour handlers for every hull block item. Called
     * from {@code RegisterColorHandlersEvent.Item} on the mod bus.
     */
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Uses the same tint mapping as the block side, keyed by block.asItem(), so an item shows
        // the same colour as its placed block. The stack itself is never inspected.
        forEachHull((block, tint) -> event.register(
                (stack, tintIndex) -> tintIndex == 0 ? tint : -1,
                block.asItem()));
    }

    /**
     * Callback used by forEachHull. It takes the tint as a primitive int, unboxed once per visited
     * pair.
     */
    @FunctionalInterface
    private interface HullVisitor {
        void visit(Block block, int tint);
    }

    /**
     * Materials form the outer loop and colours the inner, giving 6 × 30 = 180 keys. lookup
     * resolves 92 of them: 15 each for boron, ceramic, nickel and rolled, and 16 each for aluminum
     * and titanium counting the snow key. For aluminum and titanium, both the snow key and the
     * light_ghost_gray key reach the same block, so that block is visited twice with the two
     * entries' tints.
     */
    private static void forEachHull(HullVisitor visitor) {
        for (String mat : MATERIALS) {
            for (Map.Entry<String, Integer> e : COLOR_TINTS.entrySet()) {
                String color = e.getKey();
                // Values come only from the static table above and none of them is null, so this
                // unboxing does not throw for the shown entries.
                int tint = e.getValue();
                DeferredBlock<?> holder = lookup(mat, color);
                // Pairs with no case reach this branch, for example "rolled:olive_drab" or
                // "boron:matte_black".
                if (holder == null) continue;
                Block block = holder.get();
                // A holder that yields a null block is skipped without registering anything.
                if (block == null) continue;
                visitor.visit(block, tint);
            }
        }
    }

    /**
     * Maps a material key + variant key to the corresponding registered
     * {@link DeferredBlock}. Returns {@code null} when the combination has
     * no block (e.g. some materials lack certain camouflage colours).
     */
    private static DeferredBlock<?> lookup(String mat, String color) {
        // The key is material, colon, colour; for example, "ceramic:urban" resolves to
        // HULL_CERAMIC_URBAN. No material or colour name contains a colon, so each key stands for
        // exactly one pair.
        return switch (mat + ":" + color) {
            // Hull Boron variants
            case "boron:snow"          -> CreateArmoredConstructs.HULL_BORON_SNOW;
            // Boron covers exactly the first fifteen names in COLOR_TINTS. Names from
            // light_ghost_gray onward fall through to default.
            case "boron:dark"          -> CreateArmoredConstructs.HULL_BORON_DARK;
            case "boron:desert"        -> CreateArmoredConstructs.HULL_BORON_DESERT;
            case "boron:forest"        -> CreateArmoredConstructs.HULL_BORON_FOREST;
            case "boron:green"         -> CreateArmoredConstructs.HULL_BORON_GREEN;
            case "boron:brown"         -> CreateArmoredConstructs.HULL_BORON_BROWN;
            case "boron:sand_green"    -> CreateArmoredConstructs.HULL_BORON_SAND_GREEN;
            case "boron:green_gray"    -> CreateArmoredConstructs.HULL_BORON_GREEN_GRAY;
            case "boron:urban"         -> CreateArmoredConstructs.HULL_BORON_URBAN;
            case "boron:faded_khaki"   -> CreateArmoredConstructs.HULL_BORON_FADED_KHAKI;
            case "boron:factory"       -> CreateArmoredConstructs.HULL_BORON_FACTORY;
            case "boron:eastern_european" -> CreateArmoredConstructs.HULL_BORON_EASTERN_EUROPEAN;
            case "boron:polar_blue"    -> CreateArmoredConstructs.HULL_BORON_POLAR_BLUE;
            case "boron:shadow_violet_gray" -> CreateArmoredConstructs.HULL_BORON_SHADOW_VIOLET_GRAY;
            case "boron:cobalt_operational" -> CreateArmoredConstructs.HULL_BORON_COBALT_OPERATIONAL;
            // Hull Ceramic variants
            case "ceramic:snow"          -> CreateArmoredConstructs.HULL_CERAMIC_SNOW;
            // Ceramic, nickel and rolled repeat boron's fifteen names one for one. A new name in
            // that group needs a case added under each of these four materials, or those blocks
            // stay untinted.
            case "ceramic:dark"          -> CreateArmoredConstructs.HULL_CERAMIC_DARK;
            case "ceramic:desert"        -> CreateArmoredConstructs.HULL_CERAMIC_DESERT;
            case "ceramic:forest"        -> CreateArmoredConstructs.HULL_CERAMIC_FOREST;
            case "ceramic:green"         -> CreateArmoredConstructs.HULL_CERAMIC_GREEN;
            case "ceramic:brown"         -> CreateArmoredConstructs.HULL_CERAMIC_BROWN;
            case "ceramic:sand_green"    -> CreateArmoredConstructs.HULL_CERAMIC_SAND_GREEN;
            case "ceramic:green_gray"    -> CreateArmoredConstructs.HULL_CERAMIC_GREEN_GRAY;
            case "ceramic:urban"         -> CreateArmoredConstructs.HULL_CERAMIC_URBAN;
            case "ceramic:faded_khaki"   -> CreateArmoredConstructs.HULL_CERAMIC_FADED_KHAKI;
            case "ceramic:factory"       -> CreateArmoredConstructs.HULL_CERAMIC_FACTORY;
            case "ceramic:eastern_european" -> CreateArmoredConstructs.HULL_CERAMIC_EASTERN_EUROPEAN;
            case "ceramic:polar_blue"    -> CreateArmoredConstructs.HULL_CERAMIC_POLAR_BLUE;
            case "ceramic:shadow_violet_gray" -> CreateArmoredConstructs.HULL_CERAMIC_SHADOW_VIOLET_GRAY;
            case "ceramic:cobalt_operational" -> CreateArmoredConstructs.HULL_CERAMIC_COBALT_OPERATIONAL;
            // Hull Nickel variants
            case "nickel:snow"           -> CreateArmoredConstructs.HULL_NICKEL_SNOW;
            case "nickel:dark"           -> CreateArmoredConstructs.HULL_NICKEL_DARK;
            case "nickel:desert"         -> CreateArmoredConstructs.HULL_NICKEL_DESERT;
            case "nickel:forest"         -> CreateArmoredConstructs.HULL_NICKEL_FOREST;
            case "nickel:green"          -> CreateArmoredConstructs.HULL_NICKEL_GREEN;
            case "nickel:brown"          -> CreateArmoredConstructs.HULL_NICKEL_BROWN;
            case "nickel:sand_green"     -> CreateArmoredConstructs.HULL_NICKEL_SAND_GREEN;
            case "nickel:green_gray"     -> CreateArmoredConstructs.HULL_NICKEL_GREEN_GRAY;
            case "nickel:urban"          -> CreateArmoredConstructs.HULL_NICKEL_URBAN;
            case "nickel:faded_khaki"    -> CreateArmoredConstructs.HULL_NICKEL_FADED_KHAKI;
            case "nickel:factory"        -> CreateArmoredConstructs.HULL_NICKEL_FACTORY;
            case "nickel:eastern_european" -> CreateArmoredConstructs.HULL_NICKEL_EASTERN_EUROPEAN;
            case "nickel:polar_blue"     -> CreateArmoredConstructs.HULL_NICKEL_POLAR_BLUE;
            case "nickel:shadow_violet_gray" -> CreateArmoredConstructs.HULL_NICKEL_SHADOW_VIOLET_GRAY;
            case "nickel:cobalt_operational" -> CreateArmoredConstructs.HULL_NICKEL_COBALT_OPERATIONAL;
            // Hull Rolled variants
            case "rolled:snow"           -> CreateArmoredConstructs.HULL_ROLLED_SNOW;
            case "rolled:dark"           -> CreateArmoredConstructs.HULL_ROLLED_DARK;
            case "rolled:desert"         -> CreateArmoredConstructs.HULL_ROLLED_DESERT;
            case "rolled:forest"         -> CreateArmoredConstructs.HULL_ROLLED_FOREST;
            case "rolled:green"          -> CreateArmoredConstructs.HULL_ROLLED_GREEN;
            case "rolled:brown"          -> CreateArmoredConstructs.HULL_ROLLED_BROWN;
            case "rolled:sand_green"     -> CreateArmoredConstructs.HULL_ROLLED_SAND_GREEN;
            case "rolled:green_gray"     -> CreateArmoredConstructs.HULL_ROLLED_GREEN_GRAY;
            case "rolled:urban"          -> CreateArmoredConstructs.HULL_ROLLED_URBAN;
            case "rolled:faded_khaki"    -> CreateArmoredConstructs.HULL_ROLLED_FADED_KHAKI;
            case "rolled:factory"        -> CreateArmoredConstructs.HULL_ROLLED_FACTORY;
            case "rolled:eastern_european" -> CreateArmoredConstructs.HULL_ROLLED_EASTERN_EUROPEAN;
            case "rolled:polar_blue"     -> CreateArmoredConstructs.HULL_ROLLED_POLAR_BLUE;
            case "rolled:shadow_violet_gray" -> CreateArmoredConstructs.HULL_ROLLED_SHADOW_VIOLET_GRAY;
            case "rolled:cobalt_operational" -> CreateArmoredConstructs.HULL_ROLLED_COBALT_OPERATIONAL;
            
            // Aluminum variants
            case "aluminum:light_ghost_gray"   -> CreateArmoredConstructs.HULL_ALUMINUM_LIGHT_GHOST_GRAY;
            // Aluminum covers the fifteen names from light_ghost_gray onward, plus snow, which
            // resolves to the light ghost gray block. First-group names other than snow, such as
            // dark or urban, return null for aluminum.
            case "aluminum:dark_ghost_gray"    -> CreateArmoredConstructs.HULL_ALUMINUM_DARK_GHOST_GRAY;
            case "aluminum:gunship_gray"       -> CreateArmoredConstructs.HULL_ALUMINUM_GUNSHIP_GRAY;
            case "aluminum:neutral_gray"       -> CreateArmoredConstructs.HULL_ALUMINUM_NEUTRAL_GRAY;
            case "aluminum:flanker_light_blue" -> CreateArmoredConstructs.HULL_ALUMINUM_FLANKER_LIGHT_BLUE;
            case "aluminum:flanker_medium_blue"-> CreateArmoredConstructs.HULL_ALUMINUM_FLANKER_MEDIUM_BLUE;
            case "aluminum:flanker_dark_blue"  -> CreateArmoredConstructs.HULL_ALUMINUM_FLANKER_DARK_BLUE;
            case "aluminum:olive_drab"         -> CreateArmoredConstructs.HULL_ALUMINUM_OLIVE_DRAB;
            case "aluminum:forest_green"       -> CreateArmoredConstructs.HULL_ALUMINUM_FOREST_GREEN;
            case "aluminum:aviation_green"     -> CreateArmoredConstructs.HULL_ALUMINUM_AVIATION_GREEN;
            case "aluminum:desert_sand"        -> CreateArmoredConstructs.HULL_ALUMINUM_DESERT_SAND;
            case "aluminum:dark_tan"           -> CreateArmoredConstructs.HULL_ALUMINUM_DARK_TAN;
            case "aluminum:insignia_white"     -> CreateArmoredConstructs.HULL_ALUMINUM_INSIGNIA_WHITE;
            case "aluminum:radome_green"       -> CreateArmoredConstructs.HULL_ALUMINUM_RADOME_GREEN;
            case "aluminum:matte_black"        -> CreateArmoredConstructs.HULL_ALUMINUM_MATTE_BLACK;
            // Snow maps to light ghost gray for aluminum
            case "aluminum:snow"               -> CreateArmoredConstructs.HULL_ALUMINUM_LIGHT_GHOST_GRAY;
            
            // Titanium variants
            case "titanium:light_ghost_gray"   -> CreateArmoredConstructs.HULL_TITANIUM_LIGHT_GHOST_GRAY;
            // Titanium mirrors aluminum case for case, including the snow key, which resolves to
            // its light ghost gray block.
            case "titanium:dark_ghost_gray"    -> CreateArmoredConstructs.HULL_TITANIUM_DARK_GHOST_GRAY;
            case "titanium:gunship_gray"       -> CreateArmoredConstructs.HULL_TITANIUM_GUNSHIP_GRAY;
            case "titanium:neutral_gray"       -> CreateArmoredConstructs.HULL_TITANIUM_NEUTRAL_GRAY;
            case "titanium:flanker_light_blue" -> CreateArmoredConstructs.HULL_TITANIUM_FLANKER_LIGHT_BLUE;
            case "titanium:flanker_medium_blue"-> CreateArmoredConstructs.HULL_TITANIUM_FLANKER_MEDIUM_BLUE;
            case "titanium:flanker_dark_blue"  -> CreateArmoredConstructs.HULL_TITANIUM_FLANKER_DARK_BLUE;
            case "titanium:olive_drab"         -> CreateArmoredConstructs.HULL_TITANIUM_OLIVE_DRAB;
            case "titanium:forest_green"       -> CreateArmoredConstructs.HULL_TITANIUM_FOREST_GREEN;
            case "titanium:aviation_green"     -> CreateArmoredConstructs.HULL_TITANIUM_AVIATION_GREEN;
            case "titanium:desert_sand"        -> CreateArmoredConstructs.HULL_TITANIUM_DESERT_SAND;
            case "titanium:dark_tan"           -> CreateArmoredConstructs.HULL_TITANIUM_DARK_TAN;
            case "titanium:insignia_white"     -> CreateArmoredConstructs.HULL_TITANIUM_INSIGNIA_WHITE;
            case "titanium:radome_green"       -> CreateArmoredConstructs.HULL_TITANIUM_RADOME_GREEN;
            case "titanium:matte_black"        -> CreateArmoredConstructs.HULL_TITANIUM_MATTE_BLACK;
            // Snow maps to light ghost gray for titanium
            case "titanium:snow"               -> CreateArmoredConstructs.HULL_TITANIUM_LIGHT_GHOST_GRAY;
            
            // Any other key returns null, which forEachHull treats as having no block. This
            // includes an unknown material or a colour missing from COLOR_TINTS.
            default -> null;
        };
    }
}
