/*
 * Renders a blowout panel block through Copycats' layer model by turning each panel state into a
 * matching copycat layer state before quads are emitted. The constructor installs an anonymous
 * CopycatLayerModelCore that copies LAYERS and FACING from the panel state onto the COPYCAT_LAYER
 * default state. Each model-data entry point (gatherModelData, getQuads, getRenderTypes) first
 * passes its ModelData through adapt, so the superclass is given a materials map even when only a
 * single material was recorded.
 */
package com.lordavan.create_armored_constructs.client.compat;

import com.copycatsplus.copycats.CCBlocks;
import com.copycatsplus.copycats.content.copycat.layer.CopycatLayerBlock;
import com.copycatsplus.copycats.content.copycat.layer.CopycatLayerModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.copycatsplus.copycats.foundation.copycat.model.neoforge.CopycatModelNeoForge;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.simibubi.create.content.decoration.copycat.CopycatModel;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Renders a blowout panel through Copycats' layer model, mapping the panel's layers and facing
 * onto a copycat layer state.
 */
public final class CopycatsBlowoutPanelModel extends CopycatModelNeoForge {
    /**
     * Static factory that wraps an existing baked model in this class.
     */
    @SuppressWarnings("unused")
    public static BakedModel create(BakedModel original) {
        return new CopycatsBlowoutPanelModel(original);
    }

    public CopycatsBlowoutPanelModel(BakedModel original) {
        super(original, new CopycatLayerModelCore() {
            @Override
            public void emitCopycatQuads(String propertyName, BlockState mimic,
                                         CopycatRenderContext context, BlockState material) {
                // The mimic must carry BlowoutPanelBlock's LAYERS and FACING, since getValue
                // throws for a missing property, and setValue throws if a copied value is outside
                // the copycat property's allowed values.
                BlockState copycatLayer = CCBlocks.COPYCAT_LAYER.getDefaultState().setValue(CopycatLayerBlock.LAYERS,
                        mimic.getValue(BlowoutPanelBlock.LAYERS)).setValue(CopycatLayerBlock.FACING,
                        mimic.getValue(BlowoutPanelBlock.FACING));
                // Handing the swapped state to the layer core shapes the quads as a copycat layer,
                // while the material argument is passed through unchanged.
                super.emitCopycatQuads(propertyName, copycatLayer, context, material);
            }
        }, false);
    }

    @Override
    public ModelData.Builder gatherModelData(ModelData.Builder dataBuilder,
                                             BlockAndTintGetter world,
                                             BlockPos pos,
                                             BlockState state,
                                             ModelData modelData) {
        return super.gatherModelData(dataBuilder, world, pos, state, adapt(modelData));
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side,
                                    RandomSource rand, ModelData data, RenderType renderType) {
        return super.getQuads(state, side, rand, adapt(data), renderType);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return super.getRenderTypes(state, rand, adapt(data));
    }

    /**
     * Returns the data unchanged when the materials map is already present; otherwise it reads the
     * single material through CopycatModel.getMaterial and derives a copy that holds it both as
     * MATERIAL_PROPERTY and as a one-entry map under the key "material".
     */
    private static ModelData adapt(ModelData modelData) {
        if (modelData.has(MATERIALS_PROPERTY))
            return modelData;

        BlockState material = CopycatModel.getMaterial(modelData);

        return modelData.derive()
                .with(MATERIAL_PROPERTY, material)
                .with(MATERIALS_PROPERTY, Map.of("material", material))
                .build();
    }
}
