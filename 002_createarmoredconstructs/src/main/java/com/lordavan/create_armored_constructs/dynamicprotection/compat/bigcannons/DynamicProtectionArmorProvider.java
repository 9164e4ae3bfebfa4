/*
 * Supplies Create Big Cannons armor values for dynamic protection blocks by reading the protection
 * profile of the block entity at the queried position. Both hardness and toughness go through
 * profile, so they always come from the same profile's physical values. The state and useConfig
 * arguments are ignored. One shared instance serves every block.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesProvider;

public final class DynamicProtectionArmorProvider implements BlockArmorPropertiesProvider {

	/**
	 * The only instance, since the constructor is private; the serializer hands this same object
	 * out for JSON loading and network reads.
	 */
	public static final DynamicProtectionArmorProvider INSTANCE = new DynamicProtectionArmorProvider();

	private DynamicProtectionArmorProvider() {
	}

	public double hardness(Level level, BlockState state, BlockPos pos, boolean useConfig) {
		return profile(level, pos).physical().cbcHardness();
	}

	public double toughness(Level level, BlockState state, BlockPos pos, boolean useConfig) {
		return profile(level, pos).physical().cbcToughness();
	}

	@Override
	public List<BlockState> containedBlockStates(Level level, BlockState state, BlockPos pos, boolean useConfig) {
		// Always empty, so no other block states are reported as contained in the platform.
		return List.of();
	}

	/**
	 * Falls back to the default profile when the position holds no DynamicProtectionBlockEntity,
	 * for example if the block entity is missing or of another type, so callers never get null.
	 */
	private static DynamicProtectionData.DynamicProtectionProfileSpec profile(Level level, BlockPos pos) {
		if (level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity be) {
			return be.getProtectionProfile();
		}
		return DynamicProtectionData.getDefaultProtectionProfile();
	}
}
