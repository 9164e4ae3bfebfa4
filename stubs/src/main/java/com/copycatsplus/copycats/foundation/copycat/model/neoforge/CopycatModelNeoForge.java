// Stand-in for Copycats+' NeoForge copycat model (not the real class): wraps the original model and carries copycat material model data.
package com.copycatsplus.copycats.foundation.copycat.model.neoforge;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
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
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public class CopycatModelNeoForge extends BakedModelWrapper<BakedModel> {
    public static final ModelProperty<BlockState> MATERIAL_PROPERTY = new ModelProperty<>();
    public static final ModelProperty<Map<String, BlockState>> MATERIALS_PROPERTY = new ModelProperty<>();

    protected final CopycatModelCore core;
    protected final boolean multiState;

    public CopycatModelNeoForge(BakedModel original, CopycatModelCore core, boolean multiState) {
        super(original);
        this.core = core;
        this.multiState = multiState;
    }

    public CopycatModelCore getCore() {
        return core;
    }

    /** Copies the copycat material data of the block entity into the builder. */
    public ModelData.Builder gatherModelData(ModelData.Builder builder, BlockAndTintGetter world, BlockPos pos,
                                             BlockState state, ModelData blockEntityData) {
        if (blockEntityData.has(MATERIAL_PROPERTY)) builder.with(MATERIAL_PROPERTY, blockEntityData.get(MATERIAL_PROPERTY));
        if (blockEntityData.has(MATERIALS_PROPERTY)) builder.with(MATERIALS_PROPERTY, blockEntityData.get(MATERIALS_PROPERTY));
        return builder;
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter world, BlockPos pos, BlockState state, ModelData blockEntityData) {
        return gatherModelData(ModelData.builder(), world, pos, state, blockEntityData).build();
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        // In this stub the wrapped model's quads come back unchanged and core is never called.
        // Copycats+ instead builds the quads from the material carried in the model data.
        return super.getQuads(state, side, rand, data, renderType);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return super.getRenderTypes(state, rand, data);
    }
}
