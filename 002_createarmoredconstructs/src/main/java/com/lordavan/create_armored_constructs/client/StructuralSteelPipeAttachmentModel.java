/*
 * The baked model of the structural steel pipes, Create's PipeAttachmentModel with the mod's own
 * partials. While a pipe section is meshed, gatherModelData records the rim attachment on each of
 * its six sides, its bracket and whether it needs the junction casing. getQuads then adds the
 * matching StructuralSteelPipePartials attachment and casing models, and the bracket model, to
 * the pipe's own quads.
 */
package com.lordavan.create_armored_constructs.client;

import com.simibubi.create.content.decoration.bracket.BracketedBlockEntityBehaviour;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.content.fluids.FluidTransportBehaviour.AttachmentTypes;
import com.simibubi.create.content.fluids.FluidTransportBehaviour.AttachmentTypes.ComponentPartials;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.model.BakedModelWrapperWithData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.createmod.catnip.data.Iterate;
import net.minecraft.client.Minecraft;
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
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;

public final class StructuralSteelPipeAttachmentModel extends BakedModelWrapperWithData {
    private static final ModelProperty<PipeModelData> PIPE_PROPERTY = new ModelProperty<>();
    private final boolean ao;

    private StructuralSteelPipeAttachmentModel(BakedModel template, boolean ao) {
        super(template);
        this.ao = ao;
    }

    /** Wraps a pipe model and renders it with ambient occlusion. */
    public static BakedModel withAO(BakedModel template) {
        return new StructuralSteelPipeAttachmentModel(template, true);
    }

    @Override
    protected ModelData.Builder gatherModelData(ModelData.Builder builder, BlockAndTintGetter world, BlockPos pos,
                                                BlockState state, ModelData blockEntityData) {
        PipeModelData data = new PipeModelData();
        FluidTransportBehaviour transport = BlockEntityBehaviour.get(world, pos, FluidTransportBehaviour.TYPE);
        BracketedBlockEntityBehaviour bracket = BlockEntityBehaviour.get(world, pos, BracketedBlockEntityBehaviour.TYPE);
        // Without a block entity (e.g. a pipe drawn before its block entity exists) every side
        // keeps NONE and only the bare pipe is drawn.
        if (transport != null)
            for (Direction direction : Iterate.directions)
                data.putAttachment(direction, transport.getRenderedRimAttachment(world, pos, state, direction));
        if (bracket != null)
            data.putBracket(bracket.getBracket());
        data.setEncased(FluidPipeBlock.shouldDrawCasing(world, pos, state));
        return builder.with(PIPE_PROPERTY, data);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        ChunkRenderTypeSet types = super.getRenderTypes(state, rand, data);
        // A bracket made of another block may need render layers the pipe itself does not use.
        PipeModelData pipeData = data.get(PIPE_PROPERTY);
        if (pipeData != null && pipeData.getBracket() != null)
            types = ChunkRenderTypeSet.union(types, pipeData.getBracket().getRenderTypes(state, rand, data));
        return types;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                    ModelData data, @Nullable RenderType renderType) {
        List<BakedQuad> quads = super.getQuads(state, side, rand, data, renderType);
        PipeModelData pipeData = data.get(PIPE_PROPERTY);
        if (pipeData == null) return quads;
        // The wrapped model's list may be shared or unmodifiable, so the extra quads go into a
        // copy.
        quads = new ArrayList<>(quads);
        addQuads(quads, state, side, rand, data, pipeData, renderType);
        return quads;
    }

    @Override
    public boolean useAmbientOcclusion() {
        return ao;
    }

    @Override
    public boolean useAmbientOcclusion(BlockState state) {
        return ao;
    }

    private static void addQuads(List<BakedQuad> quads, @Nullable BlockState state, @Nullable Direction side,
                                 RandomSource rand, ModelData data, PipeModelData pipeData,
                                 @Nullable RenderType renderType) {
        BakedModel bracket = pipeData.getBracket();
        if (bracket != null)
            quads.addAll(bracket.getQuads(state, side, rand, data, renderType));
        // Each attachment type is made of one or more components, e.g. a rim is a rim connector
        // plus the rim itself.
        for (Direction direction : Iterate.directions)
            for (ComponentPartials partial : pipeData.getAttachment(direction).partials)
                quads.addAll(StructuralSteelPipePartials.ATTACHMENTS.get(partial).get(direction).get()
                        .getQuads(state, side, rand, data, renderType));
        if (pipeData.isEncased())
            quads.addAll(StructuralSteelPipePartials.CASING.get().getQuads(state, side, rand, data, renderType));
    }

    /** What gatherModelData found for one pipe: per-side attachments, bracket and casing. */
    private static final class PipeModelData {
        private final AttachmentTypes[] attachments = new AttachmentTypes[6];
        private boolean encased;
        @Nullable private BakedModel bracket;

        PipeModelData() {
            Arrays.fill(attachments, AttachmentTypes.NONE);
        }

        void putBracket(@Nullable BlockState state) {
            if (state != null)
                bracket = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
        }

        @Nullable BakedModel getBracket() {
            return bracket;
        }

        void putAttachment(Direction face, AttachmentTypes rim) {
            attachments[face.get3DDataValue()] = rim;
        }

        AttachmentTypes getAttachment(Direction face) {
            return attachments[face.get3DDataValue()];
        }

        void setEncased(boolean encased) {
            this.encased = encased;
        }

        boolean isEncased() {
            return encased;
        }
    }
}
