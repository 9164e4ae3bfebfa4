/*
 * Serializer for the armor provider, which holds no per-block state because its values are read
 * from the block entity each time they are queried. JSON loading and network reads therefore both
 * return the shared singleton, and nothing in the JSON object is read. toNetwork writes nothing
 * and fromNetwork reads nothing, so the two sides stay matched on the buffer.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons;

import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesSerializer;

public class DynamicProtectionArmorSerializer implements BlockArmorPropertiesSerializer<DynamicProtectionArmorProvider> {

	public static final DynamicProtectionArmorSerializer INSTANCE = new DynamicProtectionArmorSerializer();

	/**
	 * The block and JSON object are not inspected, so any JSON entry for any block maps to the
	 * same provider.
	 */
	@Override
	public DynamicProtectionArmorProvider loadBlockArmorPropertiesFromJson(Block block, JsonObject obj) {
		return DynamicProtectionArmorProvider.INSTANCE;
	}

	@Override
	public void toNetwork(DynamicProtectionArmorProvider provider, FriendlyByteBuf buffer) {
	}

	@Override
	public DynamicProtectionArmorProvider fromNetwork(FriendlyByteBuf buffer) {
		return DynamicProtectionArmorProvider.INSTANCE;
	}

	private static boolean isOurBlock(BlockState state) {
		return state.getBlock() instanceof DynamicProtectionBlock;
	}
}
