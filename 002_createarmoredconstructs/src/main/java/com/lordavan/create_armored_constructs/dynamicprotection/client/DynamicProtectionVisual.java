/*
 * Draws a dynamic protection block entity as Flywheel transformed instances: a base model plus,
 * for each living slot, a painted section and an optional unpainted part drawn over it. On every
 * frame and every update it compares a snapshot of the block state, profile id, attachment offset,
 * compact revision and per-slot keys with the block entity. On any difference it deletes all
 * instances and builds them again from scratch. When compactGeometry() is non-null, a compact
 * layout replaces the regular one and draws sections per part, filtered by bitmasks. Every pose
 * starts at the block centre shifted by the attachment offset, then turns for facing and rotation.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.client;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionAttachment;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.block.CompactPlatformGeometry;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class DynamicProtectionVisual extends AbstractBlockEntityVisual<DynamicProtectionBlockEntity> implements SimpleDynamicVisual {
    /**
     * Every instance this visual owns, which are base, sections and unpainted parts. rebuild and
     * _delete delete and clear it, and it feeds relighting and crumbling; 9 is only the starting
     * capacity.
     */
    private final List<TransformedInstance> instances = new ArrayList<>(9);
    /**
     * Snapshot of sectionKey for slots 0 to 7 at the last rebuild; only these eight slots are
     * watched for changes.
     */
    private final int[] sections = new int[8];
    private BlockState renderedState;
    private ResourceLocation profileId;
    /**
     * The NaN and -1 starting values never match real ones, and rebuild overwrites them in the
     * constructor anyway.
     */
    private double attachmentOffset = Double.NaN;
    private long compactRevision = -1L;

    public DynamicProtectionVisual(VisualizationContext context, DynamicProtectionBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
        // Builds the instances right away, so the visual is complete before its first frame.
        rebuild();
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        if (changed()) rebuild();
    }

    @Override
    public void update(float partialTick) {
        if (changed()) rebuild();
    }

    private boolean changed() {
        // A supported block entity that currently has no instances forces a rebuild on every call,
        // even if nothing else changed.
        if (instances.isEmpty() && DynamicProtectionPartials.supports(blockEntity)) return true;
        // The block state is compared by reference and the profile id with equals. Double.compare
        // makes NaN equal NaN but tells -0.0 apart from 0.0.
        if (renderedState != blockEntity.getBlockState() || compactRevision != blockEntity.compactRevision()
                || !blockEntity.getProfileId().equals(profileId)
                || Double.compare(blockEntity.getAttachmentOffset(), attachmentOffset) != 0) return true;
        for (int i = 0; i < sections.length; i++) if (sections[i] != sectionKey(i)) return true;
        return false;
    }

    // Encodes a slot's element and paint so that any change triggers a rebuild; 0 means the slot is gone.
    private int sectionKey(int slot) {
        if (!blockEntity.isSlotAlive(slot)) return 0;
        // For example, an element with ordinal 2 and paint code 5 gives 3 + 80 = 83; a profile
        // section with paint code 0 gives 100.
        int elementPart = blockEntity.isProfileSection(slot) ? 100 : 1 + blockEntity.getSlotElement(slot).ordinal();
        int paintPart = blockEntity.getSlotPaintCode(slot) * 16;
        return elementPart + paintPart;
    }

    private void rebuild() {
        // Instances are deleted before the list is cleared, so none stays registered with its
        // instancer.
        for (TransformedInstance instance : instances) instance.delete();
        instances.clear();

        // The snapshot is taken before the early return below, so an unsupported state is recorded
        // and changed() stays false until something moves.
        renderedState = blockEntity.getBlockState();
        profileId = blockEntity.getProfileId();
        attachmentOffset = blockEntity.getAttachmentOffset();
        compactRevision = blockEntity.compactRevision();
        for (int i = 0; i < sections.length; i++) sections[i] = sectionKey(i);
        // A block that is not a protection block, or an unsupported entity, keeps an empty
        // instance list.
        if (!(renderedState.getBlock() instanceof DynamicProtectionBlock) || !DynamicProtectionPartials.supports(blockEntity)) return;
        Direction facing = renderedState.getValue(DynamicProtectionBlock.FACING);
        int rotation = renderedState.getValue(DynamicProtectionBlock.ROTATION);
        Vec3 offset = DynamicProtectionAttachment.offsetVector(facing, attachmentOffset);

        // Compact geometry replaces the regular layout entirely; it relights here because this
        // path returns before the final relight.
        if (blockEntity.compactGeometry() != null) {
            rebuildCompact(facing, rotation, offset);
            relight(instances.toArray(new TransformedInstance[0]));
            return;
        }

        // The base pose skips the rotation turn; instead the rotation picks which base partial is
        // used.
        PoseStack basePose = poseAt(offset);
        rotateForFacing(basePose, facing);
        // Shifts back half a block so the model's 0 to 1 space sits centred on the pivot the
        // rotations used.
        basePose.translate(-0.5, -0.5, -0.5);
        TransformedInstance base = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(DynamicProtectionPartials.base(rotation))).createInstance();
        base.setTransform(basePose.last()).setChanged();
        instances.add(base);

        PoseStack sectionPose = poseAt(offset);
        rotateForFacing(sectionPose, facing);
        // Each rotation step is a quarter turn about Y in the negative direction; rotation 3 gives
        // -270 degrees.
        if (rotation > 0) sectionPose.mulPose(Axis.YP.rotationDegrees(-rotation * 90));
        // The profile offset is in model pixels at 16 per block, so an offset of 4 raises the
        // sections by 0.25.
        sectionPose.translate(0.0, blockEntity.getProtectionProfile().sectionModelOffsetY() / 16.0, 0.0);
        sectionPose.translate(-0.5, -0.5, -0.5);
        for (int slot = 0; slot < blockEntity.getSlotCount(); slot++) {
            if (!blockEntity.isSlotAlive(slot)) continue;
            // Profile sections take their model id from the profile. Other slots build it from the
            // one-based slot number and the element's serialized name, so slot 0 uses
            // dynamic_protection_slot_1_ followed by that name.
            ResourceLocation id = blockEntity.isProfileSection(slot) ? ResourceLocation.parse(blockEntity.getProtectionProfile().slotModel(slot)) : ResourceLocation.fromNamespaceAndPath("arcon", "block/dynamic_protection_slot_" + (slot + 1) + "_" + blockEntity.getSlotElement(slot).getSerializedName());
            PartialModel partial = DynamicProtectionPartials.paintedSection(id);
            // A slot with no painted model is skipped whole, including its unpainted part.
            if (partial == null) continue;
            TransformedInstance section = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(partial)).createInstance();
            int paint = blockEntity.getSlotPaintRgb(slot);
            // The paint is unpacked as 0xRRGGBB with alpha fixed at 255; 0x3366CC gives 51, 102,
            // 204.
            section.setTransform(sectionPose.last()).color(paint >> 16 & 0xFF, paint >> 8 & 0xFF, paint & 0xFF, 255).setChanged();
            instances.add(section);
            // The unpainted part uses the same pose as the section but gets no tint.
            PartialModel unpainted = DynamicProtectionPartials.unpaintedSection(id);
            if (unpainted == null) continue;
            TransformedInstance spring = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(unpainted)).createInstance();
            spring.setTransform(sectionPose.last()).setChanged();
            instances.add(spring);
        }
        relight(instances.toArray(new TransformedInstance[0]));
    }

    private void rebuildCompact(Direction facing, int rotation, Vec3 offset) {
        CompactPlatformGeometry geometry = blockEntity.compactGeometry();
        // The base partial depends on both the geometry and the present mask; a mask of 0 draws no
        // base at all.
        int present = blockEntity.compactPresentMask();
        if (present != 0) {
            PoseStack basePose = poseAt(offset);
            rotateForFacing(basePose, facing);
            if (rotation != 0) basePose.mulPose(Axis.YP.rotationDegrees(-rotation * 90));
            basePose.translate(-0.5, -0.5, -0.5);
            TransformedInstance base = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(
                    DynamicProtectionPartials.compactBase(geometry, present))).createInstance();
            base.setTransform(basePose.last()).setChanged();
            instances.add(base);
        }
        // Each part present has its own profile, slot mask and section height, so each builds its
        // own pose.
        for (int part = 0; part < geometry.partCount(); part++) {
            if (!blockEntity.hasCompactPart(part)) continue;
            DynamicProtectionData.DynamicProtectionProfileSpec profile = blockEntity.compactProfile(part);
            int mask = blockEntity.compactMask(part);
            PoseStack sectionPose = poseAt(offset);
            rotateForFacing(sectionPose, facing);
            if (rotation != 0) sectionPose.mulPose(Axis.YP.rotationDegrees(-rotation * 90));
            sectionPose.translate(0.0, profile.sectionModelOffsetY() / 16.0, 0.0);
            // The compact shift is applied before the recentring, in the same frame as the profile
            // height.
            DynamicProtectionPartials.offsetCompactSection(sectionPose);
            sectionPose.translate(-0.5, -0.5, -0.5);
            for (int slot = 0; slot < profile.slotLayout().count(); slot++) {
                // Bit n of the mask enables slot n; mask 0b101 draws slots 0 and 2.
                if ((mask & (1 << slot)) == 0) continue;
                // tryParse returns null for a malformed id, and that slot is then skipped.
                ResourceLocation id = ResourceLocation.tryParse(profile.slotModel(slot));
                if (id == null) continue;
                PartialModel partial = DynamicProtectionPartials.paintedSection(id);
                if (partial == null) continue;
                int paint = blockEntity.compactPaintRgb(part, slot);
                TransformedInstance section = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(partial)).createInstance();
                section.setTransform(sectionPose.last()).color(paint >> 16 & 0xFF, paint >> 8 & 0xFF, paint & 0xFF, 255).setChanged();
                instances.add(section);
                PartialModel unpainted = DynamicProtectionPartials.unpaintedSection(id);
                if (unpainted == null) continue;
                TransformedInstance spring = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(unpainted)).createInstance();
                spring.setTransform(sectionPose.last()).setChanged();
                instances.add(spring);
            }
        }
    }

    /**
     * Starts at the visual position plus the attachment offset, then moves to the block centre so
     * later rotations pivot around the middle.
     */
    private PoseStack poseAt(Vec3 offset) {
        PoseStack pose = new PoseStack();
        pose.translate(getVisualPosition().getX() + offset.x, getVisualPosition().getY() + offset.y, getVisualPosition().getZ() + offset.z);
        pose.translate(0.5, 0.5, 0.5);
        return pose;
    }

    /**
     * Turns the model's +Y axis toward the facing; UP needs no turn. For NORTH, 270 degrees about
     * X sends +Y to -Z. SOUTH first applies that, then turns 180 degrees about Y to reach +Z.
     */
    private static void rotateForFacing(PoseStack pose, Direction facing) {
        switch (facing) {
            case DOWN -> pose.mulPose(Axis.XP.rotationDegrees(180));
            case NORTH -> pose.mulPose(Axis.XP.rotationDegrees(270));
            case SOUTH -> { pose.mulPose(Axis.YP.rotationDegrees(180)); pose.mulPose(Axis.XP.rotationDegrees(270)); }
            case WEST -> { pose.mulPose(Axis.YP.rotationDegrees(270)); pose.mulPose(Axis.XP.rotationDegrees(90)); }
            case EAST -> { pose.mulPose(Axis.YP.rotationDegrees(90)); pose.mulPose(Axis.XP.rotationDegrees(90)); }
            default -> {}
        }
    }

    @Override
    public void updateLight(float partialTick) {
        // Only refreshes the light on the existing instances; geometry is left unchanged.
        relight(instances.toArray(new TransformedInstance[0]));
    }

    @Override
    protected void _delete() {
        for (TransformedInstance instance : instances) instance.delete();
        instances.clear();
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        // The base, sections and unpainted parts all receive the crumbling overlay.
        instances.forEach(consumer::accept);
    }
}
