/*
 * Classifies block states as mobility parts: the MOBILITY tag decides first, and otherwise a
 * name-based result is computed once per block and cached by identity.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.lordavan.create_armored_constructs.cookoff.CookoffTags;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class CookoffMobilityClassifier {

	private CookoffMobilityClassifier() {}
	private static final Map<Block, Boolean> fallback = new IdentityHashMap<>();

	public static boolean isMobility(BlockState state) {
		if (state.is(CookoffTags.MOBILITY)) return true;
		// Vanilla blocks are never matched by name, and any path containing "steering" is rejected
		// before the wheel, bogie and track-mount patterns are tried; for example, a modded path
		// ending in "_wheel" matches.
		return fallback.computeIfAbsent(state.getBlock(), block -> {
			ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
			if (id.getNamespace().equals("minecraft")) return false;
			String path = id.getPath();
			if (path.contains("steering")) return false;
			return path.endsWith("_wheel") || path.equals("wheel") || path.contains("wheel_mount")
				|| path.contains("flanged_cogwheel") || path.contains("bogie")
				|| path.equals("suspension_track") || path.endsWith("track_mount");
		});
	}
}
