/*
 * Fills a creative-mode tab: populate sends each listed item's default stack to both the display
 * and search consumers, after putting nine empty stacks into display alone. Items arrive in a
 * fixed order: six hull materials of fifteen finishes each, six Kontakt 1 entries, then five
 * single equipment items. Display therefore gets 9 + 90 + 6 + 5 = 110 entries and search gets 101.
 * Each item is looked up through its supplier only when populate runs, through the private accept
 * helper.
 */
package com.lordavan.create_armored_constructs.client.banner;

import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.*;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ArconCreativeTabItems {

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private ArconCreativeTabItems() {
    }

    /**
     * The order of calls here is the order the items are shown in, so moving a line moves that
     * item. Nothing is cached, so each call repeats the whole pass into whichever consumers the
     * caller supplies.
     */
    public static void populate(Consumer<ItemStack> display, Consumer<ItemStack> search) {
        // The nine EMPTY stacks go to display only, so search results hold no blanks. Nine is the
        // width of one creative-inventory row, so the real items begin one row further along.
        for (int i = 0; i < 9; i++) {
            display.accept(ItemStack.EMPTY);
        }

        // Boron, ceramic, nickel and rolled hulls use the same fifteen finishes in the same order;
        // keeping the four groups in step means adding a new finish to each of them.
        accept(display, search, HULL_BORON_DARK);
        accept(display, search, HULL_BORON_DESERT);
        accept(display, search, HULL_BORON_FOREST);
        accept(display, search, HULL_BORON_GREEN);
        accept(display, search, HULL_BORON_SNOW);
        accept(display, search, HULL_BORON_BROWN);
        accept(display, search, HULL_BORON_SAND_GREEN);
        accept(display, search, HULL_BORON_GREEN_GRAY);
        accept(display, search, HULL_BORON_URBAN);
        accept(display, search, HULL_BORON_FADED_KHAKI);
        accept(display, search, HULL_BORON_FACTORY);
        accept(display, search, HULL_BORON_EASTERN_EUROPEAN);
        accept(display, search, HULL_BORON_POLAR_BLUE);
        accept(display, search, HULL_BORON_SHADOW_VIOLET_GRAY);
        accept(display, search, HULL_BORON_COBALT_OPERATIONAL);

        accept(display, search, HULL_CERAMIC_DARK);
        accept(display, search, HULL_CERAMIC_DESERT);
        accept(display, search, HULL_CERAMIC_FOREST);
        accept(display, search, HULL_CERAMIC_GREEN);
        accept(display, search, HULL_CERAMIC_SNOW);
        accept(display, search, HULL_CERAMIC_BROWN);
        accept(display, search, HULL_CERAMIC_SAND_GREEN);
        accept(display, search, HULL_CERAMIC_GREEN_GRAY);
        accept(display, search, HULL_CERAMIC_URBAN);
        accept(display, search, HULL_CERAMIC_FADED_KHAKI);
        accept(display, search, HULL_CERAMIC_FACTORY);
        accept(display, search, HULL_CERAMIC_EASTERN_EUROPEAN);
        accept(display, search, HULL_CERAMIC_POLAR_BLUE);
        accept(display, search, HULL_CERAMIC_SHADOW_VIOLET_GRAY);
        accept(display, search, HULL_CERAMIC_COBALT_OPERATIONAL);

        accept(display, search, HULL_NICKEL_DARK);
        accept(display, search, HULL_NICKEL_DESERT);
        accept(display, search, HULL_NICKEL_FOREST);
        accept(display, search, HULL_NICKEL_GREEN);
        accept(display, search, HULL_NICKEL_SNOW);
        accept(display, search, HULL_NICKEL_BROWN);
        accept(display, search, HULL_NICKEL_SAND_GREEN);
        accept(display, search, HULL_NICKEL_GREEN_GRAY);
        accept(display, search, HULL_NICKEL_URBAN);
        accept(display, search, HULL_NICKEL_FADED_KHAKI);
        accept(display, search, HULL_NICKEL_FACTORY);
        accept(display, search, HULL_NICKEL_EASTERN_EUROPEAN);
        accept(display, search, HULL_NICKEL_POLAR_BLUE);
        accept(display, search, HULL_NICKEL_SHADOW_VIOLET_GRAY);
        accept(display, search, HULL_NICKEL_COBALT_OPERATIONAL);

        accept(display, search, HULL_ROLLED_DARK);
        accept(display, search, HULL_ROLLED_DESERT);
        accept(display, search, HULL_ROLLED_FOREST);
        accept(display, search, HULL_ROLLED_GREEN);
        accept(display, search, HULL_ROLLED_SNOW);
        accept(display, search, HULL_ROLLED_BROWN);
        accept(display, search, HULL_ROLLED_SAND_GREEN);
        accept(display, search, HULL_ROLLED_GREEN_GRAY);
        accept(display, search, HULL_ROLLED_URBAN);
        accept(display, search, HULL_ROLLED_FADED_KHAKI);
        accept(display, search, HULL_ROLLED_FACTORY);
        accept(display, search, HULL_ROLLED_EASTERN_EUROPEAN);
        accept(display, search, HULL_ROLLED_POLAR_BLUE);
        accept(display, search, HULL_ROLLED_SHADOW_VIOLET_GRAY);
        accept(display, search, HULL_ROLLED_COBALT_OPERATIONAL);

        // Aluminum and titanium use a separate fifteen-finish list, again in matching order
        // between the two.
        accept(display, search, HULL_ALUMINUM_LIGHT_GHOST_GRAY);
        accept(display, search, HULL_ALUMINUM_DARK_GHOST_GRAY);
        accept(display, search, HULL_ALUMINUM_GUNSHIP_GRAY);
        accept(display, search, HULL_ALUMINUM_NEUTRAL_GRAY);
        accept(display, search, HULL_ALUMINUM_FLANKER_LIGHT_BLUE);
        accept(display, search, HULL_ALUMINUM_FLANKER_MEDIUM_BLUE);
        accept(display, search, HULL_ALUMINUM_FLANKER_DARK_BLUE);
        accept(display, search, HULL_ALUMINUM_OLIVE_DRAB);
        accept(display, search, HULL_ALUMINUM_FOREST_GREEN);
        accept(display, search, HULL_ALUMINUM_AVIATION_GREEN);
        accept(display, search, HULL_ALUMINUM_DESERT_SAND);
        accept(display, search, HULL_ALUMINUM_DARK_TAN);
        accept(display, search, HULL_ALUMINUM_INSIGNIA_WHITE);
        accept(display, search, HULL_ALUMINUM_RADOME_GREEN);
        accept(display, search, HULL_ALUMINUM_MATTE_BLACK);

        accept(display, search, HULL_TITANIUM_LIGHT_GHOST_GRAY);
        accept(display, search, HULL_TITANIUM_DARK_GHOST_GRAY);
        accept(display, search, HULL_TITANIUM_GUNSHIP_GRAY);
        accept(display, search, HULL_TITANIUM_NEUTRAL_GRAY);
        accept(display, search, HULL_TITANIUM_FLANKER_LIGHT_BLUE);
        accept(display, search, HULL_TITANIUM_FLANKER_MEDIUM_BLUE);
        accept(display, search, HULL_TITANIUM_FLANKER_DARK_BLUE);
        accept(display, search, HULL_TITANIUM_OLIVE_DRAB);
        accept(display, search, HULL_TITANIUM_FOREST_GREEN);
        accept(display, search, HULL_TITANIUM_AVIATION_GREEN);
        accept(display, search, HULL_TITANIUM_DESERT_SAND);
        accept(display, search, HULL_TITANIUM_DARK_TAN);
        accept(display, search, HULL_TITANIUM_INSIGNIA_WHITE);
        accept(display, search, HULL_TITANIUM_RADOME_GREEN);
        accept(display, search, HULL_TITANIUM_MATTE_BLACK);

        // Kontakt 1 entries start with the platform item, followed by five colour variants.
        accept(display, search, KONTAKT_1_PLATFORM);
        accept(display, search, KONTAKT_1_BLACK);
        accept(display, search, KONTAKT_1_DESERT);
        accept(display, search, KONTAKT_1_FOREST);
        accept(display, search, KONTAKT_1_GREEN);
        accept(display, search, KONTAKT_1_SNOW);

        // Five standalone items close the list, after all hull and Kontakt variants.
        accept(display, search, AIMING_MODULE);
        accept(display, search, OPTICAL_OBSERVATION_UNIT);
        accept(display, search, THERMAL_VISION_MODULE);
        accept(display, search, POWER_GENERATOR);
        accept(display, search, STEEL_SEAT);
    }

    /**
     * Resolves the supplier, converts the ItemLike (block or item) to its Item, and takes its
     * default stack of count one. The same ItemStack object goes to both consumers, so any change
     * one consumer makes to it is visible through the other.
     */
    private static void accept(Consumer<ItemStack> display, Consumer<ItemStack> search, Supplier<? extends ItemLike> item) {
        // get() is called here, not when the class loads, so registration only has to be complete
        // by the time populate runs.
        ItemStack stack = item.get().asItem().getDefaultInstance();
        display.accept(stack);
        search.accept(stack);
    }
}
