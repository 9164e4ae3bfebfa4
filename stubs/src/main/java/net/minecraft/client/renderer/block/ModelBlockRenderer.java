// Stand-in for Minecraft's ModelBlockRenderer (not the real class): writes a model's quads (all faces plus
// unculled, random seeded 42) into the consumer with the given colour and light; no ambient occlusion.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.jetbrains.annotations.Nullable;

public class ModelBlockRenderer {
    private final BlockColors blockColors;

    public ModelBlockRenderer(BlockColors blockColors) {
        this.blockColors = blockColors;
    }

    @Deprecated
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model,
                            float red, float green, float blue, int packedLight, int packedOverlay) {
        renderModel(pose, consumer, state, model, red, green, blue, packedLight, packedOverlay, ModelData.EMPTY, null);
    }

    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model,
                            float red, float green, float blue, int packedLight, int packedOverlay, ModelData modelData,
                            @Nullable RenderType renderType) {
        RandomSource random = RandomSource.create();
        for (Direction direction : Direction.values()) {
            random.setSeed(42L);
            renderQuadList(pose, consumer, red, green, blue, model.getQuads(state, direction, random, modelData, renderType), packedLight, packedOverlay);
        }
        random.setSeed(42L);
        renderQuadList(pose, consumer, red, green, blue, model.getQuads(state, null, random, modelData, renderType), packedLight, packedOverlay);
    }

    private static void renderQuadList(PoseStack.Pose pose, VertexConsumer consumer, float red, float green, float blue,
                                       java.util.List<BakedQuad> quads, int packedLight, int packedOverlay) {
        for (BakedQuad quad : quads) {
            float r = 1.0F, g = 1.0F, b = 1.0F;
            if (quad.isTinted()) {
                r = Math.max(0.0F, Math.min(1.0F, red));
                g = Math.max(0.0F, Math.min(1.0F, green));
                b = Math.max(0.0F, Math.min(1.0F, blue));
            }
            consumer.putBulkData(pose, quad, r, g, b, 1.0F, packedLight, packedOverlay);
        }
    }

    public void tesselateBlock(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                               VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int packedOverlay,
                               ModelData modelData, @Nullable RenderType renderType) {
        // checkSides, random, seed and pos (except for light) are ignored, so no faces are culled,
        // no ambient occlusion is used and every quad gets the one light value at pos, unlike
        // Minecraft, which culls against neighbours and lights per face.
        renderModel(poseStack.last(), consumer, state, model, 1.0F, 1.0F, 1.0F,
                net.minecraft.client.renderer.LevelRenderer.getLightColor(level, pos), packedOverlay, modelData, renderType);
    }

    /**
     * Empty here, unlike Minecraft, where these switch a per-thread light cache on and off.
     */
    public static void enableCaching() {}

    public static void clearCache() {}
}
