/*
 * Links the dynamic protection platform blocks to Create Big Cannons' armor handling. During
 * common setup it gives the 1x1, 1x4 and 1x2 platform blocks a shared custom armor-properties
 * serializer, so those blocks' armor values are read through DynamicProtectionArmorSerializer.
 */
package com.lordavan.create_armored_constructs.bootstrap;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons.DynamicProtectionArmorSerializer;

import net.minecraft.world.level.block.Block;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesHandler;

public final class ArconCommonSetup {

    private ArconCommonSetup() {
    }

    /**
     * enqueueWork defers the lambda until after parallel mod setup and runs it on the main thread.
     * By then the deferred blocks are bound, so .get() succeeds.
     */
    public static void onCommonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // All three platform sizes use the same INSTANCE, so they share one serializer.
            BlockArmorPropertiesHandler.registerCustomSerializer(
                    (Block) CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM.get(), DynamicProtectionArmorSerializer.INSTANCE);
            BlockArmorPropertiesHandler.registerCustomSerializer(
                    (Block) CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X4.get(), DynamicProtectionArmorSerializer.INSTANCE);
            BlockArmorPropertiesHandler.registerCustomSerializer(
                    (Block) CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X2.get(), DynamicProtectionArmorSerializer.INSTANCE);
        });
    }
}
