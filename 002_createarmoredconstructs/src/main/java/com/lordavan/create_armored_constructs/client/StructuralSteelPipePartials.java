/*
 * Builds the partial models for the structural steel fluid pipe: one casing, plus one model for
 * each attachment component in Create's FluidTransportBehaviour and each of the six directions.
 * Everything is created in the static initializer. init() is empty, and calling it only forces the
 * class to load so that the partials exist at that moment.
 */
package com.lordavan.create_armored_constructs.client;

import com.simibubi.create.content.fluids.FluidTransportBehaviour;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.EnumMap;
import java.util.Map;

import net.createmod.catnip.data.Iterate;
import net.createmod.catnip.lang.Lang;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public final class StructuralSteelPipePartials {
    public static final PartialModel CASING = block("structural_steel_fluid_pipe/casing");
    /**
     * Indexed first by component and then by direction. Every component has a full entry for all
     * six directions after class load.
     */
    public static final Map<FluidTransportBehaviour.AttachmentTypes.ComponentPartials, Map<Direction, PartialModel>> ATTACHMENTS = new EnumMap<>(FluidTransportBehaviour.AttachmentTypes.ComponentPartials.class);

    static {
        for (FluidTransportBehaviour.AttachmentTypes.ComponentPartials part : FluidTransportBehaviour.AttachmentTypes.ComponentPartials.values()) {
            Map<Direction, PartialModel> byDirection = new EnumMap<>(Direction.class);
            for (Direction direction : Iterate.directions) {
                String partId = Lang.asId(part.name());
                // Each path is structural_steel_fluid_pipe/, then the component's Lang.asId form,
                // then the direction's serialized name, such as north.
                byDirection.put(direction, block("structural_steel_fluid_pipe/" + partId + "/" + direction.getSerializedName()));
            }
            ATTACHMENTS.put(part, byDirection);
        }
    }

    private StructuralSteelPipePartials() {
    }

    public static void init() {
    }

    private static PartialModel block(String path) {
        // All paths resolve under arcon:block/.
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("arcon", "block/" + path));
    }
}
