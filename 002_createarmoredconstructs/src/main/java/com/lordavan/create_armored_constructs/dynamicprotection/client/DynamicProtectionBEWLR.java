/*
 * Draws the Dynamic Protection block as an item: the stack's baked model first, then one extra
 * model per live element slot, read back from the block entity data stored on the stack. render
 * hands the stack to createVirtualBlockEntity, which builds an unplaced block entity from the
 * block's default state and loads the saved tag into it. renderElements then walks that entity's
 * slots and resolves each slot's model either from the protection profile or from the
 * element-based naming in legacyElementModel. Stacks with no stored data, or with data that fails
 * to load, show only the base model.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.client;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionElement;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModel;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModelRenderer;
import com.simibubi.create.foundation.item.render.PartialItemModelRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the Dynamic Protection block plus its elements when used in inventory, on the ground,
 * in item frames, etc., by building a virtual {@link DynamicProtectionBlockEntity} from the
 * block entity data carried by the stack.
 */
public class DynamicProtectionBEWLR extends CustomRenderedItemModelRenderer {

    @Override
    protected void render(ItemStack stack, CustomRenderedItemModel model, PartialItemModelRenderer renderer,
                          ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource buffer,
                          int light, int overlay) {
        // Only block items can supply the block state used to build the virtual block entity; any
        // other item returns before even the base model is drawn.
        if (!(stack.getItem() instanceof BlockItem blockItem))
            return;

        BlockState state = blockItem.getBlock().defaultBlockState();
        // The base model is drawn before the element pass and without conditions, so the item
        // still shows when element data is absent or unreadable.
        renderer.render(model.getOriginalModel(), light);

        DynamicProtectionBlockEntity virtualBE = createVirtualBlockEntity(stack, state);
        if (virtualBE != null)
            renderElements(virtualBE, poseStack, buffer, light);
    }

    private DynamicProtectionBlockEntity createVirtualBlockEntity(ItemStack stack, BlockState state) {
        var customData = stack.get(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA);
        // A missing or empty block entity data component yields null, so the stack renders as the
        // bare block.
        if (customData == null || customData.isEmpty())
            return null;

        // The state is the block's default, so any facing or rotation properties hold their
        // defaults rather than those of a placed block.
        DynamicProtectionBlockEntity be = new DynamicProtectionBlockEntity(net.minecraft.core.BlockPos.ZERO, state);
        try {
            // copyTag gives the load its own tag; any exception thrown while loading is caught and
            // treated the same as missing data.
            be.loadAdditional(customData.copyTag(), Minecraft.getInstance().level.registryAccess());
            return be;
        } catch (Exception e) {
            return null;
        }
    }

    private void renderElements(DynamicProtectionBlockEntity be, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        net.minecraft.client.resources.model.ModelManager modelManager =
                Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getModelManager();

        // Dead slots are skipped. A null location or an unregistered model, which the manager
        // reports by returning its missing-model sentinel, also skips the slot.
        for (int i = 0; i < be.getSlotCount(); i++) {
            if (!be.isSlotAlive(i))
                continue;

            boolean profileSection = be.isProfileSection(i);
            net.minecraft.resources.ResourceLocation modelLocation = profileSection
                    ? net.minecraft.resources.ResourceLocation.parse(be.getProtectionProfile().slotModel(i))
                    : legacyElementModel(be.getSlotElement(i), i);
            if (modelLocation == null)
                continue;

            net.minecraft.client.resources.model.BakedModel model = modelManager.getModel(
                    net.minecraft.client.resources.model.ModelResourceLocation.standalone(modelLocation));
            if (model == modelManager.getMissingModel())
                continue;

            poseStack.pushPose();
            // sectionModelOffsetY is in sixteenths of a block, so an offset of 8 lifts every
            // section by 0.5 before the -0.5 shift on all axes.
            poseStack.translate(0, be.getProtectionProfile().sectionModelOffsetY() / 16.0D, 0);
            poseStack.translate(-0.5, -0.5, -0.5);

            // Paint is packed as 0xRRGGBB and split into tint factors: 0xFF8000 gives red 1.0,
            // green 128/255 ≈ 0.50 and blue 0.0.
            Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
                    poseStack.last(),
                    buffer.getBuffer(RenderType.cutout()),
                    be.getBlockState(),
                    model,
                    ((be.getSlotPaintRgb(i) >> 16) & 0xFF) / 255f,
                    ((be.getSlotPaintRgb(i) >> 8) & 0xFF) / 255f,
                    (be.getSlotPaintRgb(i) & 0xFF) / 255f,
                    packedLight,
                    OverlayTexture.NO_OVERLAY,
                    net.neoforged.neoforge.client.model.data.ModelData.EMPTY,
                    null
            );
            poseStack.popPose();
        }
    }

    /**
     * Slot indices are zero-based but model paths are numbered from 1, so slot 0 holding an
     * element whose serialized name is n resolves to arcon:block/dynamic_protection_slot_1_n; NONE
     * or null draws nothing for that slot.
     */
    private static net.minecraft.resources.ResourceLocation legacyElementModel(DynamicProtectionElement element, int slot) {
        if (element == null || element == DynamicProtectionElement.NONE)
            return null;

        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "arcon",
                "block/dynamic_protection_slot_" + (1 + slot) + "_" + element.getSerializedName()
        );
    }
}
