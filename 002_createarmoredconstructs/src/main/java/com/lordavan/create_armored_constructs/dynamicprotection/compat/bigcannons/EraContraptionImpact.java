/*
 * Resolves, on the server only, a cannon projectile's hit against the reactive platforms carried
 * by a moving contraption. The projectile's path for one tick is turned into contraption-local
 * space and walked through the stored blocks. Platform cells are clipped with their slot envelopes
 * rather than their collision shapes, and the nearest hit is kept. Armor hits emit dust. A
 * platform hit with live slots is classified, resolved and written back with its slots cleared, or
 * as air. The new block is sent to clients and the residual threat is applied to the projectile.
 * Compact platforms hold several parts, each with "compact_*" keys suffixed by part index.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons;

import com.lordavan.create_armored_constructs.armor.ArmorImpactDust;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.compat.sable.SableRaySegment;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.SlotLayout;
import com.lordavan.create_armored_constructs.dynamicprotection.block.CompactDynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.CompactPlatformGeometry;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraImpactContext;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraImpactService;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraSavedState;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ImpactResolution;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ThreatProfile;
import com.lordavan.create_armored_constructs.dynamicprotection.network.EraContraptionPayload;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

public final class EraContraptionImpact {
    private EraContraptionImpact() {}

    /**
     * Returns TRUE only when a platform activated and left a residual of zero magnitude. Every
     * other outcome returns null: client side, no contraption, no hit, a non-platform hit, a dead
     * slot, no threat, or no activation.
     */
    @Nullable public static Boolean impact(AbstractCannonProjectile projectile, AbstractContraptionEntity contraptionEntity) {
        if (projectile.level().isClientSide || contraptionEntity.getContraption() == null) return null;
        Contraption contraption = contraptionEntity.getContraption();
        // Both ends use partial tick 1.0, so the segment runs from the current position to where
        // the current velocity puts the projectile next tick.
        Vec3 start = contraptionEntity.toLocalVector(projectile.position(), 1.0f);
        Vec3 end = contraptionEntity.toLocalVector(projectile.position().add(projectile.getDeltaMovement()), 1.0f);
        // Segments that SableRaySegment.traversable rejects with limit 256.0 are dropped before
        // any block walk.
        if (!SableRaySegment.traversable(start, end, 256.0)) return null;
        // traverseBlocks stops at the first cell whose callback gives a non-null hit. The miss
        // callback returns null, so a clean pass yields null.
        BlockHitResult hit = BlockGetter.traverseBlocks(start, end, contraption, (c, pos) -> {
            var local = c.getBlocks().get(pos);
            // Air and empty cells give no hit of their own. Platforms use clipPlatform, and other
            // blocks use their collision shape in the contraption world.
            BlockHitResult result = local == null || local.state().isAir() ? null
                    : local.state().getBlock() instanceof DynamicProtectionBlock
                    ? clipPlatform(local, start, end) : local.state().getCollisionShape(c.getContraptionWorld(), pos).clip(start, end, pos);
            // Platforms overhang their own cell, so neighbouring platforms are clipped too
            for (Direction direction : Direction.values()) {
                var neighbor = c.getBlocks().get(pos.relative(direction));
                if (neighbor == null || !(neighbor.state().getBlock() instanceof DynamicProtectionBlock)) continue;
                BlockHitResult candidate = clipPlatform(neighbor, start, end);
                // The hit closest to start by squared distance wins, so an overhanging neighbour
                // in front of this cell beats the cell's own block.
                if (candidate != null && (result == null || candidate.getLocation().distanceToSqr(start) < result.getLocation().distanceToSqr(start))) result = candidate;
            }
            return result;
        }, c -> null);
        if (hit == null) return null;
        // The hit may carry a neighbour's position, because clipPlatform clips at that platform's
        // own pos.
        var info = contraption.getBlocks().get(hit.getBlockPos());
        if (info != null && (info.state().getBlock() instanceof DynamicProtectionBlock
                || info.state().getBlock() instanceof HullArmorBlock)
                && projectile.level() instanceof ServerLevel serverLevel) {
            Vec3 worldHit = contraptionEntity.toGlobalVector(hit.getLocation(), 1.0f);
            // The normal comes from transforming the hit plus the face normal and subtracting the
            // transformed hit, so it follows the contraption's rotation.
            Vec3 worldNormal = contraptionEntity.toGlobalVector(hit.getLocation()
                    .add(Vec3.atLowerCornerOf(hit.getDirection().getNormal())), 1.0f).subtract(worldHit).normalize();
            ArmorImpactDust.emit(serverLevel, projectile, worldHit, worldNormal);
        }
        // Hull armor still gets dust above, but only platforms with NBT go on to resolution. That
        // NBT is what compactPart relies on.
        if (info == null || !(info.state().getBlock() instanceof DynamicProtectionBlock) || info.nbt() == null) return null;
        EraSavedState saved = EraSavedState.read(info.nbt());
        CompactPlatformGeometry compact = info.state().getBlock() instanceof CompactDynamicProtectionBlock item ? item.geometry() : null;
        // Non-compact platforms are always part 0. For compact ones, -1 means the hit landed
        // outside every present part.
        int part = compact == null ? 0 : compactPart(info, hit.getLocation(), compact);
        if (part < 0) return null;
        // A zero mask means no live slots are left, so the hit causes no activation.
        int mask = compact == null ? saved.mask() : info.nbt().getInt("compact_mask_" + part);
        if (mask == 0) return null;
        ThreatProfile threat = DynamicProtectionCbcCompatibility.classify(projectile, hit, end.subtract(start));
        if (threat == null) return null;
        var profile = DynamicProtectionData
                .getProtectionProfile(compact == null ? saved.profile() : compactProfileId(info.nbt(), part));
        EraImpactContext context = new EraImpactContext(hit.getBlockPos(), info.state(), info.nbt().getDouble("dp_attachment_offset"), hit.getLocation(), projectile.getUUID(), projectile.level().getGameTime());
        ImpactResolution resolution = EraImpactService.resolve(profile, mask, context, threat);
        if (!resolution.activated()) return null;
        // Edits go to a copy of the tag. The stored block info is then replaced as a whole.
        CompoundTag tag = info.nbt().copy();
        BlockState state = info.state();
        if (compact == null) {
            // The platform is rewritten in era_* form: the old slot keys are removed, the profile
            // is kept, and mask and paint are set to zero.
            for (String key : new String[]{"dp_profile", "dp_slot_elements", "dp_slot_destroyed", "dp_slot_paint", "kontakt_slot_elements", "kontakt_slot_destroyed"}) tag.remove(key);
            tag.putInt("era_version", 1); tag.putString("era_profile", saved.profile().toString()); tag.putInt("era_mask", 0); tag.putLong("era_paint", 0L);
            for (var slot : DynamicProtectionBlock.SLOTS) state = state.setValue(slot, false);
            if (resolution.destroyPlatform()) state = Blocks.AIR.defaultBlockState();
        } else {
            tag.putInt("compact_mask_" + part, 0); tag.putLong("compact_paint_" + part, 0L);
            // The part's bit is cleared only when the platform is destroyed. For example, present
            // 0b101 with part 2 becomes 0b001.
            if (resolution.destroyPlatform()) tag.putInt("compact_present", tag.getInt("compact_present") & ~(1 << part));
            // When no part is left, the whole cell becomes air. Otherwise the slot properties are
            // rebuilt from the union of the remaining parts' live slots.
            if (tag.getInt("compact_present") == 0) state = Blocks.AIR.defaultBlockState();
            else { int units = compactCanonicalMask(tag, compact); for (int i = 0; i < DynamicProtectionBlock.SLOTS.length; i++) state = state.setValue(DynamicProtectionBlock.SLOTS[i], (units & (1 << i)) != 0); }
        }
        // Replacing the entry changes only the server-side contraption. The payload on the next
        // line carries the same state and tag, plus the world hit point, to clients.
        contraption.getBlocks().put(hit.getBlockPos(), new StructureTemplate.StructureBlockInfo(hit.getBlockPos(), state, tag));
        EraContraptionPayload.send(contraptionEntity, hit.getBlockPos(), state, tag, contraptionEntity.toGlobalVector(hit.getLocation(), 1.0f));
        DynamicProtectionCbcCompatibility.applyResidual(projectile, threat, resolution);
        // A partial stop returns null, so the projectile goes on with its residual applied.
        return resolution.residual().magnitude() <= 0.0 ? Boolean.TRUE : null;
    }

    /**
     * Returns the nearest hit of start to end against the platform's envelope, or null. Each box's
     * height is 3.0 while the slots are dead. With live slots it is max(3.0, sectionMinY +
     * sectionHeight): for example, 2 and 5 give 7.
     */
    @Nullable private static BlockHitResult clipPlatform(StructureTemplate.StructureBlockInfo local, Vec3 start, Vec3 end) {
        if (local.state().getBlock() instanceof CompactDynamicProtectionBlock item) {
            CompactPlatformGeometry geometry = item.geometry();
            // A missing tag reads as present 0, so no part is added and clipping the empty shape
            // finds nothing.
            CompoundTag tag = local.nbt() == null ? new CompoundTag() : local.nbt();
            int present = tag.getInt("compact_present"); double offset = tag.getDouble("dp_attachment_offset");
            VoxelShape shape = Shapes.empty();
            for (int part = 0; part < geometry.partCount(); part++) {
                if ((present & (1 << part)) == 0) continue;
                var profile = DynamicProtectionData.getProtectionProfile(compactProfileId(tag, part));
                double envelope = tag.getInt("compact_mask_" + part) == 0 ? 3.0 : Math.max(3.0, profile.collision().sectionMinY() + profile.collision().sectionHeight());
                // U/V bounds in 0..1 are scaled by 16 into the same units as the envelope height,
                // then placed by facing, rotation and attachment offset.
                shape = Shapes.or(shape, Shapes.create(DynamicProtectionBlock.transformedAabb(geometry.minU(part) * 16.0f, 0.0, geometry.minV(part) * 16.0f, geometry.maxU(part) * 16.0f, envelope, geometry.maxV(part) * 16.0f, local.state().getValue(DynamicProtectionBlock.FACING), local.state().getValue(DynamicProtectionBlock.ROTATION), offset)));
            }
            return shape.clip(start, end, local.pos());
        }
        // Single platforms get the same height rule, applied to their whole saved mask through
        // eraEnvelope.
        EraSavedState saved = EraSavedState.read(local.nbt() == null ? new CompoundTag() : local.nbt());
        var profile = DynamicProtectionData.getProtectionProfile(saved.profile());
        double offset = local.nbt() == null ? 0.0 : local.nbt().getDouble("dp_attachment_offset");
        VoxelShape shape = DynamicProtectionBlock.eraEnvelope(local.state(), offset, saved.mask() == 0 ? 3.0 : Math.max(3.0, profile.collision().sectionMinY() + profile.collision().sectionHeight()));
        return shape.clip(start, end, local.pos());
    }

    /**
     * Maps the hit to platform-local UV using facing, rotation and attachment offset, then picks
     * the part there. It returns -1 when no part is at that UV or its present bit is clear. It
     * needs non-null NBT, which the caller guarantees.
     */
    private static int compactPart(StructureTemplate.StructureBlockInfo local, Vec3 hit, CompactPlatformGeometry geometry) {
        float[] uv = SlotLayout.getLocalUV(hit, local.pos(), local.state().getValue(DynamicProtectionBlock.FACING), local.state().getValue(DynamicProtectionBlock.ROTATION), local.nbt().getDouble("dp_attachment_offset"));
        int part = geometry.partAt(uv[0], uv[1]);
        return part < 0 || (local.nbt().getInt("compact_present") & (1 << part)) == 0 ? -1 : part;
    }

    /**
     * Falls back to DEFAULT_PROFILE_ID whenever tryParse yields null.
     */
    private static ResourceLocation compactProfileId(CompoundTag tag, int part) {
        ResourceLocation parsed = ResourceLocation.tryParse(tag.getString("compact_profile_" + part));
        return parsed == null ? DynamicProtectionData.DEFAULT_PROFILE_ID : parsed;
    }

    /**
     * Projects every present part's live slots onto a 4x2 grid of unit cells. Bit i of the result
     * drives DynamicProtectionBlock.SLOTS[i] in the caller.
     */
    private static int compactCanonicalMask(CompoundTag tag, CompactPlatformGeometry geometry) {
        int units = 0;
        for (int part = 0; part < geometry.partCount(); part++) {
            if ((tag.getInt("compact_present") & (1 << part)) == 0) continue;
            var profile = DynamicProtectionData.getProtectionProfile(compactProfileId(tag, part));
            for (var slot : profile.slotLayout().slots()) {
                if ((tag.getInt("compact_mask_" + part) & (1 << slot.index())) == 0) continue;
                // Sample the 4x2 grid of unit cells and mark those covered by the live slot
                for (int unit = 0; unit < 8; unit++) {
                    // Each unit is sampled at its cell centre. For example, unit 5 gives u = 1.5/4
                    // = 0.375 and v = 1.5/2 = 0.75. It is marked when a live slot's half-open
                    // [minU,maxU) x [minV,maxV) contains that point.
                    float u = ((unit % 4) + 0.5f) / 4.0f;
                    float v = ((unit / 4) + 0.5f) / 2.0f;
                    if (u >= slot.minU() && u < slot.maxU() && v >= slot.minV() && v < slot.maxV()) units |= 1 << unit;
                }
            }
        }
        return units;
    }
}
