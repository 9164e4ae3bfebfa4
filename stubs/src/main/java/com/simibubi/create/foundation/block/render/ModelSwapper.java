// Stand-in for Create's ModelSwapper (not the real class): holds the custom block models and, when
// models are baked, swaps each registered block's state models for their wrapped form.
package com.simibubi.create.foundation.block.render;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;

public class ModelSwapper {
    protected final CustomBlockModels customBlockModels = new CustomBlockModels();

    public CustomBlockModels getCustomBlockModels() {
        return customBlockModels;
    }

    /** Create listens for this on the mod bus (normal priority): every state model of a registered block is wrapped. */
    public void onModelBake(ModelEvent.ModifyBakingResult event) {
        Map<ModelResourceLocation, BakedModel> models = event.getModels();
        customBlockModels.getRegistered().forEach((id, wrapper) -> {
            for (BlockState state : BuiltInRegistries.BLOCK.get(id).getStateDefinition().getPossibleStates()) {
                ModelResourceLocation location = BlockModelShaper.stateToModelLocation(id, state);
                BakedModel original = models.containsKey(location) ? models.get(location)
                        : Minecraft.getInstance().getModelManager().getModel(location);
                models.put(location, wrapper.apply(original));
            }
        });
    }
}
