/*
 * Draws a small 3D model of the formed industrial furnace into a JEI recipe panel: a 3x2 bed of
 * blaze burners showing the recipe's heat, the 18 casing blocks built from formed multiblock
 * states, and a front made of door and fire models. draw sets up lighting, blending and a fixed
 * tilted pose, then calls the three render helpers on one shared buffer that is flushed once at
 * the end. The doors swing open and shut on a cycle driven by the system clock. Any front model
 * that did not load is left out.
 */
package com.lordavan.create_armored_constructs.compat.jei;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlock;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockLayout;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerRenderer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

final class AnimatedIndustrialFurnace {
    /**
     * Standalone models under arcon:block/. renderFront compares each against the missing model
     * and skips any that were not loaded.
     */
    private static final ResourceLocation DOOR_STATIC_MODEL = model("industrial_furnace_door_static");
    private static final ResourceLocation DOOR_LEFT_MODEL = model("industrial_furnace_door_left");
    private static final ResourceLocation DOOR_RIGHT_MODEL = model("industrial_furnace_door_right");
    private static final ResourceLocation FIRE_MODEL = model("industrial_furnace_fire");
    /**
     * Hinge positions in block units, measured from the front origin after renderFront's
     * half-block shift. The two Z values sit 1.75 apart, one for each door.
     */
    private static final double DOOR_PIVOT_X = -0.627D;
    private static final double LEFT_DOOR_PIVOT_Z = -0.375D;
    private static final double RIGHT_DOOR_PIVOT_Z = 1.375D;
    /**
     * Full swing in degrees. The left door turns by the negative and the right door by the
     * positive, so they open in opposite directions.
     */
    private static final float MAX_DOOR_ANGLE = 45.0F;

    void draw(GuiGraphics graphics, int centerX, int centerY, BlazeBurnerBlock.HeatLevel heatLevel) {
        // Flushes what GuiGraphics has buffered so earlier GUI elements are drawn before the 3D
        // furnace.
        graphics.flush();
        Minecraft minecraft = Minecraft.getInstance();
        BlockRenderDispatcher dispatcher = minecraft.getBlockRenderer();
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        PoseStack pose = graphics.pose();

        // 3D item lighting and the depth test are switched on for the model. The finally block
        // restores flat item lighting and a white shader colour for later GUI drawing.
        Lighting.setupFor3DItems();
        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        pose.pushPose();
        try {
            // A Z of 200 lifts the model above the panel background. The Y flip turns GUI downward
            // Y into world upward Y, and 13.5 pixels per block sets the size.
            pose.translate(centerX, centerY, 200.0F);
            pose.scale(1.0F, -1.0F, 1.0F);
            pose.scale(13.5F, 13.5F, 13.5F);
            // A 25 degree tilt and a 135 degree turn give the angled view. The -1.5, -1.5, -1
            // block shift places the model around the centre point instead of starting at it.
            pose.mulPose(Axis.XP.rotationDegrees(25.0F));
            pose.mulPose(Axis.YP.rotationDegrees(135.0F));
            pose.translate(-1.5D, -1.5D, -1.0D);

            renderBurners(pose, buffer, dispatcher, heatLevel);
            renderCasing(pose, buffer, dispatcher);
            // Fire shows in the doorway for every heat level except NONE.
            renderFront(pose, buffer, dispatcher, heatLevel != BlazeBurnerBlock.HeatLevel.NONE);
        } finally {
            // Runs even if a render call throws, so the pose stack stays balanced and the batch
            // and render state are always reset.
            pose.popPose();
            buffer.endBatch();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            Lighting.setupForFlatItems();
        }
    }

