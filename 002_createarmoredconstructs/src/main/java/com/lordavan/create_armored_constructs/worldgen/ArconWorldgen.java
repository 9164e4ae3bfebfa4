/*
 * Registers the mod's world-generation features in the feature registry under the arcon namespace
 * through a deferred register. The register creates the features only once register hooks it onto
 * the mod event bus.
 */
package com.lordavan.create_armored_constructs.worldgen;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ArconWorldgen {

    private static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(BuiltInRegistries.FEATURE, "arcon");

    public static final DeferredHolder<Feature<?>, ArconLayeredOreFeature> LAYERED_MINERAL =
            FEATURES.register("layered_mineral", ArconLayeredOreFeature::new);

    public static final DeferredHolder<Feature<?>, ArconMaterialOreFeature> MATERIAL_ORE =
            FEATURES.register("material_ore", ArconMaterialOreFeature::new);

    /**
     * A separate instance of the layered feature under its own id, marked deprecated.
     */
    @Deprecated
    public static final DeferredHolder<Feature<?>, ArconLayeredOreFeature> LAYERED_BORATE =
            FEATURES.register("layered_borate", ArconLayeredOreFeature::new);

    private ArconWorldgen() {
    }

    /**
     * The holders above only bind after this has been called with the mod event bus.
     */
    public static void register(final IEventBus modEventBus) {
        FEATURES.register(modEventBus);
    }
}
