/*
 * Renders a placed Dynamic Protection block and its armour sections in the world, all shifted by
 * the block entity's attachment offset. A block entity with compact geometry takes the
 * renderCompact path, which layers a shared base model and per-part section models selected by bit
 * masks. Otherwise render draws the block's own model, then one model per live slot, oriented by
 * FACING and by ROTATION in quarter turns. Every section model is looked up by location in the
 * model manager and skipped when it resolves to the missing model. getRenderBoundingBox widens the
 * culling box to cover the attachment offset and the largest vertical section offset in use.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.client;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionAttachment;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionElement;
import com.lordavan.create_armored_constructs.dynamicprotection.block.CompactPlatformGeometry;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

public class DynamicProtectionBlockEntityRenderer implements BlockEntityRenderer<DynamicProtectionBlockEntity> {

    /**
     * The provider context is accepted for the registration signature but nothing from it is kept;
     * the renderer holds no state.
     */
    public DynamicProtectionBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public AABB getRenderBoundingBox(DynamicProtectionBlockEntity blockEntity) {
        Direction facing = blockEntity.getBlockState().getValue(DynamicProtectionBlock.FACING);
        Vec3 attachmentOffset = DynamicProtectionAttachment.offsetVector(facing, blockEntity.getAttachmentOffset());
        // Expansion starts at one block and grows by the absolute section offset in sixteenths. An
        // offset of -8 gives 1.5, and a unit cube inflated by that spans four blocks per axis.
        double expand = 1.0D + Math.abs(blockEntity.getProtectionProfile().sectionModelOffsetY()) / 16.0D;
        // For compact geometry only parts that are present contribute their own profile's offset,
        // and the largest one wins.
        if (blockEntity.compactGeometry() != null) {
            for (int part = 0; part < blockEntity.compactGeometry().partCount(); part++) {
                if (blockEntity.hasCompactPart(part))
                    expand = Math.max(expand, 1.0D + Math.abs(blockEntity.compactProfile(part).sectionModelOffsetY()) / 16.0D);
            }
        }
        // Moving the inflated box by the same attachment vector used for drawing keeps the culling
        // box around where the models actually appear.
        return new AABB(blockEntity.getBlockPos()).inflate(expand).move(attachmentOffset);
    }

    @Override
    public void render(DynamicProtectionBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = blockEntity.getBlockState();
        // FACING and ROTATION are read from this state below, and getValue throws for a property
        // the state lacks, so a foreign block is rejected first.
        if (!(state.getBlock() instanceof DynamicProtectionBlock))
            return;

        // Compact geometry replaces the whole slot-based pass, including the base block model
        // drawn below.
        if (blockEntity.compactGeometry() != null) {
            renderCompact(blockEntity, poseStack, bufferSource, packedLight, packedOverlay);
            return;
        }

        Direction facing = state.getValue(DynamicProtectionBlock.FACING);
        int rotation = state.getValue(DynamicProtectionBlock.ROTATION);
        BlockRenderDispatcher blockRenderDispatcher = net.minecraft.client.Minecraft.getInstance().getBlockRenderer();
        Vec3 attachmentOffset = DynamicProtectionAttachment.offsetVector(facing, blockEntity.getAttachmentOffset());

        // The base block model is drawn untinted at the attachment offset, with no facing rotation
        // applied in this pass, unlike the section models below.
        poseStack.pushPose();
        poseStack.translate(attachmentOffset.x, attachmentOffset.y, attachmentOffset.z);
        blockRenderDispatcher.getModelRenderer().renderModel(
                poseStack.last(),
                bufferSource.getBuffer(RenderType.cutout()),
                state,
                blockRenderDispatcher.getBlockModel(state),
                1.0f,
                1.0f,
                1.0f,
                packedLight,
                packedOverlay,
                net.neoforged.neoforge.client.model.data.ModelData.EMPTY,
                null
        );
        poseStack.popPose();

        // Each live slot picks its model location: profile sections use the profile's model string
        // for that index, and other slots use the element-based name. A null location means the
        // slot has no visible element.
        for (int i = 0; i < blockEntity.getSlotCount(); i++) {
            if (!blockEntity.isSlotAlive(i))
                continue;

            boolean profileSection = blockEntity.isProfileSection(i);
            net.minecraft.resources.ResourceLocation modelLocation;
            if (profileSection) {
                modelLocation = ResourceLocation.parse(blockEntity.getProtectionProfile().slotModel(i));
            } else {
                modelLocation = legacyElementModel(blockEntity.getSlotElement(i), i);
            }
            if (modelLocation == null)
                continue;

            net.minecraft.client.resources.model.BakedModel model =
                    blockRenderDispatcher.getBlockModelShaper().getModelManager().getModel(
                            net.minecraft.client.resources.model.ModelResourceLocation.standalone(modelLocation));
            // The model manager returns its shared missing model for unregistered locations, so
            // the identity comparison detects models that were never loaded and skips them instead
            // of drawing the placeholder.
            if (model == blockRenderDispatcher.getBlockModelShaper().getModelManager().getMissingModel())
                continue;

            // Transform order matters: move to the attachment, pivot on the block centre, orient
            // by facing, turn by ROTATION, lift along the now-local up axis, then shift back to
            // the 0..1 corner space the baked model is built in.
            poseStack.pushPose();
            poseStack.translate(attachmentOffset.x, attachmentOffset.y, attachmentOffset.z);
            poseStack.translate(0.5f, 0.5f, 0.5f);
            // UP falls to the default case and keeps the model as authored. Each other facing
            // turns the model's +Y onto that direction: NORTH tilts 270 degrees about X so +Y
            // becomes -Z, EAST tilts about X and then yaws 90 degrees so +Y becomes +X, and DOWN
            // is a half turn about X.
            switch (facing) {
                case EAST -> {
                    poseStack.mulPose(Axis.YP.rotationDegrees(90));
                    poseStack.mulPose(Axis.XP.rotationDegrees(90));
                }
                case WEST -> {
                    poseStack.mulPose(Axis.YP.rotationDegrees(270));
                    poseStack.mulPose(Axis.XP.rotationDegrees(90));
                }
                case SOUTH -> {
                    poseStack.mulPose(Axis.YP.rotationDegrees(180));
                    poseStack.mulPose(Axis.XP.rotationDegrees(270));
                }
                case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(270));
                case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180));
                default -> {
                }
            }
            // ROTATION counts quarter turns about the already-oriented up axis, using a negative
            // angle: a value of 3 turns the model by -270 degrees, and 0 skips the call.
            if (rotation > 0)
                poseStack.mulPose(Axis.YP.rotationDegrees(-rotation * 90));

            // Because this lift comes after the rotations, the offset follows the facing: on an
            // EAST-facing block the section moves along world X rather than vertically.
            poseStack.translate(0, blockEntity.getProtectionProfile().sectionModelOffsetY() / 16.0D, 0);
            poseStack.translate(-0.5f, -0.5f, -0.5f);

            // Each slot is tinted by its own packed paint colour, whereas the base model above
            // used full white.
            blockRenderDispatcher.getModelRenderer().renderModel(
                    poseStack.last(),
                    bufferSource.getBuffer(RenderType.cutout()),
                    state,
                    model,
                    ((blockEntity.getSlotPaintRgb(i) >> 16) & 0xFF) / 255f,
                    ((blockEntity.getSlotPaintRgb(i) >> 8) & 0xFF) / 255f,
                    (blockEntity.getSlotPaintRgb(i) & 0xFF) / 255f,
                    packedLight,
                    packedOverlay,
                    net.neoforged.neoforge.client.model.data.ModelData.EMPTY,
                    null
            );
            poseStack.popPose();
        }
    }

    /**
     * Uses the same naming as the item renderer: slot i maps to the path suffix i+1, followed by
     * the element's serialized name.
     */
    private static net.minecraft.resources.ResourceLocation legacyElementModel(DynamicProtectionElement element, int slot) {
        if (element == null || element == DynamicProtectionElement.NONE)
            return null;

        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "arcon",
                "block/dynamic_protection_slot_" + (1 + slot) + "_" + element.getSerializedName()
        );
    }

    // The compact hull is a single base model; sections are separate models layered on top,
    // each drawn only for the slots set in its part's mask.
    private static void renderCompact(DynamicProtectionBlockEntity be, PoseStack poses,
                                      MultiBufferSource buffers, int light, int overlay) {
        BlockState state = be.getBlockState();
        CompactPlatformGeometry geometry = be.compactGeometry();
        Direction facing = state.getValue(DynamicProtectionBlock.FACING);
        int rotation = state.getValue(DynamicProtectionBlock.ROTATION);
        Vec3 attachment = DynamicProtectionAttachment.offsetVector(facing, be.getAttachmentOffset());
        BlockRenderDispatcher renderer = Minecraft.getInstance().getBlockRenderer();
        net.minecraft.client.resources.model.ModelManager models =
                renderer.getBlockModelShaper().getModelManager();
        // present holds one bit per compact part in use. It is passed with the geometry to choose
        // the base model id, and it also gates whether the base is drawn.
        int present = be.compactPresentMask();

        // The base is drawn only when some part is present and its model resolves.
        var baseId = DynamicProtectionPartials.compactBaseId(geometry, present);
        var baseModel = models.getModel(
                net.minecraft.client.resources.model.ModelResourceLocation.standalone(baseId));
        if (present != 0 && baseModel != models.getMissingModel()) {
            poses.pushPose();
            poses.translate(attachment.x, attachment.y, attachment.z);
            orientCompact(poses, facing, rotation);
            poses.translate(-0.5f, -0.5f, -0.5f);
            renderer.getModelRenderer().renderModel(poses.last(),
                    buffers.getBuffer(RenderType.cutout()), state, baseModel,
                    1f, 1f, 1f, light, overlay, ModelData.EMPTY, null);
            poses.popPose();
        }

        // Parts absent from the block entity are skipped. For the others, bit n of the part's mask
        // marks slot n as holding a section, so a mask of 0b101 draws slots 0 and 2 only. An int
        // mask gives at most 32 distinct slot bits.
        for (int part = 0; part < geometry.partCount(); part++) {
            if (!be.hasCompactPart(part))
                continue;

            var profile = be.compactProfile(part);
            int mask = be.compactMask(part);
            for (int slot = 0; slot < profile.slotLayout().count(); slot++) {
                if ((mask & (1 << slot)) == 0)
                    continue;
                // tryParse returns null for a malformed model string, so a bad profile entry drops
                // only that one section.
                var id = net.minecraft.resources.ResourceLocation.tryParse(profile.slotModel(slot));
                if (id == null)
                    continue;
                var model = models.getModel(
                        net.minecraft.client.resources.model.ModelResourceLocation.standalone(id));
                if (model == models.getMissingModel())
                    continue;

                // Sections with an unpainted overlay prefer their painted variant; the plain
                // section model is the fallback.
                var unpainted = DynamicProtectionPartials.unpaintedSection(id) == null ? null :
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        id.getNamespace(), id.getPath() + "_unpainted");
                // Only the null check on unpaintedSection is used. Both the _painted and
                // _unpainted ids are rebuilt by appending a suffix to the section path, so
                // ns:block/x becomes ns:block/x_painted and ns:block/x_unpainted.
                if (unpainted != null) {
                    var painted = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            id.getNamespace(), id.getPath() + "_painted");
                    var paintedModel = models.getModel(
                            net.minecraft.client.resources.model.ModelResourceLocation.standalone(painted));
                    if (paintedModel != models.getMissingModel())
                        model = paintedModel;
                }

                // Uses the same transform order as the slot path, with the per-section adjustment
                // inserted after the profile lift and before the corner shift.
                poses.pushPose();
                poses.translate(attachment.x, attachment.y, attachment.z);
                orientCompact(poses, facing, rotation);
                poses.translate(0, profile.sectionModelOffsetY() / 16.0D, 0);
                // Per-section offset for compact section models.
                DynamicProtectionPartials.offsetCompactSection(poses);
                poses.translate(-0.5f, -0.5f, -0.5f);
                // Paint is looked up per part and slot, so the same slot index can carry different
                // colours in different parts.
                int paint = be.compactPaintRgb(part, slot);
                renderer.getModelRenderer().renderModel(poses.last(),
                        buffers.getBuffer(RenderType.cutout()), state, model,
                        ((paint >> 16) & 0xFF) / 255f,
                        ((paint >> 8) & 0xFF) / 255f,
                        (paint & 0xFF) / 255f, light, overlay,
                        ModelData.EMPTY, null);

                // The unpainted overlay is drawn untinted on top of the tinted section.
                if (unpainted != null) {
                    var tracingModel = models.getModel(
                            net.minecraft.client.resources.model.ModelResourceLocation.standalone(unpainted));
                    // If the overlay model is not registered, only the tinted layer is drawn for
                    // this section.
                    if (tracingModel != models.getMissingModel())
                        renderer.getModelRenderer().renderModel(poses.last(),
                                buffers.getBuffer(RenderType.cutout()), state, tracingModel,
                                1f, 1f, 1f, light, overlay, ModelData.EMPTY, null);
                }

                // Popping once per section returns the stack to its state on entry, so transforms
                // never build up across slots or parts.
                poses.popPose();
            }
        }
    }

    /**
     * The base and every section share this helper, so all compact layers pivot identically; the
     * Kontakt-1 plate renderer uses it too. It
     * leaves the pose centred on the block, and each caller must undo the 0.5 shift itself with
     * the -0.5 translate.
     */
    public static void orientCompact(PoseStack poses, Direction facing, int rotation) {
        poses.translate(0.5f, 0.5f, 0.5f);
        switch (facing) {
            case EAST -> {
                poses.mulPose(Axis.YP.rotationDegrees(90));
                poses.mulPose(Axis.XP.rotationDegrees(90));
            }
            case WEST -> {
                poses.mulPose(Axis.YP.rotationDegrees(270));
                poses.mulPose(Axis.XP.rotationDegrees(90));
            }
            case SOUTH -> {
                poses.mulPose(Axis.YP.rotationDegrees(180));
                poses.mulPose(Axis.XP.rotationDegrees(270));
            }
            case NORTH -> poses.mulPose(Axis.XP.rotationDegrees(270));
            case DOWN -> poses.mulPose(Axis.XP.rotationDegrees(180));
            default -> {}
        }
        if (rotation != 0)
            poses.mulPose(Axis.YP.rotationDegrees(-rotation * 90));
    }
}
