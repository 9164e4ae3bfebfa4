/*
 * Makes unformed furnace casings render a model variant chosen from their neighbour connections,
 * while formed casings render the wrapped model unchanged. gatherModelData runs first and stores
 * the connection in the model data only for unformed casings. getQuads then reads it back, builds
 * a standalone model id from its x, y and z values, and returns that model's quads in place of the
 * wrapped ones.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlock;
import com.simibubi.create.foundation.model.BakedModelWrapperWithData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public final class FurnaceCasingModel extends BakedModelWrapperWithData {
    /**
     * Key under which gatherModelData stores the casing's connection for getQuads to read back; it
     * is private, so only this class sets or reads it.
     */
    private static final ModelProperty<FurnaceMultiblockBlock.CasingConnection> CONNECTION = new ModelProperty<>();

    public FurnaceCasingModel(BakedModel template) {
        super(template);
    }

    @Override
    protected ModelData.Builder gatherModelData(
            ModelData.Builder builder,
            BlockAndTintGetter world,
            BlockPos pos,
            BlockState state,
            ModelData blockEntityData
    ) {
        // Formed casings get no connection entry, which sends getQuads down its fallback path.
        if (!state.getValue(FurnaceMultiblockBlock.FORMED)) {
            builder.with(CONNECTION, FurnaceMultiblockBlock.casingConnection(world, pos));
        }
        return builder;
    }

    @Override
    public List<BakedQuad> getQuads(
            BlockState state,
            Direction side,
            RandomSource random,
            ModelData data,
            RenderType renderType
    ) {
        // Falls back to the wrapped model when there is no state, the casing is formed, or the
        // data has no connection, for example when the state is now formed but the data was
        // gathered while it was not.
        if (state == null
                || state.getValue(FurnaceMultiblockBlock.FORMED)
                || !data.has(CONNECTION)) {
            return super.getQuads(state, side, random, data, renderType);
        }

        // Unformed casings pick a standalone model variant matching their neighbour connections
        FurnaceMultiblockBlock.CasingConnection connection = data.get(CONNECTION);
        // If x(), y() and z() print as 1, 0 and 1, this gives arcon:block/furnace_casing_1_0_1.
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                "arcon",
                "block/furnace_casing_" + connection.x() + "_" + connection.y() + "_" + connection.z()
        );
        BakedModel selected = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getModelManager()
                .getModel(ModelResourceLocation.standalone(location));
        // The variant is asked for its quads with empty model data, since the connection has
        // already been consumed in choosing it.
        return selected.getQuads(state, side, random, ModelData.EMPTY, renderType);
    }
}
