// Stand-in for Minecraft's BlockRenderDispatcher (not the real class): model lookup through the shaper;
// renderSingleBlock writes the block model into the buffer for its chunk render type(s).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.jetbrains.annotations.Nullable;

public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper;
    private final ModelBlockRenderer modelRenderer;
    private final BlockColors blockColors;

    public BlockRenderDispatcher(BlockModelShaper blockModelShaper, BlockColors blockColors) {
        this.blockModelShaper = blockModelShaper;
        this.blockColors = blockColors;
        this.modelRenderer = new ModelBlockRenderer(blockColors);
    }

    public BlockModelShaper getBlockModelShaper() { return blockModelShaper; }

    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }

    public BakedModel getBlockModel(BlockState state) { return blockModelShaper.getBlockModel(state); }

    public void renderBreakingTexture(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack,
                                      VertexConsumer consumer, ModelData modelData) {
        if (state.getRenderShape() == RenderShape.MODEL) {
            modelRenderer.tesselateBlock(level, getBlockModel(state), state, pos, poseStack, consumer, true, RandomSource.create(),
                    42L, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, modelData, null);
        }
    }

    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack, VertexConsumer consumer,
                              boolean checkSides, RandomSource random, ModelData modelData, @Nullable RenderType renderType) {
        // Passes a fixed seed of 42, unlike Minecraft, which seeds from the block state at this
        // position.
        modelRenderer.tesselateBlock(level, getBlockModel(state), state, pos, poseStack, consumer, checkSides, random,
                42L, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, modelData, renderType);
    }

    @Deprecated
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        renderSingleBlock(state, poseStack, bufferSource, packedLight, packedOverlay, ModelData.EMPTY, null);
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                  int packedOverlay, ModelData modelData, @Nullable RenderType renderType) {
        // Only MODEL shapes render here, and the model is drawn white (1, 1, 1) without asking the
        // block colours, unlike Minecraft, which tints by the block's colour and also draws
        // animated entity blocks.
        if (state.getRenderShape() != RenderShape.MODEL) return;
        BakedModel model = getBlockModel(state);
        RenderType type = renderType != null ? renderType : ItemBlockRenderTypes.getChunkRenderType(state);
        modelRenderer.renderModel(poseStack.last(), bufferSource.getBuffer(type), state, model, 1.0F, 1.0F, 1.0F,
                packedLight, packedOverlay, modelData, renderType);
    }
}
