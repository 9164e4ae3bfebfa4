/*
 * Declares the seat's partial models under arcon:block/<name>: the fixed frame, the adjustable
 * part and a preview of the adjustable part. The fields are created when the class is first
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
