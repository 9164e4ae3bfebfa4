// Stand-in for Create's CustomBlockModels (not the real class): keeps the model wrapper registered
// per block id and applies it on request.
package com.simibubi.create.foundation.block.render;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public class CustomBlockModels {
    private final Map<ResourceLocation, NonNullFunction<BakedModel, ? extends BakedModel>> registered = new LinkedHashMap<>();

    public void register(ResourceLocation block, NonNullFunction<BakedModel, ? extends BakedModel> behaviour) {
        registered.put(block, behaviour);
    }

    public Map<ResourceLocation, NonNullFunction<BakedModel, ? extends BakedModel>> getRegistered() {
        return registered;
    }

    public NonNullFunction<BakedModel, ? extends BakedModel> get(ResourceLocation block) {
        return registered.get(block);
    }

    /** The model as wrapped by the function registered for the block, or unchanged. */
    public BakedModel wrap(ResourceLocation block, BakedModel model) {
        NonNullFunction<BakedModel, ? extends BakedModel> function = registered.get(block);
        return function == null ? model : function.apply(model);
    }
}
