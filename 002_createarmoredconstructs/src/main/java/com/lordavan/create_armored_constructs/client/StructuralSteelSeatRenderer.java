/*
 * Draws a structural steel seat as a block entity: a fixed main part, plus an adjustable part
 * raised by the seat's rendered height in pixels. While this client is editing the seat, it also
 * draws a pulsing translucent copy of the adjustable part at the previewed height. When the level
 * supports Flywheel visualization, render returns at once, so this path draws only when that is
 * unavailable. The bounding box is the union of the seat shape at its lowest and highest heights,
 * so it covers every position the adjustable part can reach.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlock;
import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlockEntity;
import com.lordavan.create_armored_constructs.block.StructuralSteelSeatGeometry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.transform.TransformStack;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class StructuralSteelSeatRenderer implements BlockEntityRenderer<StructuralSteelSeatBlockEntity> {
    public StructuralSteelSeatRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public AABB getRenderBoundingBox(StructuralSteelSeatBlockEntity blockEntity) {
        // The 0 and 8 pixel heights match the 0 to 8 range that the height editor clamps to.
        Direction facing = blockEntity.getBlockState().getValue(StructuralSteelSeatBlock.FACING);
        return StructuralSteelSeatGeometry.shape(facing, 0.0F).bounds()
                .minmax(StructuralSteelSeatGeometry.shape(facing, 8.0F).bounds())
                .move(blockEntity.getBlockPos());
    }

    @Override
    public void render(
            StructuralSteelSeatBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int light,
            int overlay
    ) {
        if (VisualizationManager.supportsVisualization(blockEntity.getLevel())) {
            return;
        }

        BlockState state = blockEntity.getBlockState();
        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
        BakedModel adjustableModel = blockRenderer.getBlockModelShaper().getModelManager().getModel(
                ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", "block/structural_steel_seat_adjustable"))
        );

        poseStack.pushPose();
        // Rotates about the block centre and moves back again, so the models keep their
        // block-corner origin, unlike the furnace door renderer.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(StructuralSteelSeatGeometry.orientation(state.getValue(StructuralSteelSeatBlock.FACING)).dynamicYawDegrees()));
        poseStack.translate(-0.5, 0.0, -0.5);
        // The main part is drawn before the height offset is applied, so it never moves.
        blockRenderer.getModelRenderer().renderModel(
                poseStack.last(),
                buffer.getBuffer(RenderType.cutout()),
                state,
                ArconBlockPartials.STRUCTURAL_STEEL_SEAT_MAIN.get(),
                1.0F,
                1.0F,
                1.0F,
                light,
                overlay,
                ModelData.EMPTY,
                null
        );
        // The height is in pixels, so dividing by 16 gives blocks. For example, 4 pixels lifts the
        // adjustable part by 0.25 blocks.
        poseStack.translate(0.0F, blockEntity.getRenderedHeight(partialTick) / 16.0F, 0.0F);
        blockRenderer.getModelRenderer().renderModel(
                poseStack.last(),
                buffer.getBuffer(RenderType.cutout()),
                state,
                adjustableModel,
                1.0F,
                1.0F,
                1.0F,
                light,
                overlay,
                ModelData.EMPTY,
                null
        );
        poseStack.popPose();

        // Only the seat being edited gets the preview, drawn at the target height while the solid
        // part shows the rendered height.
        if (StructuralSteelSeatClient.isPreviewing(blockEntity.getBlockPos())) {
            int previewHeight = StructuralSteelSeatClient.previewHeight(blockEntity.getBlockPos(), blockEntity.getHeightPixels());
            poseStack.pushPose();
            poseStack.translate(0.5, 0.0, 0.5);
            poseStack.mulPose(Axis.YP.rotationDegrees(StructuralSteelSeatGeometry.orientation(state.getValue(StructuralSteelSeatBlock.FACING)).dynamicYawDegrees()));
            // The preview repeats the same rotation in a fresh pose, because the earlier pose was
            // popped along with its height offset.
            poseStack.translate(-0.5, previewHeight / 16.0F, -0.5);
            // Shrinks the preview by 1.5% about the block centre, so its faces sit just inside
            // those of the solid part.
            TransformStack.of(poseStack).center().scale(0.985F).uncenter();
            // Drawing goes to the translucent buffer so that the pulsing alpha from previewAlpha
            // takes effect; the light and overlay match the solid parts.
            CachedBuffers.partial(ArconBlockPartials.STRUCTURAL_STEEL_SEAT_ADJUSTABLE_PREVIEW, state)
                    .color(255, 255, 255, StructuralSteelSeatClient.previewAlpha())
                    .light(light)
                    .overlay(overlay)
                    .renderInto(poseStack, buffer.getBuffer(RenderType.translucent()));
            poseStack.popPose();
        }
    }
}
