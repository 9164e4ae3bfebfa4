/*
 * Stores the armor sections mounted on a protection platform block and keeps the block state,
 * collision shape, saved data and client copy in step with them. A regular platform holds one
 * profile id, an occupancy bitmask over up to eight slots, and a long that packs five bits of
 * paint per slot. A compact platform instead keeps up to four parts, each with its own profile,
 * mask and paint, plus a mask of which parts are present. Every compact change goes through
 * compactSync, which bumps a revision counter, marks the entity dirty and rewrites the block's
 * SLOTS booleans from a canonical 4x2 unit mask. The impact* methods give callers one interface
 * for both kinds, with part 0 standing for the whole regular platform.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionAttachment;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionElement;
import com.lordavan.create_armored_constructs.dynamicprotection.SlotLayout;
import com.lordavan.create_armored_constructs.dynamicprotection.client.DynamicProtectionGoggleClient;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraRating;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraSavedState;
import com.lordavan.create_armored_constructs.registry.ArconPaintPalette;
import com.simibubi.create.api.contraption.transformable.TransformableBlockEntity;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.api.schematic.nbt.PartialSafeNBT;
import com.simibubi.create.api.schematic.requirement.SpecialBlockEntityItemRequirement;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public class DynamicProtectionBlockEntity extends BlockEntity
        implements IHaveGoggleInformation, PartialSafeNBT, SpecialBlockEntityItemRequirement, TransformableBlockEntity {
    /**
     * Upper bound on slots per profile or part: eight slots at five paint bits each use 40 of a
     * packed paint long's 64 bits. The sync loops index DynamicProtectionBlock.SLOTS[0..7], so
     * that array needs at least this many entries.
     */
    public static final int MAX_SLOT_STORAGE = 8;

    /**
     * Bit i set means slot i of a regular platform holds a section. Readers go through
     * occupiedMask() or isSlotAlive, which ignore bits at or above the current profile's slot
     * count.
     */
    private int occupiedMask;
    // five bits of paint code per slot
    private long packedPaint;
    /**
     * Profile shared by every regular slot. setSlotProfile wipes the mask and paint whenever this
     * changes, so one platform never mixes profiles.
     */
    private ResourceLocation profileId = DynamicProtectionData.DEFAULT_PROFILE_ID;
    /**
     * Kept within [-1, 1] by the setter, the loader and StructureTransform handling; non-finite
     * input becomes 0.
     */
    private double attachmentOffset;
    /**
     * Face read back from the saved tag and used by transform as the starting face. It is null
     * when the tag holds no recognizable direction name.
     */
    private Direction savedAttachmentFace;
    /**
     * Set by loadAdditional when the tag carried any known section-data marker, so it reflects the
     * most recent load only.
     */
    private boolean restoredPlacementData;
    /**
     * Memoized collision shape for regular platforms, valid only while the four key fields below
     * still match the arguments and live slots.
     */
    private transient VoxelShape cachedPhysicalShape;
    private transient BlockState cachedPhysicalState;
    private transient DynamicProtectionData.DynamicProtectionProfileSpec cachedPhysicalProfile;
    private transient double cachedPhysicalOffset;
    private transient int cachedPhysicalSlots;
    /**
     * Bit p set means compact part p exists. On load only bits below the geometry's partCount are
     * kept.
     */
    private int compactPresentMask;
    /**
     * These three arrays have four entries for compact blocks and are null otherwise. Every
     * compact access first passes a compactGeometry() or hasCompactPart check, and part indices
     * must stay below four.
     */
    private final ResourceLocation[] compactProfiles;
    private final int[] compactMasks;
    private final long[] compactPaints;
    /**
     * Incremented on every compact change, on load and on mirroring. compactShape compares it to
     * decide whether its cached shape is stale.
     */
    private long compactRevision;
    /**
     * Memoized compact shape, keyed by block state identity, revision and offset.
     */
    private transient VoxelShape cachedCompactShape;
    private transient BlockState cachedCompactState;

    /**
     * True only when the last loadAdditional found saved section data rather than an empty or
     * foreign tag.
     */
    public boolean hasRestoredPlacementData() {
        return this.restoredPlacementData;
    }

    /**
     * Pushes the loaded section data into the block state. Compact platforms take the compactSync
     * path. Regular platforms set each SLOTS property from isSlotAlive and call setBlock (flag 3)
     * only when the state changed. sendBlockUpdated runs either way, so clients are resent the
     * entity data even if the state is identical.
     */
    public void finishSchematicPlacement() {
        if (this.compactGeometry() != null) {
            this.syncCompactState();
            return;
        }
        if (this.level == null) {
            return;
        }
        BlockState before = this.getBlockState();
        BlockState state = before;
        for (int slot = 0; slot < MAX_SLOT_STORAGE; slot++) {
            state = state.setValue(DynamicProtectionBlock.SLOTS[slot], this.isSlotAlive(slot));
        }
        if (state != before) {
            this.level.setBlock(this.worldPosition, state, 3);
        }
        this.level.sendBlockUpdated(this.worldPosition, before, state, 2);
        this.setChanged();
    }
    /**
     * Starts at -1 so the first compactShape call always misses: the revision starts at 0 and only
     * grows.
     */
    private transient long cachedCompactRevision = -1L;
    private transient double cachedCompactOffset;

    /**
     * The compact arrays are sized from the block present at construction. If the block is later
     * replaced with a different kind, compactGeometry() and the arrays can disagree.
     */
    public DynamicProtectionBlockEntity(BlockPos pos, BlockState state) {
        super(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_BE.get(), pos, state);
        if (state.getBlock() instanceof CompactDynamicProtectionBlock) {
            this.compactProfiles = new ResourceLocation[4];
            Arrays.fill(this.compactProfiles, DynamicProtectionData.DEFAULT_PROFILE_ID);
            this.compactMasks = new int[4];
            this.compactPaints = new long[4];
        } else {
            this.compactProfiles = null;
            this.compactMasks = null;
            this.compactPaints = null;
        }
    }
    /**
     * Returns the geometry of a compact block or null. This null test is how every method in the
     * class chooses between the regular and compact paths, and it reads the current block state
     * each time.
     */
    public CompactPlatformGeometry compactGeometry() {
        return this.getBlockState().getBlock() instanceof CompactDynamicProtectionBlock block
                ? block.geometry() : null;
    }

    public long compactRevision() { return this.compactRevision; }

    public int compactPresentMask() { return this.compactPresentMask; }

    /**
     * Rebuilds the shape only when the state object, revision or offset differs from the cached
     * key; the offset is compared exactly. The factory is not called on a hit.
     */
    public VoxelShape compactShape(BlockState state, double offset, Supplier<VoxelShape> factory) {
        if (this.cachedCompactShape == null || this.cachedCompactState != state
                || this.cachedCompactRevision != this.compactRevision || this.cachedCompactOffset != offset) {
            this.cachedCompactShape = factory.get();
            this.cachedCompactState = state;
            this.cachedCompactRevision = this.compactRevision;
            this.cachedCompactOffset = offset;
        }
        return this.cachedCompactShape;
    }

    /**
     * False for regular platforms, for indices outside the geometry and for absent parts. This
     * guard protects every later array access by part.
     */
    public boolean hasCompactPart(int part) {
        CompactPlatformGeometry geometry = this.compactGeometry();
        return geometry != null && part >= 0 && part < geometry.partCount() && (this.compactPresentMask & (1 << part)) != 0;
    }

    /**
     * Maps the world hit into the block's local UV using facing, rotation and attachment offset,
     * then asks the geometry which part covers it. Returns -1 when no part covers the point or
     * that part is absent, and also for regular platforms.
     */
    public int compactPartAt(Vec3 hit) {
        CompactPlatformGeometry geometry = this.compactGeometry();
        if (geometry == null) {
            return -1;
        }
        BlockState state = this.getBlockState();
        float[] uv = SlotLayout.getLocalUV(
                hit,
                this.worldPosition,
                state.getValue(DynamicProtectionBlock.FACING),
                state.getValue(DynamicProtectionBlock.ROTATION),
                this.attachmentOffset
        );
        int part = geometry.partAt(uv[0], uv[1]);
        return this.hasCompactPart(part) ? part : -1;
    }

    /**
     * Regular platforms always report part 0, so callers can pass the result straight to
     * impactProfile, impactMask and the other impact methods.
     */
    public int impactPartAt(Vec3 hit) {
        return this.compactGeometry() == null ? 0 : this.compactPartAt(hit);
    }

    public DynamicProtectionData.DynamicProtectionProfileSpec impactProfile(int part) {
        return this.compactGeometry() == null
                ? this.getProtectionProfile()
                : this.compactProfile(part);
    }

    /**
     * Compact parts return their own slot mask in the profile's slot indices, not the canonical
     * unit mask that occupiedMask() gives for compact blocks.
     */
    public int impactMask(int part) {
        return this.compactGeometry() == null
                ? this.occupiedMask()
                : this.compactMask(part);
    }

    /**
     * Empties the sections but keeps the block, and for compact blocks keeps the part. The regular
     * path acts only on the server.
     */
    public void consumeImpactPart(int part) {
        if (this.compactGeometry() == null) {
            this.consumeAll();
        } else {
            this.consumeCompactPart(part);
        }
    }

    /**
     * Server only. A regular platform is destroyed without drops. A compact block loses the part
     * and is removed only once no parts remain, so an absent part changes nothing.
     */
    public void destroyImpactPart(int part) {
        if (this.level == null || this.level.isClientSide) {
            return;
        }
        if (this.compactGeometry() == null) {
            this.level.destroyBlock(this.worldPosition, false);
        } else if (this.removeCompactPart(part) && this.compactPresentMask == 0) {
            this.level.removeBlock(this.worldPosition, false);
        }
    }

    /**
     * Adds an empty part with the default profile. Returns false for regular blocks, out-of-range
     * indices or a part that already exists.
     */
    public boolean placeCompactPart(int part) {
        CompactPlatformGeometry geometry = this.compactGeometry();
        if (geometry == null || part < 0 || part >= geometry.partCount()
                || this.hasCompactPart(part)) {
            return false;
        }
        this.compactPresentMask |= 1 << part;
        this.compactProfiles[part] = DynamicProtectionData.DEFAULT_PROFILE_ID;
        this.compactMasks[part] = 0;
        this.compactPaints[part] = 0L;
        this.compactSync();
        return true;
    }

    /**
     * Resets the part's profile, mask and paint, so re-placing it later starts from nothing.
     */
    public boolean removeCompactPart(int part) {
        if (!this.hasCompactPart(part)) {
            return false;
        }
        this.compactPresentMask &= ~(1 << part);
        this.compactProfiles[part] = DynamicProtectionData.DEFAULT_PROFILE_ID;
        this.compactMasks[part] = 0;
        this.compactPaints[part] = 0L;
        this.compactSync();
        return true;
    }

    /**
     * Returns early when nothing is present, which avoids a pointless revision bump and block
     * update.
     */
    public void clearCompactParts() {
        if (this.compactGeometry() == null || this.compactPresentMask == 0) {
            return;
        }
        this.compactPresentMask = 0;
        Arrays.fill(this.compactProfiles, DynamicProtectionData.DEFAULT_PROFILE_ID);
        Arrays.fill(this.compactMasks, 0);
        Arrays.fill(this.compactPaints, 0L);
        this.compactSync();
    }

    /**
     * Absent parts report the default profile id rather than whatever the array still holds.
     */
    public ResourceLocation compactProfileId(int part) {
        return this.hasCompactPart(part) ? this.compactProfiles[part] : DynamicProtectionData.DEFAULT_PROFILE_ID;
    }

    public DynamicProtectionData.DynamicProtectionProfileSpec compactProfile(int part) {
        return DynamicProtectionData.getProtectionProfile(this.compactProfileId(part));
    }

    public int compactMask(int part) {
        return this.hasCompactPart(part) ? this.compactMasks[part] : 0;
    }

    public long compactPackedPaint(int part) {
        return this.hasCompactPart(part) ? this.compactPaints[part] : 0L;
    }

    /**
     * Copies sections recorded for source onto target, placing them by position. It acts only when
     * target exists, target is empty and mask is non-zero. Each set slot's centre is normalized
     * against the source part's UV rectangle, rescaled into the target's, and looked up with
     * slotAt. Example: source u 0..0.5, target u 0.5..1, slot centre 0.25 gives 0.5 + 0.25/0.5*0.5
     * = 0.75. Slots that land nowhere, or on a slot the target disallows, are dropped; if none
     * survive, the part stays untouched.
     */
    public void restoreCompactCopy(int target, int source, ResourceLocation id, int mask, long paint) {
        CompactPlatformGeometry geometry = this.compactGeometry();
        if (geometry == null || !this.hasCompactPart(target) || source < 0
                || source >= geometry.partCount() || this.compactMasks[target] != 0 || mask == 0) {
            return;
        }
        DynamicProtectionData.DynamicProtectionProfileSpec profile =
                DynamicProtectionData.getProtectionProfile(id);
        int allowed = geometry.allowedSlots(target, profile);
        int restoredMask = 0;
        long restoredPaint = 0L;
        float width = geometry.maxU(source) - geometry.minU(source);
        float height = geometry.maxV(source) - geometry.minV(source);
        for (DynamicProtectionData.SlotSpec slot : profile.slotLayout().slots()) {
            if ((mask & (1 << slot.index())) == 0) continue;
            float u = geometry.minU(target) + ((slot.minU() + slot.maxU()) * 0.5F
                    - geometry.minU(source)) / width * (geometry.maxU(target) - geometry.minU(target));
            float v = geometry.minV(target) + ((slot.minV() + slot.maxV()) * 0.5F
                    - geometry.minV(source)) / height * (geometry.maxV(target) - geometry.minV(target));
            int moved = profile.slotLayout().slotAt(u, v);
            if (moved >= 0 && moved < MAX_SLOT_STORAGE && (allowed & (1 << moved)) != 0) {
                restoredMask |= 1 << moved;
                // Moves the 5-bit paint code along with the slot. For example, slot 1 moving to
                // slot 3 takes paint bits 5..9 to bits 15..19.
                restoredPaint |= ((paint >>> (slot.index() * 5)) & 0x1FL) << (moved * 5);
            }
        }
        if (restoredMask == 0) return;
        this.compactProfiles[target] = profile.id();
        this.compactMasks[target] = restoredMask;
        this.compactPaints[target] = restoredPaint;
        this.compactSync();
    }

    /**
     * Mask of slots the geometry allows this profile to use in this part; 0 for absent parts.
     */
    public int compactAllowedSlots(int part, DynamicProtectionData.DynamicProtectionProfileSpec profile) {
        CompactPlatformGeometry geometry = this.compactGeometry();
        return this.hasCompactPart(part) && geometry != null ? geometry.allowedSlots(part, profile) : 0;
    }

    /**
     * A profile is accepted only if it allows at least one slot here and the part is empty or
     * already uses the same id, so a part never mixes profiles.
     */
    public boolean canUseCompactProfile(int part, ResourceLocation id) {
        if (!this.hasCompactPart(part)) return false;
        DynamicProtectionData.DynamicProtectionProfileSpec profile = DynamicProtectionData.getProtectionProfile(id);
        return this.compactAllowedSlots(part, profile) != 0
                && (this.compactMasks[part] == 0 || this.compactProfiles[part].equals(id));
    }

    /**
     * Fills one slot. It fails when the profile is not usable, or the slot is out of range,
     * disallowed or already filled. The first section in an empty part adopts the profile and
     * clears stale paint.
     */
    public boolean setCompactSlot(int part, int slot, ResourceLocation id, int paintCode) {
        if (!this.canUseCompactProfile(part, id) || slot < 0 || slot >= MAX_SLOT_STORAGE) return false;
        DynamicProtectionData.DynamicProtectionProfileSpec profile = DynamicProtectionData.getProtectionProfile(id);
        if ((this.compactAllowedSlots(part, profile) & (1 << slot)) == 0 || (this.compactMasks[part] & (1 << slot)) != 0) {
            return false;
        }
        if (this.compactMasks[part] == 0) {
            this.compactProfiles[part] = id;
            this.compactPaints[part] = 0L;
        }
        this.compactMasks[part] |= 1 << slot;
        // Clamps the paint code to 0..20. setSlotPaintCode on regular platforms instead turns an
        // out-of-range code into 0.
        int code = Math.max(0, Math.min(20, paintCode));
        // Clears the slot's 5-bit field before writing it. For example, slot 2 with code 7 sets
        // bits 10..14 to 7.
        this.compactPaints[part] = (this.compactPaints[part] & ~(31L << (slot * 5))) | ((long) code << (slot * 5));
        this.compactSync();
        return true;
    }

    /**
     * Fails without syncing when the part is absent, the index is out of range or the slot is
     * already empty.
     */
    public boolean clearCompactSlot(int part, int slot) {
        if (!this.hasCompactPart(part) || slot < 0 || slot >= MAX_SLOT_STORAGE
                || (this.compactMasks[part] & (1 << slot)) == 0) return false;
        this.compactMasks[part] &= ~(1 << slot);
        this.compactPaints[part] &= ~(31L << (slot * 5));
        this.compactSync();
        return true;
    }

    /**
     * Keeps the part and its profile id and wipes only the sections and paint. Already-empty parts
     * are skipped, so no revision bump occurs.
     */
    public void consumeCompactPart(int part) {
        if (!this.hasCompactPart(part) || this.compactMasks[part] == 0) return;
        this.compactMasks[part] = 0;
        this.compactPaints[part] = 0L;
        this.compactSync();
    }

    /**
     * Extracts the slot's 5-bit code; absent parts and bad slot indices read as 0.
     */
    public int compactPaintCode(int part, int slot) {
        return this.hasCompactPart(part) && slot >= 0 && slot < MAX_SLOT_STORAGE
                ? (int) ((this.compactPaints[part] >>> (slot * 5)) & 0x1FL) : 0;
    }

    /**
     * Codes with a special palette name use that colour with the alpha byte forced opaque. Codes
     * 1..16 map to dye id code-1. Code 0 and any other codes pass null to ArconPaintPalette.rgb.
     */
    public int compactPaintRgb(int part, int slot) {
        int code = this.compactPaintCode(part, slot);
        String special = ArconPaintPalette.specialPaintName(code);
        if (special != null) {
            return 0xFF000000 | ArconPaintPalette.SPECIAL_COLORS.get(special);
        }
        return ArconPaintPalette.rgb(code == 0 || code > 16
                ? null : DyeColor.byId(code - 1));
    }

    /**
     * Projects all present parts onto a fixed 4x2 grid of units, one bit per unit. Unit n has its
     * centre at u = (n%4 + 0.5)/4 and v = (n/4 + 0.5)/2; unit 5, for example, sits at u 0.375, v
     * 0.75. A bit is set when that centre lies inside any occupied slot's rectangle. The slot
     * rectangles are compared directly with the unit centres, without offsetting by the part's own
     * rectangle.
     */
    public int compactCanonicalMask() {
        CompactPlatformGeometry geometry = this.compactGeometry();
        if (geometry == null) return 0;
        int units = 0;
        for (int part = 0; part < geometry.partCount(); part++) {
            if (!this.hasCompactPart(part)) continue;
            DynamicProtectionData.DynamicProtectionProfileSpec profile = this.compactProfile(part);
            for (DynamicProtectionData.SlotSpec slot : profile.slotLayout().slots()) {
                if ((this.compactMasks[part] & (1 << slot.index())) == 0) continue;
                for (int unit = 0; unit < 8; unit++) {
                    float u = (unit % 4 + 0.5F) / 4.0F;
                    float v = (unit / 4 + 0.5F) / 2.0F;
                    if (u >= slot.minU() && u < slot.maxU() && v >= slot.minV() && v < slot.maxV()) {
                        units |= 1 << unit;
                    }
                }
            }
        }
        return units;
    }

    /**
     * The revision bump and setChanged happen before the level check, so caches go stale even when
     * the entity has no level yet. setBlock (flag 3) runs only if a SLOTS property changed, while
     * sendBlockUpdated always runs so paint-only changes still reach clients.
     */
    private void compactSync() {
        this.compactRevision++;
        this.setChanged();
        if (this.level == null) return;
        BlockState before = this.getBlockState();
        BlockState after = before;
        int units = this.compactCanonicalMask();
        for (int i = 0; i < MAX_SLOT_STORAGE; i++) {
            after = after.setValue(DynamicProtectionBlock.SLOTS[i], (units & (1 << i)) != 0);
        }
        if (after != before) this.level.setBlock(this.worldPosition, after, 3);
        this.level.sendBlockUpdated(this.worldPosition, before, after, 2);
    }

    /**
     * Public entry to compactSync that does nothing for regular platforms.
     */
    public void syncCompactState() {
        if (this.compactGeometry() != null) this.compactSync();
    }

    /**
     * Uses the full save, so schematic data carries profile, mask, paint, attachment data and
     * compact parts.
     */
    @Override
    public void writeSafe(CompoundTag tag, HolderLookup.Provider registries) {
        this.saveAdditional(tag, registries);
    }

    /**
     * Recomputes the attachment after a structure transform. The source face and offset are
     * transformed, and the face normal is rotated without translation and snapped to the nearest
     * Direction for saving. Under a mirror, sections are flipped in V (v becomes 1 - v): regular
     * slots through reflectedSections, and compact parts are also moved to the part covering the
     * mirrored centre. Both shape caches are then dropped.
     */
    @Override
    public void transform(BlockEntity entity, StructureTransform transform) {
        Direction sourceFace = DynamicProtectionAttachment.sourceFace(this.savedAttachmentFace,
                this.getBlockState().getValue(DynamicProtectionBlock.FACING), transform);
        this.attachmentOffset = DynamicProtectionAttachment.transformedOffset(
                sourceFace, this.attachmentOffset, transform);
        Vec3 normal = transform.applyWithoutOffsetUncentered(Vec3.atLowerCornerOf(sourceFace.getNormal()));
        this.savedAttachmentFace = Direction.getNearest(normal.x, normal.y, normal.z);
        if (transform.mirror != null && transform.mirror != Mirror.NONE) {
            CompactPlatformGeometry geometry = this.compactGeometry();
            if (geometry == null) {
                long[] reflected = reflectedSections(this.getProtectionProfile(), this.occupiedMask, this.packedPaint);
                this.occupiedMask = (int) reflected[0];
                this.packedPaint = reflected[1];
            } else {
                // The copies are needed because writing one target can overwrite a part that has
                // not yet been read, for example when two parts swap places.
                ResourceLocation[] oldProfiles = this.compactProfiles.clone();
                int[] oldMasks = this.compactMasks.clone();
                long[] oldPaints = this.compactPaints.clone();
                int oldPresent = this.compactPresentMask;
                // The present mask is rebuilt from scratch. Profile, mask and paint are moved for
                // every part, including absent ones.
                this.compactPresentMask = 0;
                for (int part = 0; part < geometry.partCount(); part++) {
                    int target = geometry.partAt((geometry.minU(part) + geometry.maxU(part)) * 0.5F,
                            1.0F - (geometry.minV(part) + geometry.maxV(part)) * 0.5F);
                    this.compactProfiles[target] = oldProfiles[part];
                    long[] reflected = reflectedSections(
                            DynamicProtectionData.getProtectionProfile(oldProfiles[part]),
                            oldMasks[part], oldPaints[part]);
                    this.compactMasks[target] = (int) reflected[0];
                    this.compactPaints[target] = reflected[1];
                    if ((oldPresent & (1 << part)) != 0) this.compactPresentMask |= 1 << target;
                }
                // Only the revision is bumped here. compactSync is not called, so the block's
                // SLOTS properties are not rewritten by this method.
                this.compactRevision++;
            }
            this.cachedPhysicalShape = null;
            this.cachedCompactShape = null;
            this.setChanged();
        }
    }

    /**
     * Returns the new mask in element 0 and the new paint in element 1. Each occupied slot's
     * centre is mirrored in V and looked up again; a centre at v 0.25, for example, maps to 0.75.
     * Slots whose mirror point hits no slot, or a slot at index 8 or above, are dropped along with
     * their paint.
     */
    private static long[] reflectedSections(
            DynamicProtectionData.DynamicProtectionProfileSpec profile, int mask, long paint) {
        int reflectedMask = 0;
        long reflectedPaint = 0L;
        for (DynamicProtectionData.SlotSpec slot : profile.slotLayout().slots()) {
            if ((mask & (1 << slot.index())) == 0) continue;
            int target = profile.slotLayout().slotAt(
                    (slot.minU() + slot.maxU()) * 0.5F, 1.0F - (slot.minV() + slot.maxV()) * 0.5F);
            if (target >= 0 && target < MAX_SLOT_STORAGE) {
                reflectedMask |= 1 << target;
                reflectedPaint |= ((paint >>> (slot.index() * 5)) & 0x1FL) << (target * 5);
            }
        }
        return new long[] {reflectedMask, reflectedPaint};
    }

    /**
     * Lists one stack per occupied section. Regular platforms are bounded by getSlotCount, compact
     * blocks by partCount times eight slots. Empty stacks are removed, and NONE is returned when
     * nothing remains.
     */
    @Override
    public ItemRequirement getRequiredItems(BlockState state) {
        List<ItemStack> stacks = new ArrayList<>();
        if (this.compactGeometry() == null) {
            for (int slot = 0; slot < this.getSlotCount(); slot++) {
                if (this.isSlotAlive(slot)) stacks.add(DynamicProtectionBlock.stackForSlot(this, slot));
            }
        } else {
            for (int part = 0; part < this.compactGeometry().partCount(); part++) {
                if (!this.hasCompactPart(part)) continue;
                for (int slot = 0; slot < MAX_SLOT_STORAGE; slot++) {
                    if ((this.compactMask(part) & (1 << slot)) != 0) {
                        stacks.add(CompactDynamicProtectionBlock.sectionStack(this, part, slot));
                    }
                }
            }
        }
        stacks.removeIf(ItemStack::isEmpty);
        return stacks.isEmpty() ? ItemRequirement.NONE
                : new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, stacks);
    }

    /**
     * Bits at or above the current profile's slot count are treated as empty even if set in the
     * raw field.
     */
    public boolean isSlotAlive(int idx) {
        return idx >= 0 && idx < this.getSlotCount() && (this.occupiedMask & (1 << idx)) != 0;
    }

    /**
     * Capped at eight even if the layout defines more slots.
     */
    public int getSlotCount() {
        return Math.min(MAX_SLOT_STORAGE, this.getProtectionProfile().slotLayout().count());
    }

    /**
     * Compact blocks sum the raw per-part masks, not canonical units. Regular platforms count the
     * trimmed mask.
     */
    public int countAliveSlots() {
        if (this.compactGeometry() != null) {
            int count = 0;
            for (int part = 0; part < this.compactGeometry().partCount(); part++) {
                if (this.hasCompactPart(part)) count += Integer.bitCount(this.compactMasks[part]);
            }
            return count;
        }
        return Integer.bitCount(this.occupiedMask());
    }

    public boolean isFullyDestroyed() {
        return this.countAliveSlots() == 0;
    }

    /**
     * Out-of-range indices give NONE and empty slots give null. Live slots give NONE under a
     * non-default profile and SNOW under the default one, judged from the stored profileId field.
     */
    public DynamicProtectionElement getSlotElement(int idx) {
        if (idx < 0 || idx >= this.getSlotCount()) {
            return DynamicProtectionElement.NONE;
        }
        return this.isSlotAlive(idx)
                ? this.isProfileSection(idx)
                ? DynamicProtectionElement.NONE
                : DynamicProtectionElement.SNOW
                : null;
    }

    /**
     * Builds a bitmask of live slots first. When it is empty, emptyShape is returned and the cache
     * is left alone. Otherwise the cached shape is reused only if state and profile are the same
     * objects, the offset is exactly equal and the slot mask matches.
     */
    public VoxelShape physicalShape(
            BlockState state,
            double offset,
            VoxelShape emptyShape,
            Supplier<VoxelShape> filledShape
    ) {
        int slots = 0;
        for (int i = 0; i < this.getSlotCount(); i++) {
            if (this.isSlotAlive(i)) {
                slots |= 1 << i;
            }
        }
        if (slots == 0) {
            return emptyShape;
        }
        DynamicProtectionData.DynamicProtectionProfileSpec profile = this.getProtectionProfile();
        if (this.cachedPhysicalShape == null
                || this.cachedPhysicalState != state
                || this.cachedPhysicalProfile != profile
                || this.cachedPhysicalOffset != offset
                || this.cachedPhysicalSlots != slots) {
            this.cachedPhysicalShape = filledShape.get();
            this.cachedPhysicalState = state;
            this.cachedPhysicalProfile = profile;
            this.cachedPhysicalOffset = offset;
            this.cachedPhysicalSlots = slots;
        }
        return this.cachedPhysicalShape;
    }

    /**
     * Code 0 means unpainted and codes 1..16 are dye id plus one. Codes above 16 also give null
     * here; getSlotPaintRgb handles named special codes.
     */
    public DyeColor getSlotPaint(int idx) {
        if (idx < 0 || idx >= this.getSlotCount()) {
            return null;
        }
        int paint = (int) ((this.packedPaint >>> (idx * 5)) & 0x1FL);
        return paint == 0 || paint > 16 ? null : DyeColor.byId(paint - 1);
    }

    public int getSlotPaintCode(int idx) {
        return idx < 0 || idx >= this.getSlotCount()
                ? 0 : (int) ((this.packedPaint >>> (idx * 5)) & 0x1FL);
    }

    /**
     * A special palette name wins and is made opaque; otherwise the dye colour, or the null-dye
     * colour, comes from ArconPaintPalette.rgb.
     */
    public int getSlotPaintRgb(int idx) {
        String color = ArconPaintPalette.specialPaintName(this.getSlotPaintCode(idx));
        return color == null ? ArconPaintPalette.rgb(this.getSlotPaint(idx))
                : 0xFF000000 | ArconPaintPalette.SPECIAL_COLORS.get(color);
    }

    /**
     * Out-of-range codes become 0 (unpainted) rather than being clamped. The index is checked
     * against the current profile's slot count.
     */
    public void setSlotPaintCode(int idx, int code) {
        if (idx < 0 || idx >= this.getSlotCount()) return;
        if (code < 0 || code > 20) code = 0;
        this.packedPaint = (this.packedPaint & ~(31L << (idx * 5))) | ((long) code << (idx * 5));
        this.setChanged();
    }

    /**
     * Stores dye id plus one, so 0 stays free to mean unpainted.
     */
    public void setSlotPaint(int idx, DyeColor color) {
        if (idx < 0 || idx >= this.getSlotCount()) {
            return;
        }
        this.packedPaint = (this.packedPaint & ~(31L << (idx * 5)))
                | ((long) (color == null ? 0 : color.getId() + 1) << (idx * 5));
        this.setChanged();
    }

    /**
     * Uses the stored regular profileId, not getProfileId(), so compact parts do not affect it.
     */
    public boolean isProfileSection(int idx) {
        return this.isSlotAlive(idx) && !this.profileId.equals(DynamicProtectionData.DEFAULT_PROFILE_ID);
    }

    /**
     * Compact blocks report the profile of the lowest-numbered present part. With no parts
     * present, or on a regular platform, the stored field is returned.
     */
    public ResourceLocation getProfileId() {
        if (this.compactGeometry() != null) {
            for (int part = 0; part < this.compactGeometry().partCount(); part++) {
                if (this.hasCompactPart(part)) return this.compactProfiles[part];
            }
        }
        return this.profileId;
    }

    public double getAttachmentOffset() { return this.attachmentOffset; }

    /**
     * Non-finite values become 0 and the rest are clamped to [-1, 1]. Changes of at most 1e-5 are
     * ignored so the entity is not marked dirty for noise.
     */
    public void setAttachmentOffset(double attachmentOffset) {
        if (!Double.isFinite(attachmentOffset)) attachmentOffset = 0.0D;
        attachmentOffset = Math.max(-1.0D, Math.min(1.0D, attachmentOffset));
        if (Math.abs(this.attachmentOffset - attachmentOffset) <= 1.0E-5D) return;
        this.attachmentOffset = attachmentOffset;
        this.setChanged();
    }

    public DynamicProtectionData.DynamicProtectionProfileSpec getProtectionProfile() {
        return DynamicProtectionData.getProtectionProfile(this.getProfileId());
    }

    /**
     * Switching profiles is allowed only while no section is alive. On compact blocks that count
     * comes from the compact parts.
     */
    public boolean canUseProfile(ResourceLocation requestedProfileId) {
        return this.profileId.equals(requestedProfileId) || this.countAliveSlots() == 0;
    }

    /**
     * Compact blocks return the canonical 4x2 unit mask. Regular platforms trim to the slot count;
     * with six slots, for example, the mask is ANDed with 0b111111.
     */
    public int occupiedMask() {
        if (this.compactGeometry() != null) return this.compactCanonicalMask();
        return this.occupiedMask & ((1 << this.getSlotCount()) - 1);
    }

    /**
     * Each live section costs the profile's slotCost units, so three sections at cost 2 give 6.
     */
    public int occupiedUnits() {
        return Integer.bitCount(this.occupiedMask()) * this.getProtectionProfile().rules().slotCost();
    }

    /**
     * Any non-null element puts a default-profile section in the slot; null is ignored.
     */
    public void setSlotElement(int idx, DynamicProtectionElement element) {
        if (element != null) {
            this.setSlotProfile(idx, DynamicProtectionData.DEFAULT_PROFILE_ID);
        }
    }

    /**
     * Fails for a null id, a profile change while sections remain, an unknown profile or an index
     * outside the layout's count. A successful profile change first wipes mask and paint, and the
     * filled slot starts unpainted. The block state is not touched here.
     */
    public boolean setSlotProfile(int idx, ResourceLocation requestedProfileId) {
        if (requestedProfileId == null || !this.canUseProfile(requestedProfileId)) {
            return false;
        }
        DynamicProtectionData.DynamicProtectionProfileSpec profile = DynamicProtectionData.getProtectionProfile(requestedProfileId);
        if (profile == null || idx < 0 || idx >= Math.min(MAX_SLOT_STORAGE, profile.slotLayout().count())) {
            return false;
        }
        if (!this.profileId.equals(requestedProfileId)) {
            this.occupiedMask = 0;
            this.packedPaint = 0L;
        }
        this.profileId = requestedProfileId;
        this.occupiedMask |= 1 << idx;
        this.packedPaint &= ~(31L << (idx * 5));
        this.setChanged();
        return true;
    }

    /**
     * Clears the slot's section and paint; fails for slots that are already empty or out of range.
     * The block state is not touched.
     */
    public boolean clearSlot(int idx) {
        if (!this.isSlotAlive(idx)) {
            return false;
        }
        this.occupiedMask &= ~(1 << idx);
        this.packedPaint &= ~(31L << (idx * 5));
        this.setChanged();
        return true;
    }

    /**
     * Server only. It checks the raw mask so hidden high bits still trigger a clear. All SLOTS
     * properties go false; setBlock with flag 2 reaches clients when the state changed, and
     * otherwise sendBlockUpdated still sends the cleared entity data.
     */
    public void consumeAll() {
        if (this.level == null || this.level.isClientSide || this.occupiedMask == 0) {
            return;
        }
        this.occupiedMask = 0;
        this.packedPaint = 0;
        BlockState before = this.getBlockState();
        BlockState state = before;
        for (BooleanProperty property : DynamicProtectionBlock.SLOTS) {
            state = state.setValue(property, false);
        }
        this.setChanged();
        if (state != before) {
            this.level.setBlock(this.worldPosition, state, 2);
        } else {
            this.level.sendBlockUpdated(this.worldPosition, before, state, 2);
        }
    }

    /**
     * Compact blocks describe the hovered part, and a -1 part shows no tooltip; regular platforms
     * use part 0. The tier comes from the resolved profile. Capacity is the slot count for regular
     * platforms and the allowed-slot count for compact parts. The hovered-section line appears
     * only when the slot lies within the layout and reads ready or empty from that part's mask.
     */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        int part = this.compactGeometry() == null ? 0
                : DynamicProtectionGoggleClient.hoveredPart(this);
        if (part < 0) {
            return false;
        }
        DynamicProtectionData.DynamicProtectionProfileSpec profile = this.impactProfile(part);
        EraRating.ResolvedDynamicProtectionProfile resolved = DynamicProtectionData.getResolvedProtectionProfile(profile.id());
        int hoveredSlot = this.hoveredSlot();
        int mask = this.impactMask(part);
        int capacity = this.compactGeometry() == null
                ? this.getSlotCount()
                : Integer.bitCount(this.compactAllowedSlots(part, profile));
        tooltip.add(Component.translatable("tooltip.arcon.dynamic_protection.title")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable(
                        "tooltip.arcon.dynamic_protection.level", resolved.tier().displayValue())
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.arcon.dynamic_protection.sections",
                Integer.bitCount(mask), capacity).withStyle(ChatFormatting.GRAY));
        if (hoveredSlot >= 0 && hoveredSlot < profile.slotLayout().count()) {
            tooltip.add(Component.translatable(
                            "tooltip.arcon.dynamic_protection.current_section", hoveredSlot + 1)
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(": "))
                    .append((mask & (1 << hoveredSlot)) != 0
                            ? Component.translatable("tooltip.arcon.dynamic_protection.section_ready")
                            .withStyle(ChatFormatting.GREEN)
                            : Component.translatable("tooltip.arcon.dynamic_protection.section_empty")
                            .withStyle(ChatFormatting.DARK_GRAY)));
        }
        return true;
    }

    @Override
    public ItemStack getIcon(boolean isPlayerSneaking) {
        return ItemStack.EMPTY;
    }

    /**
     * Returns -1 unless running on a client-side level in the client distribution, so the
     * client-only helper is never reached on a dedicated server.
     */
    private int hoveredSlot() {
        return this.level != null && this.level.isClientSide && FMLEnvironment.dist == Dist.CLIENT
                ? DynamicProtectionGoggleClient.hoveredSlot(this) : -1;
    }

    /**
     * Builds the same ready/empty component as the tooltip, but from regular slot state through
     * isSlotAlive.
     */
    private Component sectionStatus(int slot) {
        return this.isSlotAlive(slot)
                ? Component.translatable("tooltip.arcon.dynamic_protection.section_ready")
                .withStyle(ChatFormatting.GREEN)
                : Component.translatable("tooltip.arcon.dynamic_protection.section_empty")
                .withStyle(ChatFormatting.DARK_GRAY);
    }

    /**
     * era_version marks the data as present for loadAdditional. The mask is cut to its low eight
     * bits. The face written is the block's current FACING, which becomes savedAttachmentFace on
     * reload. Compact entries are written for every part index, absent parts included.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("era_version", 1);
        tag.putString("era_profile", this.profileId.toString());
        tag.putInt("era_mask", this.occupiedMask & 0xFF);
        tag.putLong("era_paint", this.packedPaint);
        tag.putDouble("dp_attachment_offset", this.attachmentOffset);
        tag.putString("dp_attachment_face", this.getBlockState()
                .getValue(DynamicProtectionBlock.FACING).getSerializedName());
        if (this.compactGeometry() != null) {
            tag.putInt("compact_present", this.compactPresentMask);
            for (int part = 0; part < this.compactGeometry().partCount(); part++) {
                tag.putString("compact_profile_" + part, this.compactProfiles[part].toString());
                tag.putInt("compact_mask_" + part, this.compactMasks[part]);
                tag.putLong("compact_paint_" + part, this.compactPaints[part]);
            }
        }
    }

    /**
     * Any marker key sets restoredPlacementData. EraSavedState.read supplies the regular profile,
     * mask and paint, and the offset is sanitized like the setter. For compact blocks the present
     * mask keeps only partCount bits (partCount 2 gives & 0b11). An unparseable profile becomes
     * the default, masks are limited to the profile's allowed slots, and absent parts are zeroed.
     * The revision bump invalidates the compact shape cache. The block state is not updated here.
     */
    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.restoredPlacementData = tag.contains("era_version")
                || tag.contains("compact_present")
                || tag.contains("dp_slot_elements")
                || tag.contains("kontakt_slot_elements");
        EraSavedState data = EraSavedState.read(tag);
        this.profileId = data.profile();
        this.occupiedMask = data.mask();
        this.packedPaint = data.paint();
        double offset = tag.getDouble("dp_attachment_offset");
        this.attachmentOffset = Double.isFinite(offset) ? Math.max(-1.0D, Math.min(1.0D, offset)) : 0.0D;
        this.savedAttachmentFace = Direction.byName(tag.getString("dp_attachment_face"));
        this.cachedPhysicalShape = null;
        if (this.compactGeometry() != null) {
            this.compactPresentMask = tag.getInt("compact_present")
                    & ((1 << this.compactGeometry().partCount()) - 1);
            for (int part = 0; part < this.compactGeometry().partCount(); part++) {
                ResourceLocation requested = ResourceLocation.tryParse(tag.getString("compact_profile_" + part));
                this.compactProfiles[part] = requested == null
                        ? DynamicProtectionData.DEFAULT_PROFILE_ID : requested;
                this.compactMasks[part] = tag.getInt("compact_mask_" + part)
                        & this.compactGeometry().allowedSlots(part, this.compactProfile(part));
                this.compactPaints[part] = tag.getLong("compact_paint_" + part);
                if (!this.hasCompactPart(part)) {
                    this.compactMasks[part] = 0;
                    this.compactPaints[part] = 0L;
                }
            }
            this.compactRevision++;
        }
    }

    /**
     * Holds exactly the fields saveAdditional writes, so clients load through the same
     * loadAdditional path.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        this.saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the update tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * A null tag is treated as empty, so loading still resets fields to defaults. On the client
     * the model data is refreshed and a render update is requested so the new sections show.
     */
    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt,
            HolderLookup.Provider registries) {
        CompoundTag tag = pkt.getTag();
        this.loadAdditional(tag == null ? new CompoundTag() : tag, registries);
        if (this.level != null && this.level.isClientSide) {
            this.requestModelDataUpdate();
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    /**
     * Same client refresh as onDataPacket, for the tag sent when the chunk first reaches the
     * client.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        this.loadAdditional(tag, registries);
        if (this.level != null && this.level.isClientSide) {
            this.requestModelDataUpdate();
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }
}
