/*
 * Draws the moving breechblock of a quick-firing breech block entity. Each frame it reads the open
 * progress, turns it into a slide distance, orients the pose to the block's FACING and renders the
 * ARCON_BARREL_SECTION_BREECHBLOCK partial with the solid render type, shifted back by that slide.
 * All drawing happens inside one push/pop pair, so the caller's pose is left as it was.
 */
package com.lordavan.create_armored_constructs.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.data.ModelData;

import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlockEntity;

public class ArconBarrelSectionBlockEntityRenderer extends SafeBlockEntityRenderer<QuickfiringBreechBlockEntity> {

    /**
     * Slide at full open, in model pixels. It is divided by 16 below to get blocks, so 8 gives
     * half a block.
     */
    private static final float MAX_SLIDE_PIXELS = 8f;

    public ArconBarrelSectionBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {}

    /**
     * Returning true lets this block entity be drawn even when it falls outside the usual culling
     * checks.
     */
    @Override
    public boolean shouldRenderOffScreen(QuickfiringBreechBlockEntity be) { return true; }

    @Override
    protected void renderSafe(QuickfiringBreechBlockEntity te, float partialTicks, PoseStack poseStack,
                              MultiBufferSource buffer, int light, int overlay) {
        BlockState state = te.getBlockState();
        float progress = te.getOpenProgress(partialTicks);
        // For example, progress 0.25 gives 0.25 × 8 / 16 = 0.125 blocks, and progress 1 gives 0.5.
        float slideBlocks = (progress * MAX_SLIDE_PIXELS) / 16f;

        VertexConsumer consumer = buffer.getBuffer(RenderType.solid());

        poseStack.pushPose();
        // The rotation is applied about the block centre, so the model turns in place and stays in
        // its own cell.
        poseStack.translate(0.5, 0.5, 0.5);
        applyFacingRotation(poseStack, state);
        poseStack.translate(-0.5, -0.5, -0.5);
        // Breechblock slides back along local -Z as it opens
        poseStack.translate(0, 0, -slideBlocks);

        Minecraft.getInstance().getBlockRenderer()
                .getModelRenderer()
                .renderModel(poseStack.last(), consumer, state,
                        ArconBlockPartials.ARCON_BARREL_SECTION_BREECHBLOCK.get(),
                        1f, 1f, 1f, light, overlay, ModelData.EMPTY, null);

        poseStack.popPose();
    }

    private static void applyFacingRotation(PoseStack poseStack, BlockState state) {
        Direction facing = state.getValue(BlockStateProperties.FACING);
        // UP keeps the model as it is. mulPose post-multiplies, so in the two-step cases the X
        // tilt acts on the model before the Y turn, and swapping the two calls gives a different
        // pose.
        switch (facing) {
            case NORTH -> poseStack.mulPose(Axis.XN.rotationDegrees(90));
            case SOUTH -> { poseStack.mulPose(Axis.YN.rotationDegrees(180));
                            poseStack.mulPose(Axis.XN.rotationDegrees(90)); }
            case EAST  -> { poseStack.mulPose(Axis.YN.rotationDegrees(90));
                            poseStack.mulPose(Axis.XN.rotationDegrees(90)); }
            case WEST  -> { poseStack.mulPose(Axis.YN.rotationDegrees(270));
                            poseStack.mulPose(Axis.XN.rotationDegrees(90)); }
            case DOWN  -> poseStack.mulPose(Axis.XN.rotationDegrees(180));
            case UP    -> { /* no rotation */ }
        }
    }
}
