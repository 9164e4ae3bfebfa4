// Stand-in for Create's BakedModelWrapperWithData (not the real class): a model wrapper whose model
// data is gathered from itself and a wrapped data-carrying model.
package com.simibubi.create.foundation.model;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

public abstract class BakedModelWrapperWithData extends BakedModelWrapper<BakedModel> {
    public BakedModelWrapperWithData(BakedModel originalModel) {
        super(originalModel);
    }

    @Override
    public final ModelData getModelData(BlockAndTintGetter world, BlockPos pos, BlockState state, ModelData blockEntityData) {
        ModelData.Builder builder = ModelData.builder();
        if (originalModel instanceof BakedModelWrapperWithData wrapped)
            wrapped.gatherModelData(builder, world, pos, state, blockEntityData);
        gatherModelData(builder, world, pos, state, blockEntityData);
        return builder.build();
    }

    /**
     * Adds nothing by default here; in Create this method is abstract, so each subclass has to
     * supply it.
     */
    protected ModelData.Builder gatherModelData(ModelData.Builder builder, BlockAndTintGetter world, BlockPos pos,
                                                BlockState state, ModelData blockEntityData) {
        return builder;
    }
}
