/*
 * Lets a compact protection item either add one part to an existing compact platform or place a
 * new platform that starts with a single part, optionally carrying a copied part's profile, mask
 * and paint. copiedPart writes that copy into the stack's custom data. copyData reads it back,
 * falling back to per-part keys in block entity data, and restoreCopy applies it after
 * placeCompactPart succeeds. partAt turns the click position into platform-local UV and asks the
 * entity's CompactPlatformGeometry which part was hit.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.block;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.SlotLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public final class CompactDynamicProtectionBlockItem extends DynamicProtectionBlockItem {
    private static final String COPY_KEY = "arcon_compact_copy";

    public CompactDynamicProtectionBlockItem(CompactDynamicProtectionBlock block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * Builds a stack of the entity's block. An empty part yields a plain stack; otherwise the
     * source part, profile id, mask and packed paint go under COPY_KEY, which is the tag copyData
     * reads first.
     */
    static ItemStack copiedPart(DynamicProtectionBlockEntity blockEntity, int part) {
        ItemStack stack = new ItemStack(blockEntity.getBlockState().getBlock());
        if (!blockEntity.hasCompactPart(part)) {
            return stack;
        }
        CompoundTag data = new CompoundTag();
        data.putInt("source", part);
        data.putString("profile", blockEntity.compactProfileId(part).toString());
        data.putInt("mask", blockEntity.compactMask(part));
        data.putLong("paint", blockEntity.compactPackedPaint(part));
        CompoundTag custom = new CompoundTag();
        custom.put(COPY_KEY, data);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        return stack;
    }

    /**
     * Returns null when the stack carries no usable copy; restoreCopy then does nothing and the
     * part keeps whatever placeCompactPart gave it.
     */
    private static CopyData copyData(ItemStack stack, CompactPlatformGeometry geometry) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag data = custom != null && custom.copyTag().contains(COPY_KEY) ? custom.copyTag().getCompound(COPY_KEY) : null;
        if (data == null) {
            CustomData blockData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
            if (blockData == null) return null;
            CompoundTag old = blockData.copyTag();
            // This is the fallback to block entity data. compact_present is treated as a bitmask
            // trimmed to the geometry's parts: four parts give mask 0b1111, and present 0b0110
            // selects source part 1, the lowest set bit.
            int present = old.getInt("compact_present") & ((1 << geometry.partCount()) - 1);
            if (present == 0) return null;
            int source = Integer.numberOfTrailingZeros(present);
            // A missing or unparseable profile string falls back to the default profile id, both
            // here and in the COPY_KEY path.
            ResourceLocation profile = ResourceLocation.tryParse(old.getString("compact_profile_" + source));
            return new CopyData(
                    source,
                    profile == null ? DynamicProtectionData.DEFAULT_PROFILE_ID : profile,
                    old.getInt("compact_mask_" + source),
                    old.getLong("compact_paint_" + source)
            );
        }
        int source = data.getInt("source");
        // A source index outside this geometry's part range discards the whole copy rather than
        // clamping it.
        if (source < 0 || source >= geometry.partCount()) return null;
        ResourceLocation profile = ResourceLocation.tryParse(data.getString("profile"));
        return new CopyData(
                source,
                profile == null ? DynamicProtectionData.DEFAULT_PROFILE_ID : profile,
                data.getInt("mask"),
                data.getLong("paint")
        );
    }

    private static void restoreCopy(DynamicProtectionBlockEntity blockEntity, int part, CopyData copy) {
        if (copy != null) {
            blockEntity.restoreCompactCopy(part, copy.sourcePart(), copy.profile(), copy.mask(), copy.paint());
        }
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        BlockState clickedState = level.getBlockState(clickedPos);
        // Clicking the platform itself targets that block. Clicking anything else targets the
        // neighbour on the clicked face, which only counts if that neighbour is this block and its
        // FACING equals the clicked face.
        BlockPos targetPos = clickedState.getBlock() == getBlock()
                ? clickedPos
                : clickedPos.relative(context.getClickedFace());
        BlockState targetState = level.getBlockState(targetPos);

        if (targetState.getBlock() == getBlock()
                && level.getBlockEntity(targetPos) instanceof DynamicProtectionBlockEntity protection
                && (clickedState.getBlock() == getBlock()
                || context.getClickedFace() == targetState.getValue(DynamicProtectionBlock.FACING))) {
            int part = partAt(protection, targetState, targetPos, context);
            // Occupied or unresolved parts fall through to ordinary block placement via
            // super.useOn.
            if (part >= 0 && !protection.hasCompactPart(part)) {
                // Only the server mutates the entity, plays the sound and consumes the item. Both
                // sides report success once an empty part is targeted, even if placeCompactPart
                // refuses on the server.
                if (!level.isClientSide && protection.placeCompactPart(part)) {
                    restoreCopy(protection, part, copyData(context.getItemInHand(), protection.compactGeometry()));
                    SoundType sound = targetState.getSoundType(level, targetPos, context.getPlayer());
                    // Volume and pitch are derived from the block's sound type; for example,
                    // volume 1.0 and pitch 1.0 become 1.0 and 0.8.
                    level.playSound(null, targetPos, sound.getPlaceSound(), SoundSource.BLOCKS,
                            (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
                    level.gameEvent(GameEvent.BLOCK_PLACE, targetPos, GameEvent.Context.of(context.getPlayer(), targetState));
                    context.getItemInHand().consume(1, context.getPlayer());
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
        }
        return super.useOn(context);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // The copy is read before super.place, which consumes the held item.
        CopyData copy = copyData(context.getItemInHand(), ((CompactDynamicProtectionBlock) getBlock()).geometry());
        InteractionResult result = super.place(context);
        if (result.consumesAction()) {
            BlockPos pos = context.getClickedPos();
            BlockState state = context.getLevel().getBlockState(pos);
            if (state.getBlock() == getBlock()
                    && context.getLevel().getBlockEntity(pos) instanceof DynamicProtectionBlockEntity protection) {
                // A fresh platform is emptied and then given only the clicked part, so a newly
                // placed platform always holds a single part.
                protection.clearCompactParts();
                int part = partAt(protection, state, pos, context);
                if (part >= 0 && protection.placeCompactPart(part)) {
                    restoreCopy(protection, part, copy);
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 when the entity has no compact geometry. Otherwise facing, rotation and
     * attachment offset map the world click onto UV coordinates on the platform face.
     */
    private static int partAt(DynamicProtectionBlockEntity blockEntity, BlockState state, BlockPos pos,
            UseOnContext context) {
        CompactPlatformGeometry geometry = blockEntity.compactGeometry();
        if (geometry == null) return -1;
        float[] uv = SlotLayout.getLocalUV(context.getClickLocation(), pos,
                state.getValue(DynamicProtectionBlock.FACING),
                state.getValue(DynamicProtectionBlock.ROTATION),
                blockEntity.getAttachmentOffset());
        return geometry.partAt(uv[0], uv[1]);
    }

    /**
     * Holds the decoded copy. sourcePart is the part the data was taken from and is passed
     * together with the target part to restoreCompactCopy.
     */
    private record CopyData(int sourcePart, ResourceLocation profile, int mask, long paint) {
    }
}
