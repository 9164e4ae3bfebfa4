package com.lordavan.create_armored_constructs.compat.bigcannons;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesSerializer;

/**
 * Serializer for {@link KontaktBlockArmorProperties}.
 * All properties are runtime-computed — nothing to persist.
 */
public final class KontaktBlockArmorSerializer
        implements BlockArmorPropertiesSerializer<KontaktBlockArmorProperties> {

    public static final KontaktBlockArmorSerializer INSTANCE = new KontaktBlockArmorSerializer();

    /**
     * Called by Big Cannons when reading block_armor_properties JSON.
     * The JSON body is ignored; the singleton is returned.
     */
    @Override public KontaktBlockArmorProperties loadBlockArmorPropertiesFromJson(Block block, JsonObject obj) {
        return KontaktBlockArmorProperties.INSTANCE;
    }

    @Override public void toNetwork(KontaktBlockArmorProperties properties, FriendlyByteBuf buf) {}
    @Override public KontaktBlockArmorProperties fromNetwork(FriendlyByteBuf buf) {
        return KontaktBlockArmorProperties.INSTANCE;
    }
}
