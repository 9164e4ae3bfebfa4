/*
 * Sets the tint colours for the hull armour blocks and painted items on the client. forEachHull is
 * the one list of hull blocks and their ARGB tints, taken from COLOR_TINTS and the paint palette.
 * The block-colour and item-colour registrations both walk that list, so a hull added there is
 * tinted in both places. Painted items that are not hulls are registered separately, from the same
 * palette.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.PaintedHullArmorBlock;
import com.lordavan.create_armored_constructs.registry.ArconPaintPalette;
import com.lordavan.create_armored_constructs.registry.ArconPaintedContent;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

public final class ArconHullColors {
	private ArconHullColors() {}
	/**
	 * Named ARGB tints, kept in insertion order by the LinkedHashMap. forEachHull reads the "snow"
	 * and "insignia_white" keys directly, so both keys must stay in the map or the unboxing of
	 * get() fails.
	 */
	public static final Map<String, Integer> COLOR_TINTS = new LinkedHashMap<>();

	static {
		COLOR_TINTS.put("base", 0xFFFFFFFF);
		COLOR_TINTS.put("snow", 0xFFFFFFFF);
		COLOR_TINTS.put("dark", 0xFF454B46);
		COLOR_TINTS.put("desert", 0xFFF9E7B5);
		COLOR_TINTS.put("forest", 0xFF5F7D5B);
		COLOR_TINTS.put("green", 0xFF809B55);
		COLOR_TINTS.put("brown", 0xFF846143);
		COLOR_TINTS.put("sand_green", 0xFFB4A56E);
		COLOR_TINTS.put("green_gray", 0xFF6C7A65);
		COLOR_TINTS.put("urban", 0xFF7C9292);
		COLOR_TINTS.put("faded_khaki", 0xFF93A06A);
		COLOR_TINTS.put("factory", 0xFF807973);
		COLOR_TINTS.put("eastern_european", 0xFF6C8E74);
		COLOR_TINTS.put("polar_blue", 0xFF93D3DB);
		COLOR_TINTS.put("shadow_violet_gray", 0xFF8F7CAA);
		COLOR_TINTS.put("cobalt_operational", 0xFF6184BC);
		COLOR_TINTS.put("light_ghost_gray", 0xFFA6B1B9);
		COLOR_TINTS.put("dark_ghost_gray", 0xFF716D7C);
		COLOR_TINTS.put("gunship_gray", 0xFF7B6E6D);
		COLOR_TINTS.put("neutral_gray", 0xFF787D82);
		COLOR_TINTS.put("flanker_light_blue", 0xFF98C2CF);
		COLOR_TINTS.put("flanker_medium_blue", 0xFF809AA6);
		COLOR_TINTS.put("flanker_dark_blue", 0xFF617587);
		COLOR_TINTS.put("olive_drab", 0xFF737A5F);
		COLOR_TINTS.put("forest_green", 0xFF5D7F65);
		COLOR_TINTS.put("aviation_green", 0xFF6A916F);
		COLOR_TINTS.put("desert_sand", 0xFFD2B48C);
		COLOR_TINTS.put("dark_tan", 0xFF91785D);
		COLOR_TINTS.put("insignia_white", 0xFFF1F2F2);
		COLOR_TINTS.put("radome_green", 0xFF64895B);
		COLOR_TINTS.put("matte_black", 0xFF525355);
	}

	/**
	 * Only tint layer 0 is coloured. PaintedHullArmorBlock instances return -1 for every layer,
	 * which leaves the world block untinted even though its item is tinted.
	 */
	public static void registerBlockColors(final RegisterColorHandlersEvent.Block event) {
		forEachHull((block, tint) -> event.register((state, level, pos, tintIndex) ->
			tintIndex == 0 && !(block instanceof PaintedHullArmorBlock) ? tint : -1, block));
	}

	/**
	 * Every painted item tints layer 0 and returns -1 for other layers. Special colours get 0xFF
	 * OR-ed into the top byte so the palette's RGB value becomes opaque ARGB, the same way
	 * forEachHull handles them.
	 */
	public static void registerItemColors(final RegisterColorHandlersEvent.Item event) {
		forEachHull((block, tint) -> event.register((stack, tintIndex) -> tintIndex == 0 ? tint : -1, block.asItem()));
		ArconPaintedContent.SPECIAL_ELEMENTS.forEach((color, items) -> items.values().forEach(item ->
			event.register((stack, tintIndex) -> tintIndex == 0 ? 0xFF000000 | ArconPaintPalette.SPECIAL_COLORS.get(color) : -1,
				item.get())));
		ArconPaintedContent.ELEMENTS.forEach((color, items) -> items.values().forEach(item ->
			event.register((stack, tintIndex) -> tintIndex == 0 ? ArconPaintPalette.rgb(color) : -1, item.get())));
	}

	/**
	 * Visits each hull block with its tint: fixed white tints for the snow and insignia-white
	 * hulls, then every material of every special and regular palette colour. Each key of
	 * SPECIAL_HULL needs an entry in SPECIAL_COLORS, or unboxing the null lookup throws.
	 */
	private static void forEachHull(final HullVisitor visitor) {
		final int landWhite = COLOR_TINTS.get("snow");
		final int aviationWhite = COLOR_TINTS.get("insignia_white");
		visitor.visit(CreateArmoredConstructs.HULL_BORON_SNOW.get(), landWhite);
		visitor.visit(CreateArmoredConstructs.HULL_CERAMIC_SNOW.get(), landWhite);
		visitor.visit(CreateArmoredConstructs.HULL_NICKEL_SNOW.get(), landWhite);
		visitor.visit(CreateArmoredConstructs.HULL_ROLLED_SNOW.get(), landWhite);
		visitor.visit(CreateArmoredConstructs.HULL_ALUMINUM_INSIGNIA_WHITE.get(), aviationWhite);
		visitor.visit(CreateArmoredConstructs.HULL_TITANIUM_INSIGNIA_WHITE.get(), aviationWhite);
		ArconPaintedContent.SPECIAL_HULL.forEach((color, materials) -> materials.values().forEach(block ->
			visitor.visit(block.get(), 0xFF000000 | ArconPaintPalette.SPECIAL_COLORS.get(color))));
		ArconPaintedContent.HULL.forEach((color, materials) -> materials.values().forEach(block ->
			visitor.visit(block.get(), ArconPaintPalette.rgb(color))));
	}

	/**
	 * Callback that takes a hull block and its ARGB tint, so both colour registrations share
	 * forEachHull's list.
	 */
	@FunctionalInterface
	private interface HullVisitor {
		void visit(Block block, int tint);
	}
}
