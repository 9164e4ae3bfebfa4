/*
 * The creative tab: the start loads the shipped section definitions, and the arcon tab lists the
 * mod's items under its two sections in order, each with its header row; it is built again when
 * the server's tags arrive. Vanilla's Building Blocks tab gets the four snow hulls. Opened, the
 * tab's grid keeps an empty header row per section, and the header rows in view carry their
 * section's banner (through the creative screen mixins).
 */
package com.lordavan.create_armored_constructs.client.banner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.banner.sections.SimulatedSection;
import com.lordavan.create_armored_constructs.client.banner.sections.SimulatedSectionManager;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.util.List;

import com.lordavan.create_armored_constructs.mixin.banner.accessor.CreativeModeInventoryScreenAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.junit.jupiter.api.Test;

class ArconCreativeTabTest {

    /** The creative screen with the accessor that CreativeModeInventoryScreenAccessor's mixin adds. */
    private static final class CreativeScreen extends CreativeModeInventoryScreen implements CreativeModeInventoryScreenAccessor {
        CreativeScreen(StandInLauncher.Handle h) {
            super(h.localPlayer(), FeatureFlags.DEFAULT_FLAGS, false);
            init(Minecraft.getInstance(), 400, 300);
        }

        @Override
        public int arcon$getLeftPos() {
            return leftPos;
        }

        @Override
        public int arcon$getTopPos() {
            return topPos;
        }
    }

    /** The banner titles drawn with the grid scrolled to the row, as the screen's render and scroll mixins do. */
    private static List<String> bannersAtRow(CreativeScreen screen, int row) {
        SimulatedCreativeTab.CURRENT_ROW = row;
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), null);
        SimulatedCreativeTab.renderBanners(screen, graphics, 0, 0);
        return graphics.drawnText;
    }

    private static String section(ItemStack stack) {
        return ArconCreativeTabItems.getSectionTitle(stack).getString();
    }

    @Test
    void tabListsTheModsItemsUnderTheTwoSectionsInOrder() {
        StandInLauncher.Handle h = ArconTestHost.boot();
        List<SimulatedSection> sections = SimulatedSectionManager.getSections();
        assertEquals(List.of(ArconCreativeTabItems.ARMORED_CONSTRUCT_SECTION, ArconCreativeTabItems.AIRWORKS_SECTION),
                sections.stream().map(SimulatedSectionManager::getId).toList());
        assertEquals(List.of("Armored Construct", "Airworks"), sections.stream().map(s -> s.title().text().getString()).toList());

        List<ItemStack> items = List.copyOf(CreateArmoredConstructs.ARCON_TAB.get().getDisplayItems());
        assertTrue(items.size() > 100, "items: " + items.size());
        assertTrue(items.stream().allMatch(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace().equals("arcon")));
        // One run of armored construct items, then one run of airworks items.
        int airworks = items.indexOf(items.stream().filter(s -> section(s).equals("Airworks")).findFirst().orElseThrow());
        assertTrue(items.subList(0, airworks).stream().allMatch(s -> section(s).equals("Armored Construct")));
        assertTrue(items.subList(airworks, items.size()).stream().allMatch(s -> section(s).equals("Airworks")));
        assertEquals("Armored Construct", section(new ItemStack(CreateArmoredConstructs.HULL_ROLLED_SNOW.get())));
        assertEquals("Airworks", section(new ItemStack(CreateArmoredConstructs.TITANIUM_PLATE.get())));
        // Each section starts under its own header row on the nine-wide grid.
        assertEquals(0, SimulatedCreativeTab.SECTION_Y_VALUES.get(ArconCreativeTabItems.ARMORED_CONSTRUCT_SECTION));
        assertEquals(1 + (airworks + 8) / 9, SimulatedCreativeTab.SECTION_Y_VALUES.get(ArconCreativeTabItems.AIRWORKS_SECTION));

        // Tags arriving from the server build the tab again.
        SimulatedCreativeTab.SECTION_Y_VALUES.clear();
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(h.server().registryAccess(), true, true));
        assertEquals(2, SimulatedCreativeTab.SECTION_Y_VALUES.size());
        assertEquals(items.size(), CreateArmoredConstructs.ARCON_TAB.get().getDisplayItems().size());
    }

    @Test
    void vanillaBuildingBlocksTabHoldsTheFourSnowHulls() {
        ArconTestHost.boot();
        assertEquals(List.of(CreateArmoredConstructs.HULL_BORON_SNOW.get().asItem(), CreateArmoredConstructs.HULL_CERAMIC_SNOW.get().asItem(),
                        CreateArmoredConstructs.HULL_NICKEL_SNOW.get().asItem(), CreateArmoredConstructs.HULL_ROLLED_SNOW.get().asItem()),
                BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.BUILDING_BLOCKS).getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void openedTabKeepsAHeaderRowPerSectionUnderItsBanner() {
        StandInLauncher.Handle h = ArconTestHost.boot();
        List<ItemStack> items = List.copyOf(CreateArmoredConstructs.ARCON_TAB.get().getDisplayItems());
        // Selecting the tab lays the grid out again (the selectTab mixin).
        List<ItemStack> grid = ArconCreativeTabItems.displayLayout(items);
        int airworksRow = SimulatedCreativeTab.SECTION_Y_VALUES.get(ArconCreativeTabItems.AIRWORKS_SECTION);
        assertTrue(grid.subList(0, 9).stream().allMatch(ItemStack::isEmpty));
        assertTrue(grid.subList(airworksRow * 9, airworksRow * 9 + 9).stream().allMatch(ItemStack::isEmpty));
        assertEquals(items, grid.stream().filter(s -> !s.isEmpty()).toList());
        assertEquals("Airworks", section(grid.get(airworksRow * 9 + 9)));

        CreativeScreen screen = new CreativeScreen(h);
        try {
            assertEquals(List.of("Armored Construct"), bannersAtRow(screen, 0));
            assertEquals(List.of(), bannersAtRow(screen, 1));
            assertEquals(List.of("Airworks"), bannersAtRow(screen, airworksRow - 4));
        } finally {
            SimulatedCreativeTab.CURRENT_ROW = 0;
        }
    }
}
