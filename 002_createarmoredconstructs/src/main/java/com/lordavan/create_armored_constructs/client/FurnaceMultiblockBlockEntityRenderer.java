/*
 * Draws the front of a formed furnace multiblock from its controller block entity: a static door
 * frame, two door leaves that swing open with the block entity's door progress, and a fire model
 * while fire is active. Unformed and non-controller blocks draw nothing here, so these parts
 * appear once per structure. Every part is a standalone model looked up from the model manager on
 * each frame. A missing static door stops all drawing, while a missing leaf or fire model only
 * skips that part. For the controller, the render bounds and lighting come from
 * FurnaceMultiblockLayout, so the structure's extent and the light at its front are used rather
 * than those of the controller block alone.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlock;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlockEntity;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockLayout;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class FurnaceMultiblockBlockEntityRenderer extends SafeBlockEntityRenderer<FurnaceMultiblockBlockEntity> {
    private static final ResourceLocation DOOR_STATIC_MODEL = ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_door_static");
    private static final ResourceLocation DOOR_LEFT_MODEL = ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_door_left");
    private static final ResourceLocation DOOR_RIGHT_MODEL = ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_door_right");
    private static final ResourceLocation FIRE_MODEL = ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_fire");
    /**
     * Angle in degrees of a fully open leaf: at progress 1 the left leaf turns -45° and the right
     * leaf +45°, and at 0.5 each turns 22.5°.
     */
    private static final float MAX_DOOR_ANGLE = 45.0F;
    /**
     * Hinge positions in the rotated frame, measured from the block's centre column. Both leaves
     * share this X, and their Z values are 1.75 blocks apart, one hinge on each side.
     */
    private static final double DOOR_PIVOT_X = -0.627;
    private static final double LEFT_DOOR_PIVOT_Z = -0.375;
    private static final double RIGHT_DOOR_PIVOT_Z = 1.375;

    public FurnaceMultiblockBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(
            FurnaceMultiblockBlockEntity furnace,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int light,
            int overlay
    ) {
        BlockState state = furnace.getBlockState();
        // Only formed structures get the door and fire.
        if (!state.getValue(FurnaceMultiblockBlock.FORMED)) {
            return;
        }

        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
        // Other formed parts return here, so the front is drawn only once, from the controller.
        if (!state.getValue(FurnaceMultiblockBlock.CONTROLLER)) {
            return;
        }

        ModelManager modelManager = blockRenderer.getBlockModelShaper().getModelManager();
        BakedModel staticDoor = modelManager.getModel(ModelResourceLocation.standalone(DOOR_STATIC_MODEL));
        // If the static door is the missing model, nothing else is drawn either, including the
        // fire.
        if (staticDoor == modelManager.getMissingModel()) {
            return;
        }

        BakedModel leftDoor = modelManager.getModel(ModelResourceLocation.standalone(DOOR_LEFT_MODEL));
        BakedModel rightDoor = modelManager.getModel(ModelResourceLocation.standalone(DOOR_RIGHT_MODEL));

        Direction facing = state.getValue(FurnaceMultiblockBlock.FACING);
        // The block entity's own packed light is used when there is no level to sample.
        int doorLight = light;
        if (furnace.getLevel() != null) {
            // Light is taken from the block above the front exterior position, so the doors are
            // lit like the outside face of the structure.
            BlockPos frontPos = FurnaceMultiblockLayout.frontExteriorPos(furnace.getBlockPos(), facing, FurnaceMultiblockLayout.localParts(furnace.getLevel()));
            doorLight = LevelRenderer.getLightColor(furnace.getLevel(), frontPos.above());
        }

        poseStack.pushPose();
        // The pose is moved to the block's centre before the rotation and is never moved back, so
        // model coordinates, including the hinge pivots, are measured from the centre column.
        poseStack.translate(0.5, 0.0, 0.5);
        // Turns the model from its authored front to the actual facing. For example, if
        // modelFront() were north (yaw 180) and the facing were east (yaw 270), the rotation would
        // be -90°.
        poseStack.mulPose(Axis.YP.rotationDegrees(FurnaceMultiblockLayout.modelFront().toYRot() - facing.toYRot()));
        poseStack.translate(-1.0 / 512.0, 0.0, 0.0);
        // The 0.78 red, green and blue multipliers darken the door models; the fire below uses 1.0
        // and full brightness instead.
        blockRenderer.getModelRenderer().renderModel(
                poseStack.last(),
                bufferSource.getBuffer(RenderType.cutout()),
                state,
                staticDoor,
                0.78F,
                0.78F,
                0.78F,
                doorLight,
                overlay,
                ModelData.EMPTY,
                null
        );
        // Progress is interpolated with partialTicks, so the swing stays smooth between ticks.
        float doorProgress = furnace.getDoorProgress(partialTicks);
        if (leftDoor != modelManager.getMissingModel()) {
            // Push and pop keep the left hinge rotation from carrying over to the right leaf,
            // which must start from the same frame.
            poseStack.pushPose();
            rotateDoorAroundHinge(poseStack, DOOR_PIVOT_X, LEFT_DOOR_PIVOT_Z, -MAX_DOOR_ANGLE * doorProgress);
            blockRenderer.getModelRenderer().renderModel(
                    poseStack.last(),
                    bufferSource.getBuffer(RenderType.cutout()),
                    state,
                    leftDoor,
                    0.78F,
                    0.78F,
                    0.78F,
                    doorLight,
                    overlay,
                    ModelData.EMPTY,
                    null
            );
            poseStack.popPose();
        }
        if (rightDoor != modelManager.getMissingModel()) {
            poseStack.pushPose();
            rotateDoorAroundHinge(poseStack, DOOR_PIVOT_X, RIGHT_DOOR_PIVOT_Z, MAX_DOOR_ANGLE * doorProgress);
            blockRenderer.getModelRenderer().renderModel(
                    poseStack.last(),
                    bufferSource.getBuffer(RenderType.cutout()),
                    state,
                    rightDoor,
                    0.78F,
                    0.78F,
                    0.78F,
                    doorLight,
                    overlay,
                    ModelData.EMPTY,
                    null
            );
            poseStack.popPose();
        }
        // The fire is drawn in the shared frame, unrotated, at full brightness, so it glows
        // whatever the door light is.
        BakedModel fire = blockRenderer.getBlockModelShaper().getModelManager().getModel(ModelResourceLocation.standalone(FIRE_MODEL));
        if (furnace.isFireActive() && fire != blockRenderer.getBlockModelShaper().getModelManager().getMissingModel()) {
            blockRenderer.getModelRenderer().renderModel(
                    poseStack.last(),
                    bufferSource.getBuffer(RenderType.cutout()),
                    state,
                    fire,
                    1.0F,
                    1.0F,
                    1.0F,
                    LightTexture.FULL_BRIGHT,
                    overlay,
                    ModelData.EMPTY,
                    null
            );
        }
        // Matches the push before the static door; every early return happens before that push.
        poseStack.popPose();
    }

    /**
     * Rotates about the vertical line through (pivotX, pivotZ) by moving the origin there,
     * rotating, and moving it back. A point on the pivot stays fixed, and the rest of the leaf
     * sweeps around it.
     */
    private static void rotateDoorAroundHinge(PoseStack poseStack, double pivotX, double pivotZ, float angleDegrees) {
        poseStack.translate(pivotX, 0.0, pivotZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(angleDegrees));
        poseStack.translate(-pivotX, 0.0, -pivotZ);
    }

    @Override
    public AABB getRenderBoundingBox(FurnaceMultiblockBlockEntity furnace) {
        // Without a level, or for unformed or non-controller blocks, the default box is used,
        // matching the cases where renderSafe draws nothing.
        if (furnace.getLevel() == null) {
            return super.getRenderBoundingBox(furnace);
        }
        if (!furnace.getBlockState().getValue(FurnaceMultiblockBlock.FORMED)) {
            return super.getRenderBoundingBox(furnace);
        }
        if (!furnace.getBlockState().getValue(FurnaceMultiblockBlock.CONTROLLER)) {
            return super.getRenderBoundingBox(furnace);
        }
        // The controller's box covers the whole layout, so the front is not culled while any part
        // of it is in view.
        return FurnaceMultiblockLayout.renderBounds(
                furnace.getBlockPos(),
                furnace.getBlockState().getValue(FurnaceMultiblockBlock.FACING),
                FurnaceMultiblockLayout.localParts(furnace.getLevel())
        );
    }

    @Override
    public int getViewDistance() {
        // Keeps the structure's front visible up to 256 blocks away instead of the default 64.
        return 256;
    }
}
