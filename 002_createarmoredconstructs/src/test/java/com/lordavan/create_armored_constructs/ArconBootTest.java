/*
 * The mod starts from its @Mod class: booted as the start does, it registers content of both
 * parts, and the configs moved in from part 001 read their defaults.
 */
package com.lordavan.create_armored_constructs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlock;
import com.lordavan.create_armored_constructs.block.OpticalObservationUnitBlock;
import com.lordavan.create_armored_constructs.block.PowerGeneratorBlockItem;
import com.lordavan.create_armored_constructs.cannon.ArconCannonBarrelBlock;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ArconTestHost.boot runs once before either test, and both tests then read the global registries
 * and configs that the boot filled in.
 */
class ArconBootTest {

    @BeforeAll
    static void boot() {
        ArconTestHost.boot();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(CreateArmoredConstructs.MODID, path);
    }

    @Test
    void registersContentOfBothParts() {
        // boot() also returns the host, and its mod() must be an instance of the @Mod class.
        assertInstanceOf(CreateArmoredConstructs.class, ArconTestHost.boot().mod());
        // Part 002
        assertInstanceOf(HullArmorBlock.class, BuiltInRegistries.BLOCK.get(id("hull_rolled_snow")));
        assertInstanceOf(DynamicProtectionBlock.class, BuiltInRegistries.BLOCK.get(id("dynamic_protection_platform")));
        // Part 001
        assertInstanceOf(Kontakt1PlatformBlock.class, BuiltInRegistries.BLOCK.get(id("kontakt_1_platform")));
        assertInstanceOf(OpticalObservationUnitBlock.class, BuiltInRegistries.BLOCK.get(id("optical_observation_unit")));
        assertInstanceOf(ArconCannonBarrelBlock.class, BuiltInRegistries.BLOCK.get(id("arcon_cannon_barrel")));
        assertInstanceOf(PowerGeneratorBlockItem.class, BuiltInRegistries.ITEM.get(id("power_generator")));
        // Each lookup round-trips an id through the item registry. A registered id comes back
        // unchanged. An unregistered id resolves to air, whose key differs, so the assertion fails
        // and its message names the item.
        for (String item : new String[] {"kontakt_1_black", "kontakt_1_snow", "aiming_module", "thermal_vision_module", "cartridge"}) {
            assertEquals(id(item), BuiltInRegistries.ITEM.getKey(BuiltInRegistries.ITEM.get(id(item))), item);
        }
        // The legacy seat id resolves to the structural steel seat.
        assertEquals(CreateArmoredConstructs.STRUCTURAL_STEEL_SEAT.get(), BuiltInRegistries.BLOCK.get(id("steel_seat")));
        // Here an unregistered id is expected. The item registry falls back to air for an id it
        // does not hold, so rangefinder must not exist as an item.
        assertEquals(Items.AIR, BuiltInRegistries.ITEM.get(id("rangefinder")));
    }

    @Test
    void movedConfigsReadTheirDefaults() {
        // Each assertion pins a moved setting to its spec default. Changing a default in the
        // config spec means changing the number here too.
        var common = ArconConfigs.common();
        assertEquals(4.0, common.kontakt.explosionSearchRadius.get());
        assertEquals(1.4f, common.kontakt.detonateSoundPitch.get());
        assertEquals(64.0, common.rangefinder.maxRange.get());
        assertEquals(20, common.power.updateIntervalTicks.get());
        assertEquals(20.0, common.power.maxTransmissionDistance.get());
        // Client-side settings are read the same way; the aiming capture and thermal sound values
        // come from the client config rather than the common one.
        var aiming = ArconConfigs.client().aiming;
        assertEquals(6.0, aiming.maxDistance.get());
        assertEquals(512, aiming.fboWidth.get());
        assertEquals(0.82f, aiming.zoomFovFactor.get());
        assertEquals(true, ArconConfigs.client().thermal.workLoopSoundEnabled.get());
    }
}
