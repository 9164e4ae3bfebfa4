/*
 * Builds the contents of the mod's creative tab as sections laid out on a nine-column grid, where
 * each section begins with an empty header row. Each section's header row is recorded in
 * SimulatedCreativeTab.SECTION_Y_VALUES, and each item's section is recorded in ITEM_SECTIONS.
 * populate fills both maps and emits the padded stream. displayLayout rebuilds the padding for any
 * later collection from ITEM_SECTIONS, and getSectionTitle reads the same map, so both depend on
 * populate having run first. tagsUpdated rebuilds the tab and the search tab on the client thread
 * once the server's tags arrive, and populateReal is populate with the padding stacks filtered
 * out.
 */
package com.lordavan.create_armored_constructs.client.banner;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.client.banner.sections.SimulatedSection;
import com.lordavan.create_armored_constructs.client.banner.sections.SimulatedSectionManager;
import com.lordavan.create_armored_constructs.registry.ArconPaintPalette;
import com.lordavan.create_armored_constructs.registry.ArconPaintedContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.multiplayer.SessionSearchTrees;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.client.CreativeModeTabSearchRegistry;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class ArconCreativeTabItems {
	/**
	 * Section ids live in the "arcon" namespace; displayLayout also uses this one as the section
	 * for unmapped items that appear before any section has started.
	 */
	public static final ResourceLocation ARMORED_CONSTRUCT_SECTION = sectionId("armored_construct");
	public static final ResourceLocation AIRWORKS_SECTION = sectionId("airworks");
	/**
	 * Grid width; every padding and row calculation below assumes rows of exactly this many slots.
	 */
	private static final int ITEMS_PER_ROW = 9;
	/**
	 * Item to section id, cleared and refilled by every populate call; if the same item were
	 * listed in two sections, the later put would win.
	 */
	private static final Map<Item, ResourceLocation> ITEM_SECTIONS = new LinkedHashMap<>();

	private ArconCreativeTabItems() {}

	/**
	 * Acts only on tag updates that came from a server packet; every other update cause returns
	 * without rebuilding anything.
	 */
	public static void tagsUpdated(TagsUpdatedEvent event) {
		if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		// The rebuild is queued onto the client thread, and it is skipped if the level, player or
		// connection is gone by the time it runs.
		minecraft.execute(() -> {
			if (minecraft.level == null || minecraft.player == null || minecraft.getConnection() == null) {
				return;
			}

			// The operator items flag is true only when the player may use game master blocks and
			// the operator tab option is enabled.
			CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(
					minecraft.level.enabledFeatures(),
					minecraft.player.canUseGameMasterBlocks() && minecraft.options.operatorItemsTab().get(),
					minecraft.level.registryAccess()
			);
			// Rebuilding the tab re-runs its display generator, so the contents reflect the newly
			// received tags.
			CreateArmoredConstructs.ARCON_TAB.get().buildContents(parameters);

			CreativeModeTab searchTab = CreativeModeTabs.searchTab();
			searchTab.buildContents(parameters);
			// A copied list is handed to the search trees so they index exactly this rebuilt
			// snapshot of the search tab.
			List<ItemStack> searchItems = List.copyOf(searchTab.getDisplayItems());
			SessionSearchTrees searchTrees = minecraft.getConnection().searchTrees();
			// The name and tooltip index and the tag index are refreshed separately, each under
			// the search tab's own key.
			searchTrees.updateCreativeTooltips(
					minecraft.level.registryAccess(),
					searchItems,
					CreativeModeTabSearchRegistry.getNameSearchKey(searchTab)
			);
			searchTrees.updateCreativeTags(
					searchItems,
					CreativeModeTabSearchRegistry.getTagSearchKey(searchTab)
			);

			Screen screen = minecraft.screen;
			// An open creative screen is re-initialised at its current size so it redraws with the
			// rebuilt contents.
			if (screen instanceof CreativeModeInventoryScreen creativeInventory) {
				creativeInventory.init(minecraft, creativeInventory.width, creativeInventory.height);
			}
		});
	}

	/**
	 * Empty padding stacks are dropped and the search consumer is a no-op, but populate still
	 * clears and refills SECTION_Y_VALUES and ITEM_SECTIONS as a side effect.
	 */
	public static void populateReal(Consumer<ItemStack> output) {
		populate(stack -> {
			if (!stack.isEmpty()) {
				output.accept(stack);
			}
		}, stack -> {});
	}

	/**
	 * Recomputes the padded grid for an arbitrary collection, such as a filtered one, and
	 * overwrites SECTION_Y_VALUES with header rows that match the new layout. Items missing from
	 * ITEM_SECTIONS stay in the current section.
	 */
	public static List<ItemStack> displayLayout(Collection<ItemStack> contents) {
		SimulatedCreativeTab.SECTION_Y_VALUES.clear();
		List<ItemStack> layout = new ArrayList<>();
		ResourceLocation currentSection = null;

		for (ItemStack stack : contents) {
			if (stack.isEmpty()) {
				continue;
			}
			ResourceLocation section = ITEM_SECTIONS.getOrDefault(
					stack.getItem(),
					currentSection == null ? ARMORED_CONSTRUCT_SECTION : currentSection
			);
			if (!section.equals(currentSection)) {
				// Pads to a row boundary before recording the header row. Example: a 9-slot header
				// plus 11 items gives size 20, which pads to 27, so the next section's header is
				// row 27 / 9 = 3 and its first item lands at index 36.
				while (layout.size() % ITEMS_PER_ROW != 0) {
					layout.add(ItemStack.EMPTY);
				}
				SimulatedCreativeTab.SECTION_Y_VALUES.put(section, layout.size() / ITEMS_PER_ROW);
				for (int i = 0; i < ITEMS_PER_ROW; i++) {
					layout.add(ItemStack.EMPTY);
				}
				// Switching only on a change of section means interleaved items from two sections
				// would each open a new header row.
				currentSection = section;
			}
			layout.add(stack);
		}
		return layout;
	}

	public static void populate(Consumer<ItemStack> output, Consumer<ItemStack> search) {
		// Both maps are rebuilt from scratch, so any section rows or item mappings from an earlier
		// layout are discarded.
		SimulatedCreativeTab.SECTION_Y_VALUES.clear();
		ITEM_SECTIONS.clear();

		// Insertion order here is the fallback order for sections that the section manager does
		// not list.
		Map<ResourceLocation, List<ItemStack>> sections = new LinkedHashMap<>();
		sections.put(ARMORED_CONSTRUCT_SECTION, armoredConstructItems());
		sections.put(AIRWORKS_SECTION, airworksItems());

		List<ResourceLocation> order = new ArrayList<>();
		// Sections follow the manager's order first, limited to the ids that have item lists here.
		for (SimulatedSection section : SimulatedSectionManager.getSections()) {
			ResourceLocation id = SimulatedSectionManager.getId(section);
			if (sections.containsKey(id)) {
				order.add(id);
			}
		}

		// Any remaining sections are appended in their insertion order, so every list is placed
		// exactly once.
		for (ResourceLocation section : sections.keySet()) {
			if (!order.contains(section)) {
				order.add(section);
			}
		}

		int currentRow = 0;
		int previousCount = -1;
		for (ResourceLocation section : order) {
			List<ItemStack> contents = sections.get(section);
			// Empty sections are skipped entirely, so they get neither a header row nor a
			// SECTION_Y_VALUES entry.
			if (contents == null || contents.isEmpty()) {
				continue;
			}

			// The first section gets only its header row; later sections first complete the
			// previous section's last row and then add a header row.
			if (previousCount < 0) {
				addEmptyStacks(output, ITEMS_PER_ROW);
			} else {
				addEmptyStacks(output, paddingAfter(previousCount));
			}

			// currentRow is always the header row's index, matching the values that displayLayout
			// records.
			SimulatedCreativeTab.SECTION_Y_VALUES.put(section, currentRow);
			for (ItemStack stack : contents) {
				ITEM_SECTIONS.put(stack.getItem(), section);
				output.accept(stack);
				search.accept(stack);
			}

			previousCount = contents.size();
			// The counter advances by the rows the items fill plus the next header. Example: 11
			// items fill 2 rows, so the next header is row 0 + 2 + 1 = 3.
			currentRow += rowsOccupied(previousCount) + 1;
		}
	}

	/**
	 * Hull plating is collected into its own list and appended last, so it follows the dyes, ores,
	 * materials and protection elements even though it is gathered first.
	 */
	private static List<ItemStack> armoredConstructItems() {
		List<ItemStack> stacks = new ArrayList<>();
		List<ItemStack> armorPlating = new ArrayList<>();

		add(armorPlating, CreateArmoredConstructs.HULL_BORON_SNOW);
		add(armorPlating, CreateArmoredConstructs.HULL_CERAMIC_SNOW);
		add(armorPlating, CreateArmoredConstructs.HULL_NICKEL_SNOW);
		add(armorPlating, CreateArmoredConstructs.HULL_ROLLED_SNOW);

		// Order follows the palette's key iteration. Every palette color must have all four
		// variants in HULL, because a missing entry reaches add as null and its get call would
		// throw.
		for (DyeColor color : ArconPaintPalette.COLORS.keySet()) {
			for (String variant : List.of("boron", "ceramic", "nickel", "rolled")) {
				add(armorPlating, ArconPaintedContent.HULL.get(color).get(variant));
			}
		}

		add(stacks, ArconPaintedContent.SPRUCE_DYE);
		add(stacks, ArconPaintedContent.DESERT_DYE);
		add(stacks, ArconPaintedContent.SAGE_DYE);
		add(stacks, ArconPaintedContent.SWAMP_DYE);

		// Special hulls contribute the same four variants per entry, in the iteration order of
		// SPECIAL_HULL's values.
		for (Map<String, DeferredBlock<HullArmorBlock>> variants : ArconPaintedContent.SPECIAL_HULL.values()) {
			for (String variant : List.of("boron", "ceramic", "nickel", "rolled")) {
				add(armorPlating, variants.get(variant));
			}
		}

		add(stacks, CreateArmoredConstructs.CHROMITE_ORE);
		add(stacks, CreateArmoredConstructs.DEEPSLATE_CHROMITE_ORE);
		add(stacks, CreateArmoredConstructs.WOLFRAMITE_ORE);
		add(stacks, CreateArmoredConstructs.DEEPSLATE_WOLFRAMITE_ORE);
		add(stacks, CreateArmoredConstructs.MANGANESE_ORE);
		add(stacks, CreateArmoredConstructs.DEEPSLATE_MANGANESE_ORE);
		add(stacks, CreateArmoredConstructs.NICKEL_ORE);
		add(stacks, CreateArmoredConstructs.DEEPSLATE_NICKEL_ORE);
		add(stacks, CreateArmoredConstructs.BORATE_ORE);
		add(stacks, CreateArmoredConstructs.RAW_CHROMIUM);
		add(stacks, CreateArmoredConstructs.BRANDED_TAG);
		add(stacks, CreateArmoredConstructs.RAW_CHROMIUM_BLOCK);
		add(stacks, CreateArmoredConstructs.RAW_TUNGSTEN);
		add(stacks, CreateArmoredConstructs.RAW_TUNGSTEN_BLOCK);
		add(stacks, CreateArmoredConstructs.RAW_MANGANESE);
		add(stacks, CreateArmoredConstructs.RAW_MANGANESE_BLOCK);
		add(stacks, CreateArmoredConstructs.RAW_NICKEL);
		add(stacks, CreateArmoredConstructs.RAW_NICKEL_BLOCK);
		add(stacks, CreateArmoredConstructs.CRUSHED_RAW_CHROMIUM);
		add(stacks, CreateArmoredConstructs.CRUSHED_RAW_MANGANESE);
		add(stacks, CreateArmoredConstructs.NICKEL_INGOT);
		add(stacks, CreateArmoredConstructs.NICKEL_SHEET);
		add(stacks, CreateArmoredConstructs.CRUSHED_RAW_TUNGSTEN);
		add(stacks, CreateArmoredConstructs.TUNGSTEN_POWDER);
		add(stacks, CreateArmoredConstructs.COKE);
		add(stacks, CreateArmoredConstructs.REFRACTORY_COMPOUND);
		add(stacks, CreateArmoredConstructs.REFRACTORY_BRICK);
		add(stacks, CreateArmoredConstructs.REFRACTORY_LINING);
		add(stacks, CreateArmoredConstructs.FURNACE_MULTIBLOCK_ITEM);
		add(stacks, CreateArmoredConstructs.BLOWOUT_PANEL_ITEM);
		add(stacks, CreateArmoredConstructs.FERROCHROME);
		add(stacks, CreateArmoredConstructs.FERROMANGANESE);
		add(stacks, CreateArmoredConstructs.ARMOR_STEEL_INGOT);
		add(stacks, CreateArmoredConstructs.STRUCTURAL_STEEL_INGOT);
		add(stacks, CreateArmoredConstructs.STRUCTURAL_STEEL_SHEET);
		add(stacks, CreateArmoredConstructs.TUNGSTEN_CARBIDE_ELEMENT);
		add(stacks, CreateArmoredConstructs.BORON_POWDER);
		add(stacks, CreateArmoredConstructs.BORON_CARBIDE_POWDER);
		add(stacks, CreateArmoredConstructs.BORON_CARBIDE_ELEMENT);
		add(stacks, CreateArmoredConstructs.CERMET_COMPONENT);
		add(stacks, CreateArmoredConstructs.ARMOR_STEEL_SLAB);
		add(stacks, CreateArmoredConstructs.ARMOR_STEEL_PLATE);
		add(stacks, CreateArmoredConstructs.NICKEL_CLAD_ARMOR_PLATE);
		add(stacks, CreateArmoredConstructs.UNFIRED_BORON_CARBIDE_TILE);
		add(stacks, CreateArmoredConstructs.BORON_COMPOSITE_ARMOR_PLATE);
		add(stacks, CreateArmoredConstructs.CERMET_ARMOR_PLATE);
		add(stacks, CreateArmoredConstructs.ERA_CASSETTE_SHELL);
		add(stacks, CreateArmoredConstructs.STABILIZED_REACTIVE_MIX);
		add(stacks, CreateArmoredConstructs.REACTIVE_LAYER);
		add(stacks, CreateArmoredConstructs.HEAVY_REACTIVE_LAYER);
		add(stacks, CreateArmoredConstructs.CURVED_ERA_PLATE);
		add(stacks, CreateArmoredConstructs.STRUCTURAL_STEEL_FLUID_PIPE);
		add(stacks, CreateArmoredConstructs.CUT_BORATE);
		add(stacks, CreateArmoredConstructs.CUT_BORATE_STAIRS);
		add(stacks, CreateArmoredConstructs.CUT_BORATE_SLAB);
		add(stacks, CreateArmoredConstructs.CUT_BORATE_WALL);
		add(stacks, CreateArmoredConstructs.BORATE_BRICKS);
		add(stacks, CreateArmoredConstructs.BORATE_BRICK_STAIRS);
		add(stacks, CreateArmoredConstructs.BORATE_BRICK_SLAB);
		add(stacks, CreateArmoredConstructs.BORATE_BRICK_WALL);
		add(stacks, CreateArmoredConstructs.POLISHED_CUT_BORATE);
		add(stacks, CreateArmoredConstructs.POLISHED_CUT_BORATE_STAIRS);
		add(stacks, CreateArmoredConstructs.POLISHED_CUT_BORATE_SLAB);
		add(stacks, CreateArmoredConstructs.POLISHED_CUT_BORATE_WALL);
		add(stacks, CreateArmoredConstructs.SMALL_BRICKS_BORATE);
		add(stacks, CreateArmoredConstructs.SMALL_BRICK_BORATE_STAIRS);
		add(stacks, CreateArmoredConstructs.SMALL_BRICK_BORATE_SLAB);
		add(stacks, CreateArmoredConstructs.SMALL_BRICK_BORATE_WALL);
		add(stacks, CreateArmoredConstructs.CVC_HELMET);
		add(stacks, CreateArmoredConstructs.STRUCTURAL_STEEL_SEAT);
		add(stacks, CreateArmoredConstructs.KONTAKT_1_PLATFORM);
		add(stacks, CreateArmoredConstructs.KONTAKT_1_BLACK);
		add(stacks, CreateArmoredConstructs.KONTAKT_1_DESERT);
		add(stacks, CreateArmoredConstructs.KONTAKT_1_FOREST);
		add(stacks, CreateArmoredConstructs.KONTAKT_1_GREEN);
		add(stacks, CreateArmoredConstructs.KONTAKT_1_SNOW);
		add(stacks, CreateArmoredConstructs.AIMING_MODULE);
		add(stacks, CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT);
		add(stacks, CreateArmoredConstructs.THERMAL_VISION_MODULE);
		add(stacks, CreateArmoredConstructs.POWER_GENERATOR);
		add(stacks, CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM);
		add(stacks, CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X4);
		add(stacks, CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X2);
		add(stacks, CreateArmoredConstructs.DYNAMIC_PROTECTION_ELEMENT_SNOW);
		add(stacks, CreateArmoredConstructs.DYNAMIC_PROTECTION_KONTAKT_5);
		add(stacks, CreateArmoredConstructs.DYNAMIC_PROTECTION_RELIKT);
		add(stacks, CreateArmoredConstructs.DYNAMIC_PROTECTION_ARAT_2);
		add(stacks, CreateArmoredConstructs.DYNAMIC_PROTECTION_ARAT_1);

		// Each palette color needs all five protection element variants in ELEMENTS, for the same
		// reason as the hull loop above.
		for (DyeColor color : ArconPaintPalette.COLORS.keySet()) {
			for (String variant : List.of("snow", "kontakt_5", "relikt", "arat_2", "arat_1")) {
				add(stacks, ArconPaintedContent.ELEMENTS.get(color).get(variant));
			}
		}

		// Every special element variant is added, in whatever order the nested maps iterate.
		ArconPaintedContent.SPECIAL_ELEMENTS.values()
				.forEach(variants -> variants.values().forEach(item -> add(stacks, item)));

		// Plating goes last so the hull blocks form one trailing run within the section.
		stacks.addAll(armorPlating);
		return stacks;
	}

	/**
	 * Follows the same pattern as armoredConstructItems, using the aluminum and titanium hull
	 * variants, with the plating placed after the materials.
	 */
	private static List<ItemStack> airworksItems() {
		List<ItemStack> stacks = new ArrayList<>();
		List<ItemStack> armorPlating = new ArrayList<>();

		add(armorPlating, CreateArmoredConstructs.HULL_ALUMINUM_INSIGNIA_WHITE);
		add(armorPlating, CreateArmoredConstructs.HULL_TITANIUM_INSIGNIA_WHITE);

		for (DyeColor color : ArconPaintPalette.COLORS.keySet()) {
			for (String variant : List.of("aluminum", "titanium")) {
				add(armorPlating, ArconPaintedContent.HULL.get(color).get(variant));
			}
		}

		for (Map<String, DeferredBlock<HullArmorBlock>> variants : ArconPaintedContent.SPECIAL_HULL.values()) {
			for (String variant : List.of("aluminum", "titanium")) {
				add(armorPlating, variants.get(variant));
			}
		}

		add(stacks, CreateArmoredConstructs.BAUXITE_ORE);
		add(stacks, CreateArmoredConstructs.CRUSHED_RAW_BAUXITE);
		add(stacks, CreateArmoredConstructs.ALUMINA);
		add(stacks, CreateArmoredConstructs.ALUMINUM_INGOT);
		add(stacks, CreateArmoredConstructs.AVIATION_ALUMINUM_INGOT);
		add(stacks, CreateArmoredConstructs.AVIATION_ALUMINUM_SHEET);
		add(stacks, CreateArmoredConstructs.MAGNESITE);
		add(stacks, CreateArmoredConstructs.CRUSHED_MAGNESITE);
		add(stacks, CreateArmoredConstructs.MAGNESIUM_INGOT);
		add(stacks, CreateArmoredConstructs.RUTILE);
		add(stacks, CreateArmoredConstructs.CUT_RUTILE);
		add(stacks, CreateArmoredConstructs.CUT_RUTILE_STAIRS);
		add(stacks, CreateArmoredConstructs.CUT_RUTILE_SLAB);
		add(stacks, CreateArmoredConstructs.CUT_RUTILE_WALL);
		add(stacks, CreateArmoredConstructs.POLISHED_CUT_RUTILE);
		add(stacks, CreateArmoredConstructs.POLISHED_CUT_RUTILE_STAIRS);
		add(stacks, CreateArmoredConstructs.POLISHED_CUT_RUTILE_SLAB);
		add(stacks, CreateArmoredConstructs.POLISHED_CUT_RUTILE_WALL);
		add(stacks, CreateArmoredConstructs.RUTILE_BRICKS);
		add(stacks, CreateArmoredConstructs.RUTILE_BRICK_STAIRS);
		add(stacks, CreateArmoredConstructs.RUTILE_BRICK_SLAB);
		add(stacks, CreateArmoredConstructs.RUTILE_BRICK_WALL);
		add(stacks, CreateArmoredConstructs.SMALL_BRICKS_RUTILE);
		add(stacks, CreateArmoredConstructs.SMALL_BRICK_RUTILE_STAIRS);
		add(stacks, CreateArmoredConstructs.SMALL_BRICK_RUTILE_SLAB);
		add(stacks, CreateArmoredConstructs.SMALL_BRICK_RUTILE_WALL);
		add(stacks, CreateArmoredConstructs.CRUSHED_RUTILE);
		add(stacks, CreateArmoredConstructs.TITANIUM_SPONGE);
		add(stacks, CreateArmoredConstructs.TITANIUM_INGOT);
		add(stacks, CreateArmoredConstructs.TITANIUM_SLAB);
		add(stacks, CreateArmoredConstructs.TITANIUM_PLATE);

		stacks.addAll(armorPlating);
		return stacks;
	}

	/**
	 * The supplier is resolved at call time, so this only works once the registered objects exist;
	 * the result is the item's default stack.
	 */
	private static void add(List<ItemStack> stacks, Supplier<? extends ItemLike> item) {
		stacks.add(item.get().asItem().getDefaultInstance());
	}

	/**
	 * Ceiling division: 10 items gives (10 + 8) / 9 = 2 rows, and 9 items gives exactly 1 row.
	 */
	private static int rowsOccupied(int itemCount) {
		return (itemCount + ITEMS_PER_ROW - 1) / ITEMS_PER_ROW;
	}

	// Fills the rest of the last row, then adds one empty row as the next section's header.
	private static int paddingAfter(int itemCount) {
		// Example: 11 items leaves 9 - 2 = 7, which is below 9, so the result is 16; 18 items
		// gives 9 - 0 = 9, meaning the row is already full, so only the header row is added.
		int padding = ITEMS_PER_ROW - itemCount % ITEMS_PER_ROW;
		return padding < ITEMS_PER_ROW ? padding + ITEMS_PER_ROW : padding;
	}

	/**
	 * A count of zero adds nothing.
	 */
	private static void addEmptyStacks(Consumer<ItemStack> output, int count) {
		for (int i = 0; i < count; i++) {
			output.accept(ItemStack.EMPTY);
		}
	}

	/**
	 * Returns null for an empty stack, for an item that the last populate did not map, or for a
	 * section id that the manager does not resolve.
	 */
	public static Component getSectionTitle(ItemStack stack) {
		if (stack.isEmpty()) {
			return null;
		}

		ResourceLocation sectionId = ITEM_SECTIONS.get(stack.getItem());
		if (sectionId == null) {
			return null;
		}
		SimulatedSection section = SimulatedSectionManager.getSection(sectionId);
		return section == null ? null : section.title().text();
	}

	/**
	 * Every section id created here shares the "arcon" namespace, so lookups in
	 * SimulatedSectionManager must use that namespace too.
	 */
	private static ResourceLocation sectionId(String path) {
		return ResourceLocation.fromNamespaceAndPath("arcon", path);
	}
}
