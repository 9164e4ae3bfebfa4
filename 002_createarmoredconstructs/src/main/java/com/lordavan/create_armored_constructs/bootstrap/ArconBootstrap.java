/*
 * Entry point for mod startup, called once with the mod event bus. It binds each deferred register
 * and each listener object to that bus so they receive the registry and lifecycle events. Datapack
 * reload and sync handlers go on the game bus (NeoForge.EVENT_BUS) instead. Config registration,
 * the packet listener, common setup and block-entity capabilities are all hooked here too. Client
 * event classes are added only when running on the physical client.
 */
package com.lordavan.create_armored_constructs.bootstrap;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.advancement.ArconCriteria;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRegistry;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlockEntity;
import com.lordavan.create_armored_constructs.client.ArconClientRegistration;
import com.lordavan.create_armored_constructs.compat.materials.MaterialCompatibilityRegistry;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.AmmunitionProfiles;
import com.lordavan.create_armored_constructs.cookoff.CookoffRegistries;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionTierSyncEvents;
import com.lordavan.create_armored_constructs.item.ArconArmorMaterials;
import com.lordavan.create_armored_constructs.network.ArconPackets;
import com.lordavan.create_armored_constructs.recipe.BrandedTagRecipeTypes;
import com.lordavan.create_armored_constructs.recipe.IndustrialFurnaceRecipeTypes;
import com.lordavan.create_armored_constructs.worldgen.ArconWorldgen;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Has no instances; all work happens in the static register method.
 */
public final class ArconBootstrap {

    private ArconBootstrap() {
    }

    /**
     * Registers all DeferredRegister instances and event listeners on the mod bus.
     */
    public static void register(IEventBus modEventBus) {
        // Advancement criteria
        ArconCriteria.register(modEventBus);
        // Breaking a block fires the mined-block criterion for the player who broke it; last and
        // only when no listener cancelled the break.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, BlockEvent.BreakEvent.class, event -> {
            if (event.getPlayer() instanceof ServerPlayer player) ArconCriteria.MINED_BLOCK.get().trigger(player, event.getState());
        });

        // Core registries
        CreateArmoredConstructs.BLOCKS.register(modEventBus);
        // Each register() call binds a deferred register to the bus, so its entries are created
        // when the registry events fire. Skipping a call leaves that register's holders unbound.
        CreateArmoredConstructs.ITEMS.register(modEventBus);
        ArconArmorMaterials.MATERIALS.register(modEventBus);
        CreateArmoredConstructs.CREATIVE_MODE_TABS.register(modEventBus);

        // Cookoff registries
        CookoffRegistries.register(modEventBus);

        // Sound events
        CreateArmoredConstructs.SOUND_EVENTS.register(modEventBus);

        // Block entity and entity type registries
        CreateArmoredConstructs.BLOCK_ENTITY_TYPES.register(modEventBus);
        // Block entity and entity types are deferred like the blocks and items above.
        CreateArmoredConstructs.ENTITY_TYPES.register(modEventBus);

        // Recipe types
        IndustrialFurnaceRecipeTypes.register(modEventBus);

        // Material compatibility and armor thermal registries
        MaterialCompatibilityRegistry.register(modEventBus);
        // These registries attach their own listeners to the mod bus passed in.
        ArmorThermalRegistry.register(modEventBus);

        // Branded tag recipe types
        BrandedTagRecipeTypes.register(modEventBus);

        // Worldgen registrations
        ArconWorldgen.register(modEventBus);

        // Configuration
        ArconConfigs.register();

        // Network packet registration
        modEventBus.addListener(ArconPackets::register);

        // Datapack reload listeners
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> {
            // A new listener object is made on every AddReloadListenerEvent, so these objects are
            // never reused from one datapack reload to the next.
            event.addListener(new DynamicProtectionData());
            // Ammunition profiles are reloaded from datapacks in the same pass as the dynamic
            // protection data.
            event.addListener(new AmmunitionProfiles());
        });

        // Server → client sync of dynamic protection data
        NeoForge.EVENT_BUS.addListener(DynamicProtectionTierSyncEvents::onDatapackSync);

        // Common setup
        modEventBus.addListener(ArconCommonSetup::onCommonSetup);

        // Capabilities for the furnace multiblock block entity
        modEventBus.addListener(FurnaceMultiblockBlockEntity::registerCapabilities);

        // Client-only event handlers — only registered on the physical client
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // register(Class) subscribes the class's static @SubscribeEvent methods. The dist
            // check keeps client-only classes from loading on a dedicated server.
            modEventBus.register(ArconClientRegistration.class);
        }

        // Logged only after every register and listener above has been added.
        CreateArmoredConstructs.LOGGER.info("Create: Armored Constructs (NeoForge 1.21.1) — registries phase loaded.");
    }
}
