/*
 * Item for the dynamic protection block: it always shows the block's name and drops legacy paint
 * data when a stack is loaded. initializePlacedBlock sets up a freshly placed block's entity from
 * the stack on the server. Compact platforms only resync their compact state and attachment
 * offset. Full blocks take either saved block entity data or a prefilled request, then copy each
 * slot's alive state into the block state properties.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.block;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionElement;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionLegacyData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockItem subclass for the Dynamic Protection block.
 * <p>
 * Overrides {@link #getName} to always return the block's name, ignoring any
 * custom name set on the ItemStack.
 */
public class DynamicProtectionBlockItem extends BlockItem {

    public DynamicProtectionBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Always show the block's name, ignore any custom name on the ItemStack.
        return this.getBlock().getName();
    }

    @Override
    public void verifyComponentsAfterLoad(ItemStack stack) {
        super.verifyComponentsAfterLoad(stack);
        // Strip legacy paint data stored on the item.
        DynamicProtectionLegacyData.removePaint(stack);
    }

    /**
     * Shared initialization for a newly placed DynamicProtectionBlock.
     * Handles the two ways ERA data can be stored on the item:
     *   - BLOCK_ENTITY_DATA component, loaded into the block entity
     *   - CUSTOM_DATA tag "arcon_prefilled_era", which fills every slot of the requested profile
     * Compact platforms only sync their compact state.
     *
     * @param pos   position of the newly placed block
     * @param level level the block was placed in; nothing happens on the client
     * @param stack ItemStack that was placed
     */
    public static void initializePlacedBlock(BlockPos pos, Level level, ItemStack stack) {
        if (level.isClientSide) return;
        if (!(level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity be)) return;

        // Path 1: BLOCK_ENTITY_DATA component
        CustomData beData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // Compact platforms return before BLOCK_ENTITY_DATA is loaded, so only syncCompactState
        // and the attachment offset apply to them.
        if (be.compactGeometry() != null) {
            be.syncCompactState();
            DynamicProtectionBlock.refreshAttachmentOffset(level, pos, level.getBlockState(pos));
            return;
        }
        if (beData != null && !beData.isEmpty()) {
            be.loadAdditional(beData.copyTag(), level.registryAccess());
        }

        // Path 2: CUSTOM_DATA tag "arcon_prefilled_era"
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // The prefill tag only applies when there is no block entity data, so saved contents
        // always take precedence.
        if ((beData == null || beData.isEmpty()) && customData != null
                && customData.copyTag().getBoolean("arcon_prefilled_era")) {
            CompoundTag tag = customData.copyTag();
            ResourceLocation requestedProfile = ResourceLocation.tryParse(tag.getString("arcon_prefilled_era_profile"));
            // A missing or unparseable requested profile selects the default. Otherwise the id
            // comes from the profile lookup rather than the raw string.
            ResourceLocation profileId = requestedProfile == null
                    ? DynamicProtectionData.DEFAULT_PROFILE_ID
                    : DynamicProtectionData.getProtectionProfile(requestedProfile).id();
            // Caps the fill at the number of slot properties so the loop never indexes past SLOTS;
            // a layout of six slots with four properties fills four.
            int slots = Math.min(DynamicProtectionBlock.SLOTS.length,
                    DynamicProtectionData.getProtectionProfile(profileId).slotLayout().count());
            for (int i = 0; i < slots; i++) {
                // The default profile puts a SNOW element in each slot, while any other profile is
                // assigned per slot by id.
                if (profileId.equals(DynamicProtectionData.DEFAULT_PROFILE_ID)) {
                    be.setSlotElement(i, DynamicProtectionElement.SNOW);
                } else {
                    be.setSlotProfile(i, profileId);
                }
            }
        }
        // Sync the slot block state properties with the block entity's live slots.
        BlockState placedState = level.getBlockState(pos);
        BlockState state = placedState;
        // Every slot property is rewritten from isSlotAlive, which covers both data paths and
        // leaves empty slots false.
        for (int i = 0; i < DynamicProtectionBlock.SLOTS.length; i++) {
            state = state.setValue(DynamicProtectionBlock.SLOTS[i], be.isSlotAlive(i));
        }
        // BlockState instances are shared per value combination, so the reference check detects
        // any change. Flag 3 notifies neighbours and sends the update to clients.
        if (state != placedState) {
            level.setBlock(pos, state, 3);
        }
        be.setChanged();
        // Uses the state re-read after setBlock, so the offset reflects the updated properties.
        DynamicProtectionBlock.refreshAttachmentOffset(level, pos, level.getBlockState(pos));
    }
}
