/*
 * Declares the partial models under arcon:block/<name>: the seat's fixed frame, adjustable part
 * and a preview of it, the Arcon barrel section's breechblock and the power generator's shaft. The fields are created when the class is first
 * loaded. init() has an empty body, so calling it only forces that load.
 */
package com.lordavan.create_armored_constructs.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

public final class ArconBlockPartials {

    private ArconBlockPartials() {
    }

    public static final PartialModel STRUCTURAL_STEEL_SEAT_MAIN =
            partial("structural_steel_seat_main");
    public static final PartialModel STRUCTURAL_STEEL_SEAT_ADJUSTABLE =
            partial("structural_steel_seat_adjustable");
    public static final PartialModel STRUCTURAL_STEEL_SEAT_ADJUSTABLE_PREVIEW =
            partial("structural_steel_seat_adjustable_preview");
    public static final PartialModel ARCON_BARREL_SECTION_BREECHBLOCK =
            partial("cannon/arcon_barrel_section_breechblock");
    public static final PartialModel POWER_GENERATOR_SHAFT =
            partial("power_generator/shaft");

    /**
     * Builds the arcon:block/ model path from the name and hands it to Flywheel's PartialModel.of.
     */
    private static PartialModel partial(String path) {
        return PartialModel.of(
                ResourceLocation.fromNamespaceAndPath("arcon", "block/" + path));
    }

    public static void init() {
    }
}