    private static void renderBurners(PoseStack pose, MultiBufferSource.BufferSource buffer,
            BlockRenderDispatcher dispatcher, BlazeBurnerBlock.HeatLevel heatLevel) {
        // All six burners share one state with the recipe's heat level set.
        BlockState burnerState = AllBlocks.BLAZE_BURNER.getDefaultState().setValue(BlazeBurnerBlock.HEAT_LEVEL, heatLevel);
        Minecraft minecraft = Minecraft.getInstance();

        // A 3x2 grid of blaze burners one block below the casing.
        for (int depth = 0; depth < 3; depth++) {
            for (int width = 0; width < 2; width++) {
                pose.pushPose();
                pose.translate(depth, -1.0F, width);
                dispatcher.renderSingleBlock(burnerState, pose, buffer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                // The animated part is drawn only when heated and a client level exists, since
                // renderShared is given that level.
                if (heatLevel != BlazeBurnerBlock.HeatLevel.NONE && minecraft.level != null) {
                    // Each grid cell gets a distinct seed: (0,0)=0, (0,1)=17, (1,0)=31, up to
                    // (2,1)=2*31+17=79.
                    int animationSeed = depth * 31 + width * 17;
                    BlazeBurnerRenderer.renderShared(pose, null, buffer, minecraft.level, burnerState, heatLevel,
                            0.175F, 0.0F, true, false, null, animationSeed);
                }
                pose.popPose();
            }
        }
    }

    private static void renderCasing(PoseStack pose, MultiBufferSource.BufferSource buffer,
            BlockRenderDispatcher dispatcher) {
        // Parts 0 to 17 each take their offset from fallbackPart and a formed state from
        // formedState.
        for (int part = 0; part < 18; part++) {
            BlockPos local = FurnaceMultiblockLayout.fallbackPart(part);
            BlockState state = formedState(part);
            pose.pushPose();
            pose.translate(local.getX(), local.getY(), local.getZ());
            dispatcher.renderSingleBlock(state, pose, buffer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }

    private static void renderFront(PoseStack pose, MultiBufferSource.BufferSource buffer,
            BlockRenderDispatcher dispatcher, boolean showFire) {
        // Standalone models that are not registered come back as the missing model, which is
        // compared by identity to skip them.
        ModelManager modelManager = dispatcher.getBlockModelShaper().getModelManager();
        BakedModel missing = modelManager.getMissingModel();
        BakedModel staticDoor = modelManager.getModel(ModelResourceLocation.standalone(DOOR_STATIC_MODEL));
        BakedModel leftDoor = modelManager.getModel(ModelResourceLocation.standalone(DOOR_LEFT_MODEL));
        BakedModel rightDoor = modelManager.getModel(ModelResourceLocation.standalone(DOOR_RIGHT_MODEL));
        BakedModel fire = modelManager.getModel(ModelResourceLocation.standalone(FIRE_MODEL));
        // Every front model is rendered with the controller part's formed state as its state
        // argument.
        BlockState state = formedState(FurnaceMultiblockLayout.controllerPart());

        pose.pushPose();
        // Moves to the centre of the first block in X and Z, which is the origin the door pivot
        // constants are measured from.
        pose.translate(0.5D, 0.0D, 0.5D);
        // Small offset so the front models don't z-fight with the casing face.
        pose.translate(-1.0F / 512.0F, 0.0D, 0.0D);
        // Door models are tinted to 0.78 brightness, and the fire is drawn at the full 1.0.
        if (staticDoor != missing) {
            renderModel(pose, buffer, dispatcher, state, staticDoor, 0.78F, LightTexture.FULL_BRIGHT);
        }

        // progress runs from 0 to 1 and back, so each door swings between closed and 45 degrees
        // open.
        float progress = animatedDoorProgress();
        if (leftDoor != missing) {
            pose.pushPose();
            rotateDoorAroundHinge(pose, DOOR_PIVOT_X, LEFT_DOOR_PIVOT_Z, -MAX_DOOR_ANGLE * progress);
            renderModel(pose, buffer, dispatcher, state, leftDoor, 0.78F, LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
        if (rightDoor != missing) {
            pose.pushPose();
            rotateDoorAroundHinge(pose, DOOR_PIVOT_X, RIGHT_DOOR_PIVOT_Z, MAX_DOOR_ANGLE * progress);
            renderModel(pose, buffer, dispatcher, state, rightDoor, 0.78F, LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
        if (showFire && fire != missing) {
            renderModel(pose, buffer, dispatcher, state, fire, 1.0F, LightTexture.FULL_BRIGHT);
        }
        pose.popPose();
    }

    /**
     * Draws a baked model in the cutout render type with the same tint on R, G and B, the given
     * light, no overlay and empty model data.
     */
    private static void renderModel(PoseStack pose, MultiBufferSource.BufferSource buffer,
            BlockRenderDispatcher dispatcher, BlockState state, BakedModel model, float color, int light) {
        dispatcher.getModelRenderer().renderModel(pose.last(), buffer.getBuffer(RenderType.cutout()), state, model,
                color, color, color, light, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
    }

    /**
     * Builds a formed multiblock state facing west. CONTROLLER is true only for the controller
     * part.
     */
    private static BlockState formedState(int part) {
        return CreateArmoredConstructs.FURNACE_MULTIBLOCK.get().defaultBlockState()
                .setValue(FurnaceMultiblockBlock.FACING, Direction.WEST)
                .setValue(FurnaceMultiblockBlock.PART, part)
                .setValue(FurnaceMultiblockBlock.FORMED, true)
                .setValue(FurnaceMultiblockBlock.CONTROLLER, part == FurnaceMultiblockLayout.controllerPart());
    }

    /**
     * Cosine ease over a 6000 ms period: 0 at 0 ms, 0.5 at 1500 ms, 1 (fully open) at 3000 ms, and
     * back to 0 at 6000 ms.
     */
    private static float animatedDoorProgress() {
        double phase = (Util.getMillis() % 6_000L) / 6_000.0D;
        return (float) (0.5D - 0.5D * Math.cos(phase * Math.PI * 2.0D));
    }

    /**
     * Applied to vertices, the three steps shift by minus the pivot, rotate about Y, then shift
     * back. The door therefore turns around a vertical line through the pivot instead of around
     * the model origin.
     */
    private static void rotateDoorAroundHinge(PoseStack pose, double pivotX, double pivotZ, float angleDegrees) {
        pose.translate(pivotX, 0.0D, pivotZ);
        pose.mulPose(Axis.YP.rotationDegrees(angleDegrees));
        pose.translate(-pivotX, 0.0D, -pivotZ);
    }

    private static ResourceLocation model(String name) {
        return ResourceLocation.fromNamespaceAndPath("arcon", "block/" + name);
    }
}
