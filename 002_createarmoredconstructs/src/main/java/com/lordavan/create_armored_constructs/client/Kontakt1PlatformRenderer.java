/*
 * Draws the plates installed on a Kontakt-1 platform. The platform itself is an ordinary block
 * model; each filled slot adds its standalone plate model arcon:block/kontakt_1_slot_<n>_<colour>
 * (registered with the additional models), chosen by the slot and the colour kept in the block
 * entity. The plates are authored for an upward-facing platform and turned onto FACING, then by
 * ROTATION in quarter turns, the same way the placement ghost and the dynamic-protection renderer
 * orient their models.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlock;
import com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlockEntity;
import com.lordavan.create_armored_constructs.block.KontaktColor;
import com.lordavan.create_armored_constructs.dynamicprotection.client.DynamicProtectionBlockEntityRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class Kontakt1PlatformRenderer implements BlockEntityRenderer<Kontakt1PlatformBlockEntity> {

    /**
     * Plate model per slot and colour id; the NONE column stays null because an empty colour has
     * no plate.
     */
    private static final ModelResourceLocation[][] PLATE_MODELS = buildPlateModels();

    private static ModelResourceLocation[][] buildPlateModels() {
        KontaktColor[] colors = KontaktColor.values();
        ModelResourceLocation[][] models = new ModelResourceLocation[Kontakt1PlatformBlock.SLOTS.length][colors.length];
        for (int slot = 0; slot < models.length; slot++) {
            for (KontaktColor color : colors) {
                if (color == KontaktColor.NONE) continue;
                models[slot][color.id()] = ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                        "arcon", "block/kontakt_1_slot_" + (slot + 1) + "_" + color.getSerializedName()));
            }
        }
        return models;
    }

    /** The renderer keeps nothing from the context; it holds no per-instance state. */
    public Kontakt1PlatformRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(Kontakt1PlatformBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = blockEntity.getBlockState();
        // FACING, ROTATION and the slot flags are read from the state, so a foreign block is
        // rejected first.
        if (!(state.getBlock() instanceof Kontakt1PlatformBlock))
            return;

        BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();
        ModelManager modelManager = dispatcher.getBlockModelShaper().getModelManager();

        poseStack.pushPose();
        // Plates turn as the dynamic-protection sections do: onto the facing, then by ROTATION.
        DynamicProtectionBlockEntityRenderer.orientCompact(poseStack,
                state.getValue(Kontakt1PlatformBlock.FACING), state.getValue(Kontakt1PlatformBlock.ROTATION));
        poseStack.translate(-0.5f, -0.5f, -0.5f);

        for (int slot = 0; slot < Kontakt1PlatformBlock.SLOTS.length; slot++) {
            if (!state.getValue(Kontakt1PlatformBlock.SLOTS[slot]))
                continue;
            ModelResourceLocation location = PLATE_MODELS[slot][KontaktColor.byId(blockEntity.getSlotColorId(slot)).id()];
            if (location == null)
                continue;
            BakedModel model = modelManager.getModel(location);
            // An unregistered location resolves to the shared missing model; skip it rather than
            // draw the placeholder.
            if (model == modelManager.getMissingModel())
                continue;
            // The plate models carry their own colour, so they are drawn untinted.
            dispatcher.getModelRenderer().renderModel(
                    poseStack.last(),
                    bufferSource.getBuffer(RenderType.cutout()),
                    state,
                    model,
                    1.0f, 1.0f, 1.0f,
                    packedLight,
                    packedOverlay,
                    ModelData.EMPTY,
                    null);
        }
        poseStack.popPose();
    }
}
