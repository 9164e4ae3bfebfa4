/*
 * Hooks connected-texture models onto the hull blocks on the client. registerAll calls
 * ArconSpriteShifts.init, takes Create's custom block model table and calls register once per hull
 * block, 90 times in all, passing the block holder, a family name and a colour name. register
 * resolves the block, fetches the matching sprite shift, builds one SimpleCTBehaviour from it and
 * registers a factory that wraps the block's baked model in a CTModel using that behaviour. Every
 * block must already be registered when registerAll runs, because each register call resolves its
 * holder at once.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.simibubi.create.CreateClient;
import com.simibubi.create.foundation.block.connected.CTModel;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;
import com.simibubi.create.foundation.block.connected.SimpleCTBehaviour;
import com.simibubi.create.foundation.block.render.CustomBlockModels;

import net.createmod.catnip.registry.RegisteredObjectsHelper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class ArconCTRegistration {

    private ArconCTRegistration() {}

    /**
     * ArconSpriteShifts.init runs before any register call, and so before any
     * ArconSpriteShifts.get lookup. The whole method must run after the hull blocks are
     * registered.
     */
    public static void registerAll() {
        ArconSpriteShifts.init();
        // One table is shared by all 90 calls, and each call adds an entry keyed by the block's
        // registry name.
        CustomBlockModels customModels = CreateClient.MODEL_SWAPPER.getCustomBlockModels();

        // Each row pairs a block holder with a family and a colour string, and the pair is the
        // only lookup key passed to ArconSpriteShifts.get. For example, HULL_BORON_DARK goes with
        // boron and dark. The first 20 rows cover four families with five colours each.
        register(customModels, CreateArmoredConstructs.HULL_BORON_DARK,        "boron",   "dark");
        register(customModels, CreateArmoredConstructs.HULL_BORON_DESERT,      "boron",   "desert");
        register(customModels, CreateArmoredConstructs.HULL_BORON_FOREST,      "boron",   "forest");
        register(customModels, CreateArmoredConstructs.HULL_BORON_GREEN,       "boron",   "green");
        register(customModels, CreateArmoredConstructs.HULL_BORON_SNOW,        "boron",   "snow");

        // Ceramic rows reuse boron's five colour strings, so the colour alone does not pick a
        // sprite shift; the family string tells the two apart.
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_DARK,      "ceramic", "dark");
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_DESERT,    "ceramic", "desert");
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_FOREST,    "ceramic", "forest");
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_GREEN,     "ceramic", "green");
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_SNOW,      "ceramic", "snow");

        // Nickel rows follow the same pattern: HULL_NICKEL_<COLOUR> with nickel and the colour in
        // lower case.
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_DARK,       "nickel",  "dark");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_DESERT,     "nickel",  "desert");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_FOREST,     "nickel",  "forest");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_GREEN,      "nickel",  "green");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_SNOW,       "nickel",  "snow");

        // The rolled rows close the first batch: 4 families × 5 colours = 20 calls.
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_DARK,       "rolled",  "dark");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_DESERT,     "rolled",  "desert");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_FOREST,     "rolled",  "forest");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_GREEN,      "rolled",  "green");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_SNOW,       "rolled",  "snow");

        // — BROWN
        register(customModels, CreateArmoredConstructs.HULL_BORON_BROWN,       "boron",   "brown");
        // From here on each colour group has four rows, one per family, in the order boron,
        // ceramic, nickel, rolled. Ten groups give 40 calls.
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_BROWN,     "ceramic", "brown");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_BROWN,      "nickel",  "brown");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_BROWN,      "rolled",  "brown");

        // — SAND_GREEN
        register(customModels, CreateArmoredConstructs.HULL_BORON_SAND_GREEN,         "boron",   "sand_green");
        // Multi-word colours keep their underscore, so SAND_GREEN becomes sand_green, the
        // constant's suffix in lower case.
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_SAND_GREEN,       "ceramic", "sand_green");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_SAND_GREEN,        "nickel",  "sand_green");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_SAND_GREEN,        "rolled",  "sand_green");

        // — GREEN_GRAY
        register(customModels, CreateArmoredConstructs.HULL_BORON_GREEN_GRAY,         "boron",   "green_gray");
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_GREEN_GRAY,       "ceramic", "green_gray");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_GREEN_GRAY,        "nickel",  "green_gray");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_GREEN_GRAY,        "rolled",  "green_gray");

        // — URBAN
        register(customModels, CreateArmoredConstructs.HULL_BORON_URBAN,              "boron",   "urban");
        // The constant, family and colour are matched by hand. A row pairing HULL_CERAMIC_URBAN
        // with nickel would give that block the nickel/urban shift, and nothing here would report
        // it.
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_URBAN,            "ceramic", "urban");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_URBAN,             "nickel",  "urban");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_URBAN,             "rolled",  "urban");

        // — FADED_KHAKI
        register(customModels, CreateArmoredConstructs.HULL_BORON_FADED_KHAKI,        "boron",   "faded_khaki");
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_FADED_KHAKI,      "ceramic", "faded_khaki");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_FADED_KHAKI,       "nickel",  "faded_khaki");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_FADED_KHAKI,       "rolled",  "faded_khaki");

        // — FACTORY
        register(customModels, CreateArmoredConstructs.HULL_BORON_FACTORY,            "boron",   "factory");
        // Factory rows use the same four-family layout, with the colour string factory.
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_FACTORY,          "ceramic", "factory");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_FACTORY,           "nickel",  "factory");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_FACTORY,           "rolled",  "factory");

        // — EASTERN_EUROPEAN
        register(customModels, CreateArmoredConstructs.HULL_BORON_EASTERN_EUROPEAN,   "boron",   "eastern_european");
        // eastern_european is passed unchanged, so the lookup uses that exact text.
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_EASTERN_EUROPEAN, "ceramic", "eastern_european");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_EASTERN_EUROPEAN,  "nickel",  "eastern_european");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_EASTERN_EUROPEAN,  "rolled",  "eastern_european");

        // — POLAR_BLUE
        register(customModels, CreateArmoredConstructs.HULL_BORON_POLAR_BLUE,         "boron",   "polar_blue");
        // Polar blue follows the same pattern: HULL_<FAMILY>_POLAR_BLUE with polar_blue.
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_POLAR_BLUE,       "ceramic", "polar_blue");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_POLAR_BLUE,        "nickel",  "polar_blue");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_POLAR_BLUE,        "rolled",  "polar_blue");

        // — SHADOW_VIOLET_GRAY
        register(customModels, CreateArmoredConstructs.HULL_BORON_SHADOW_VIOLET_GRAY,   "boron",   "shadow_violet_gray");
        // A three-word colour keeps both underscores, so it becomes shadow_violet_gray.
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_SHADOW_VIOLET_GRAY, "ceramic", "shadow_violet_gray");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_SHADOW_VIOLET_GRAY,  "nickel",  "shadow_violet_gray");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_SHADOW_VIOLET_GRAY,  "rolled",  "shadow_violet_gray");

        // — COBALT_OPERATIONAL
        register(customModels, CreateArmoredConstructs.HULL_BORON_COBALT_OPERATIONAL,  "boron",   "cobalt_operational");
        // This is the last of the ten four-family groups; after it the count stands at 20 + 40 =
        // 60 calls.
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_COBALT_OPERATIONAL,"ceramic", "cobalt_operational");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_COBALT_OPERATIONAL, "nickel",  "cobalt_operational");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_COBALT_OPERATIONAL, "rolled",  "cobalt_operational");

        // ── aluminum hull blocks ──────────────────────────────────────────────
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_LIGHT_GHOST_GRAY,    "aluminum", "light_ghost_gray");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_DARK_GHOST_GRAY,     "aluminum", "dark_ghost_gray");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_GUNSHIP_GRAY,        "aluminum", "gunship_gray");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_NEUTRAL_GRAY,        "aluminum", "neutral_gray");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_FLANKER_LIGHT_BLUE,  "aluminum", "flanker_light_blue");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_FLANKER_MEDIUM_BLUE, "aluminum", "flanker_medium_blue");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_FLANKER_DARK_BLUE,   "aluminum", "flanker_dark_blue");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_OLIVE_DRAB,          "aluminum", "olive_drab");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_FOREST_GREEN,        "aluminum", "forest_green");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_AVIATION_GREEN,      "aluminum", "aviation_green");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_DESERT_SAND,         "aluminum", "desert_sand");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_DARK_TAN,            "aluminum", "dark_tan");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_INSIGNIA_WHITE,      "aluminum", "insignia_white");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_RADOME_GREEN,        "aluminum", "radome_green");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_MATTE_BLACK,         "aluminum", "matte_black");

        // ── titanium hull blocks ──────────────────────────────────────────────
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_LIGHT_GHOST_GRAY,    "titanium", "light_ghost_gray");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_DARK_GHOST_GRAY,     "titanium", "dark_ghost_gray");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_GUNSHIP_GRAY,        "titanium", "gunship_gray");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_NEUTRAL_GRAY,        "titanium", "neutral_gray");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_FLANKER_LIGHT_BLUE,  "titanium", "flanker_light_blue");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_FLANKER_MEDIUM_BLUE, "titanium", "flanker_medium_blue");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_FLANKER_DARK_BLUE,   "titanium", "flanker_dark_blue");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_OLIVE_DRAB,          "titanium", "olive_drab");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_FOREST_GREEN,        "titanium", "forest_green");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_AVIATION_GREEN,      "titanium", "aviation_green");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_DESERT_SAND,         "titanium", "desert_sand");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_DARK_TAN,            "titanium", "dark_tan");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_INSIGNIA_WHITE,      "titanium", "insignia_white");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_RADOME_GREEN,        "titanium", "radome_green");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_MATTE_BLACK,         "titanium", "matte_black");
    }

    /**
     * famName and colorName go straight to ArconSpriteShifts.get without any check here.
     */
    private static void register(CustomBlockModels customModels, DeferredBlock<?> blockHolder,
                                  String famName, String colorName) {
        // Calling get on the DeferredBlock needs the block to be registered already, which is why
        // registerAll must run after block registration.
        Block block = blockHolder.get();
        CTSpriteShiftEntry spriteShift = ArconSpriteShifts.get(famName, colorName);
        // One behaviour is built per block and captured by the lambda below, so every CTModel made
        // for this block shares it.
        ConnectedTextureBehaviour behaviour = new SimpleCTBehaviour(spriteShift);
        // getKeyOrThrow throws if the block has no registry name. The factory takes a baked model
        // and returns a CTModel wrapping it.
        customModels.register(
                RegisteredObjectsHelper.getKeyOrThrow(block),
                (BakedModel model) -> new CTModel(model, behaviour)
        );
    }
}
