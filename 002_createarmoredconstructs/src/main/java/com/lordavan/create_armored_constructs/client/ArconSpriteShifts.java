/*
 * Builds Create connected-texture sprite shifts for the hull armour textures and the industrial
 * furnace casing. The static initializer fills ENTRIES with one shift per material and colour,
 * keyed as "type_color". get reuses those entries or adds new ones on demand. getVariant2 returns
 * preset second-variant shifts for the two white colours and builds colour-suffixed ones for any
 * other colour.
 */
package com.lordavan.create_armored_constructs.client;

import com.simibubi.create.foundation.block.connected.AllCTTypes;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.CTSpriteShifter;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ArconSpriteShifts {
	private ArconSpriteShifts() {}
	private static final String[] TYPES = { "boron", "ceramic", "nickel", "rolled", "aluminum", "titanium" };
	private static final String[] COLORS = { "snow", "insignia_white" };

	/**
	 * Keys join material and colour with "_", as in "boron_snow". The static block preloads 6 × 2
	 * = 12 keys, and get adds others later.
	 */
	public static final Map<String, CTSpriteShiftEntry> ENTRIES = new HashMap<>();
	public static final CTSpriteShiftEntry NICKEL_VARIANT_2 = CTSpriteShifter.getCT(
		AllCTTypes.OMNIDIRECTIONAL,
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/nickel/base_variant_2"),
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/nickel/connected_variant_2")
	);
	public static final CTSpriteShiftEntry BORON_VARIANT_2 = CTSpriteShifter.getCT(
		AllCTTypes.OMNIDIRECTIONAL,
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/boron/base_variant_2"),
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/boron/connected_variant_2")
	);
	public static final CTSpriteShiftEntry CERAMIC_VARIANT_2 = CTSpriteShifter.getCT(
		AllCTTypes.OMNIDIRECTIONAL,
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/ceramic/base_variant_2"),
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/ceramic/connected_variant_2")
	);
	public static final CTSpriteShiftEntry ROLLED_VARIANT_2 = CTSpriteShifter.getCT(
		AllCTTypes.OMNIDIRECTIONAL,
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/rolled/base_variant_2"),
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/rolled/connected_variant_2")
	);
	public static final CTSpriteShiftEntry TITANIUM_VARIANT_2 = CTSpriteShifter.getCT(
		AllCTTypes.OMNIDIRECTIONAL,
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/titanium/base_variant_2"),
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/titanium/connected_variant_2")
	);
	public static final CTSpriteShiftEntry ALUMINUM_VARIANT_2 = CTSpriteShifter.getCT(
		AllCTTypes.OMNIDIRECTIONAL,
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/aluminum/base_variant_2"),
		ResourceLocation.fromNamespaceAndPath("arcon", "block/hull_armor_types/aluminum/connected_variant_2")
	);
	public static final CTSpriteShiftEntry INDUSTRIAL_FURNACE_CASING = CTSpriteShifter.getCT(
		AllCTTypes.OMNIDIRECTIONAL,
		ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_casing"),
		ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_casing_connected")
	);

	static {
		for (final String type : TYPES) {
			for (final String color : COLORS) {
				final String key = type + "_" + color;
				ENTRIES.put(key, getCT(type, color));
			}
		}
	}

	/**
	 * The two white colours use the unsuffixed textures, because their colour comes from the block
	 * tint. Any other colour adds a suffix. For example, type "rolled" with colour "desert" gives
	 * hull_armor_types/rolled/base_desert and connected_desert.
	 */
	private static CTSpriteShiftEntry getCT(String type, String color) {
		final String suffix = color.equals("snow") || color.equals("insignia_white") ? "" : "_" + color;
		ResourceLocation base = ResourceLocation
			.fromNamespaceAndPath("arcon", "block/hull_armor_types/" + type + "/base" + suffix);
		ResourceLocation atlas = ResourceLocation
			.fromNamespaceAndPath("arcon", "block/hull_armor_types/" + type + "/connected" + suffix);
		return CTSpriteShifter.getCT(AllCTTypes.OMNIDIRECTIONAL, base, atlas);
	}

	public static CTSpriteShiftEntry get(String type, String color) {
		// The first call for a new key creates and stores its shift. Later calls return the same
		// instance.
		return ENTRIES.computeIfAbsent(type + "_" + color, ignored -> getCT(type, color));
	}

	/**
	 * The white colours map onto the preset variant-2 constants, and an unknown type throws
	 * IllegalArgumentException. Other colours put the suffix after "variant_2" and build a new
	 * entry on each call, without storing it in ENTRIES.
	 */
	public static CTSpriteShiftEntry getVariant2(final String type, final String color) {
		if (color.equals("snow") || color.equals("insignia_white")) {
			return switch (type) {
				case "boron" -> BORON_VARIANT_2;
				case "ceramic" -> CERAMIC_VARIANT_2;
				case "nickel" -> NICKEL_VARIANT_2;
				case "rolled" -> ROLLED_VARIANT_2;
				case "titanium" -> TITANIUM_VARIANT_2;
				case "aluminum" -> ALUMINUM_VARIANT_2;
				default -> throw new IllegalArgumentException(type);
			};
		}
		final String path = "block/hull_armor_types/" + type + "/";
		return CTSpriteShifter.getCT(
			AllCTTypes.OMNIDIRECTIONAL,
			ResourceLocation.fromNamespaceAndPath("arcon", path + "base_variant_2_" + color),
			ResourceLocation.fromNamespaceAndPath("arcon", path + "connected_variant_2_" + color)
		);
	}

	/**
	 * Empty. Calling it loads the class, which runs the static initializers and creates all the
	 * shifts declared above.
	 */
	public static void init() {
	}
}
