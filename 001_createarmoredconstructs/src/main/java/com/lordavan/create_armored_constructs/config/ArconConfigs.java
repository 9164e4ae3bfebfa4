/*
 * Builds and registers the mod's three config specs and routes NeoForge config events back to
 * them. register() creates each section, installs a fresh builder, lets the section define its
 * values, clears the builder, builds the spec and registers it with the active mod container under
 * its ModConfig.Type. The resulting instances are cached both in typed static fields for the
 * accessors and in a type-keyed map for event dispatch. register() must run before any accessor or
 * config event; otherwise the accessors throw and the handlers ignore the event.
 */
package com.lordavan.create_armored_constructs.config;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;

/**
 * Registry aggregator for the mod's configuration files. Routes each
 * config section ({@link ArconClientConfig}, {@link ArconCommonConfig},
 * {@link ArconServerConfig}) to its NeoForge {@link ModConfig.Type}, holds
 * a static handle to each instance, and delegates the lifecycle events
 * (load / reload) back to the matching section.
 */
@EventBusSubscriber(modid = "arcon")
public final class ArconConfigs {

    private static final Logger LOGGER = CreateArmoredConstructs.LOGGER;

    /** Type → section instance. Populated by {@link #register()}. */
    private static final Map<ModConfig.Type, ArconConfigBase> CONFIGS = new EnumMap<>(ModConfig.Type.class);

    /**
     * Set once by register(). The accessors below use null here to detect calls made before
     * registration.
     */
    private static ArconClientConfig client;
    private static ArconCommonConfig common;
    private static ArconServerConfig server;

    private ArconConfigs() {}

    // ── static accessors ──────────────────────────────────────────────────────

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

    /** Resolve a section by its NeoForge {@link ModConfig.Type}. */
    public static ArconConfigBase byType(ModConfig.Type type) {
        // Returns null for a type whose section has not been registered, since this is a plain
        // EnumMap lookup.
        return CONFIGS.get(type);
    }

    // ── registration ──────────────────────────────────────────────────────────

    /**
     * Register every section with the active mod container and cache its instance.
     */
    public static void register() {
        // Uses the container that is active at call time, so register() has to be called while
        // this mod is being loaded.
        ModContainer container = ModLoadingContext.get().getActiveContainer();
        client = register(ArconClientConfig::new, ModConfig.Type.CLIENT, container);
        common = register(ArconCommonConfig::new, ModConfig.Type.COMMON, container);
        server = register(ArconServerConfig::new, ModConfig.Type.SERVER, container);
        LOGGER.info("ArconConfigs registered: client={}, common={}, server={}",
                client != null, common != null, server != null);
    }

    private static <T extends ArconConfigBase> T register(Supplier<T> factory, ModConfig.Type side, ModContainer container) {
        T config = factory.get();
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The builder is set before registerAll and cleared right after. Any define call made
        // later hits requireBuilder's null check and throws instead of writing to a spec that has
        // already been built.
        config.setBuilder(builder);
        config.registerAll(builder);
        config.clearBuilder();
        ModConfigSpec spec = builder.build();
        // Stored on the section so the event handlers can compare it by identity with the spec
        // carried by an event.
        config.specification = spec;
        CONFIGS.put(side, config);
        container.registerConfig(side, spec);
        return config;
    }

    // ── lifecycle events ──────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLoad(ModConfigEvent.Loading event) {
        ArconConfigBase cfg = CONFIGS.get(event.getConfig().getType());
        // Skips events for configs that are not one of these sections: the type may have no entry,
        // or the event's spec may not be the exact instance built here.
        if (cfg == null || cfg.specification != event.getConfig().getSpec()) return;
        cfg.onLoad();
        LOGGER.debug("ArconConfig [{}] loaded", event.getConfig().getFileName());
    }

    @SubscribeEvent
    public static void onReload(ModConfigEvent.Reloading event) {
        // Applies the same type lookup and spec identity filter as onLoad before calling the
        // section's reload hook.
        ArconConfigBase cfg = CONFIGS.get(event.getConfig().getType());
        if (cfg == null || cfg.specification != event.getConfig().getSpec()) return;
        cfg.onReload();
        LOGGER.info("ArconConfig [{}] reloaded", event.getConfig().getFileName());
    }
}
