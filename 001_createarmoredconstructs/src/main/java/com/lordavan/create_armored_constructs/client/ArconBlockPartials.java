/*
 * Holds the partial models for the barrel-section breechblock and the power-generator shaft, both
 * under the arcon namespace.
 */
package com.lordavan.create_armored_constructs.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

public final class ArconBlockPartials {

    private ArconBlockPartials() {}

    public static final PartialModel ARCON_BARREL_SECTION_BREECHBLOCK =
            PartialModel.of(ResourceLocation.fromNamespaceAndPath("arcon", "block/cannon/arcon_barrel_section_breechblock"));

    public static final PartialModel POWER_GENERATOR_SHAFT =
            PartialModel.of(ResourceLocation.fromNamespaceAndPath("arcon", "block/power_generator/shaft"));

    /**
     * Empty body. Calling it loads the class and so creates both static models.
     */
    public static void init() {}
}
