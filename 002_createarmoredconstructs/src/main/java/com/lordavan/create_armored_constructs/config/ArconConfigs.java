/*
 * Builds one ModConfigSpec per Arcon config class at registration, keeps it in a type-indexed map,
 * and forwards NeoForge load and reload events to the config whose spec matches. A server-type
 * load or reload only raises a flag; applyPendingReload, given the active server, consumes it and
 * refreshes thermal sources, unknown-projectile state and the cookoff managers of every level.
 * resetRuntimeReload clears that flag and the thermal baseline between server runs.
 */
package com.lordavan.create_armored_constructs.config;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalSourceTags;
import com.lordavan.create_armored_constructs.cookoff.AmmoCookoffManager;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.UnknownProjectileRuntime;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;

/**
 * Registers Arcon's client and server configuration specs and routes NeoForge load and reload events to them.
 *
 * <p>Load and reload events update in-memory state; server-side reloads are marked pending and applied later
 * on the server thread by {@link #applyPendingReload}.</p>
 */
@EventBusSubscriber(modid = "arcon")
public final class ArconConfigs {

    private static final Logger LOGGER = CreateArmoredConstructs.LOGGER;
    private static final Map<ModConfig.Type, ArconConfigBase> CONFIGS = new EnumMap<>(ModConfig.Type.class);

    private static ArconClientConfig client;
    private static ArconCommonConfig common;
    private static ArconServerConfig server;

    private ArconConfigs() {}

    /**
     * Throws IllegalStateException until register() has run, rather than returning null.
     */
    public static ArconClientConfig client() {
        if (client == null) throw new IllegalStateException("ArconConfigs.client() called before register()");
        return client;
    }
    public static ArconCommonConfig common() {
        if (common == null) throw new IllegalStateException("ArconConfigs.common() called before register()");
        return common;
    }
    public static ArconServerConfig server() {
        if (server == null) throw new IllegalStateException("ArconConfigs.server() called before register()");
        return server;
    }
    public static ArconConfigBase byType(ModConfig.Type type) {
        return CONFIGS.get(type);
    }

    public static void register() {
        ModContainer container = ModLoadingContext.get().getActiveContainer();
        client = register(ArconClientConfig::new, ModConfig.Type.CLIENT, container);
        common = register(ArconCommonConfig::new, ModConfig.Type.COMMON, container);
        server = register(ArconServerConfig::new, ModConfig.Type.SERVER, container);
        LOGGER.info("ArconConfigs registered: client={}, common={}, server={}",
                client != null, common != null, server != null);
    }

    /**
     * The builder is attached to the config only while registerAll runs, then detached before the
     * spec is built.
     */
    private static <T extends ArconConfigBase> T register(
            Supplier<T> factory, ModConfig.Type side, ModContainer container) {
        T config = factory.get();
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        config.setBuilder(builder);
        config.registerAll(builder);
        config.clearBuilder();
        ModConfigSpec spec = builder.build();
        config.specification = spec;
        // The config is stored even when its spec is empty, so byType still resolves it for
        // ArconConfigSaves.
        CONFIGS.put(side, config);
        // A spec with no values is not registered with the container, so no file or load event
        // exists for that side.
        if (!spec.getValues().isEmpty()) container.registerConfig(side, spec);
        return config;
    }

    @SubscribeEvent
    public static void onLoad(ModConfigEvent.Loading event) {
        ArconConfigBase cfg = CONFIGS.get(event.getConfig().getType());
        // Spec identity filters out events for configs of the same type that are not Arcon's.
        if (cfg == null || cfg.specification != event.getConfig().getSpec()) return;
        cfg.onLoad();
        if (event.getConfig().getType() == ModConfig.Type.SERVER) pendingReload.set(true);
        LOGGER.debug("ArconConfig [{}] loaded", event.getConfig().getFileName());
    }

    /**
     * Set by server-type load and reload events and consumed once per applyPendingReload, so
     * several events before a tick cause a single apply.
     */
    private static final AtomicBoolean pendingReload = new AtomicBoolean();
    /**
     * Zero means no baseline yet: the first apply only records the signature, and thermal sources
     * are reloaded only when a later signature differs.
     */
    private static long thermalSignature;

    public static void resetRuntimeReload() {
        pendingReload.set(false);
        thermalSignature = 0L;
    }

    public static void applyPendingReload(MinecraftServer active) {
        // getAndSet consumes the flag atomically, so an event arriving during the apply sets it
        // again for the next call.
        if (!pendingReload.getAndSet(false)) return;
        // The cache is invalidated before the signature is read.
        ThermalSourceTags.invalidate();
        long current = ThermalSourceTags.signature();
        if (thermalSignature != 0L && thermalSignature != current) {
            active.getAllLevels().forEach(ArmorThermalSystem::reloadSources);
        }
        thermalSignature = current;
        UnknownProjectileRuntime.clear();
        active.getAllLevels().forEach(level -> AmmoCookoffManager.get(level).configReloaded());
        LOGGER.debug("Arcon server configuration applied on server thread");
    }

    @SubscribeEvent
    public static void onReload(ModConfigEvent.Reloading event) {
        ArconConfigBase cfg = CONFIGS.get(event.getConfig().getType());
        if (cfg == null || cfg.specification != event.getConfig().getSpec()) return;
        cfg.onReload();
        if (event.getConfig().getType() == ModConfig.Type.SERVER) pendingReload.set(true);
        LOGGER.debug("ArconConfig [{}] reload queued", event.getConfig().getFileName());
    }
}
