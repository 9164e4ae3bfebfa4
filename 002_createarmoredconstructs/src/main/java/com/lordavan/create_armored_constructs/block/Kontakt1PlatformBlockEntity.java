/*
 * Block entity of the Kontakt-1 platform. The block state says which of the 8 plate slots are
 * filled; this entity remembers the colour of the plate in each slot (a KontaktColor id, 0 = none)
 * so the right plate is dropped, given back by the wrench and drawn by the renderer. Colours are
 * saved under the Kontakt keys that the dynamic-protection platform reads as legacy data, and every
 * change is sent to clients.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Per-slot plate colours of a {@link Kontakt1PlatformBlock}, indexed like
 * {@link Kontakt1PlatformBlock#SLOTS}.
 */
public class Kontakt1PlatformBlockEntity extends BlockEntity {

    private static final int SLOT_COUNT = 8;

    /**
     * Per-slot element array: the plate's colour id, or -1 for an empty slot. The
     * dynamic-protection platform (EraSavedState) counts a slot as occupied when its value is 0 or
     * more, so empty slots must be negative rather than KontaktColor.NONE's 0.
     */
    private static final String NBT_ELEMENTS = "kontakt_slot_elements";
    /**
     * Per-slot destroyed flags, read alongside the elements. A detonated plate is removed from its
     * slot outright here, so every flag is written as 0; a non-zero flag read back empties the slot.
     */
    private static final String NBT_DESTROYED = "kontakt_slot_destroyed";

    private final int[] slotColorIds = new int[SLOT_COUNT];

    public Kontakt1PlatformBlockEntity(BlockPos pos, BlockState state) {
        super(CreateArmoredConstructs.KONTAKT_1_PLATFORM_BE.get(), pos, state);
    }

    /** Colour id of the plate in a slot; KontaktColor.NONE's id for an empty or unknown slot. */
    public int getSlotColorId(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return KontaktColor.NONE.id();
        return slotColorIds[slot];
    }

    /**
     * Sets a slot's colour id (unknown ids become NONE) and sends the change to clients, so the
     * renderer draws the new plate as soon as the slot's block state shows it.
     */
    public void setSlotColorId(int slot, int colorId) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        int id = KontaktColor.byId(colorId).id();
        if (slotColorIds[slot] == id) return;
        slotColorIds[slot] = id;
        setChanged();
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        int[] elements = new int[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            elements[i] = slotColorIds[i] == KontaktColor.NONE.id() ? -1 : slotColorIds[i];
        }
        tag.putIntArray(NBT_ELEMENTS, elements);
        tag.putByteArray(NBT_DESTROYED, new byte[SLOT_COUNT]);
    }

    /** Missing entries (a shorter or absent array) read as empty slots. */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        int[] elements = tag.getIntArray(NBT_ELEMENTS);
        byte[] destroyed = tag.getByteArray(NBT_DESTROYED);
        for (int i = 0; i < SLOT_COUNT; i++) {
            boolean present = i < elements.length && elements[i] >= 0
                    && (i >= destroyed.length || destroyed[i] == 0);
            slotColorIds[i] = present ? KontaktColor.byId(elements[i]).id() : KontaktColor.NONE.id();
        }
    }

    // ---------- Client sync (the renderer reads the colours) ----------

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }
}
