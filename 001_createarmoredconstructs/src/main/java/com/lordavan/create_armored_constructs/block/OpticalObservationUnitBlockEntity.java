package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Block-entity backing for {@link OpticalObservationUnitBlock}.
 *
 * <p>Holds three pieces of state:
 * <ul>
 *   <li>{@link #linkedConsumers} - set of "consumer" BlockPos's this
 *       camera currently feeds (aiming modules). A single camera can
 *       drive any number of targeting endpoints.</li>
 *   <li>{@link #connectedGenerator} - the generator this unit draws
 *       power from.</li>
 *   <li>{@link #isPowered} - cached power-state.</li>
 * </ul>
 *
 * <p>Consumers are saved under {@code LinkedConsumers}; the legacy
 * single-pairing key {@code PairedAimingModule} is still read when the
 * new key is absent.
 */
public class OpticalObservationUnitBlockEntity extends BlockEntity
    implements IPowerableBlockEntity {

    /** Set of paired consumer block-entities this camera currently feeds. */
    private final Set<BlockPos> linkedConsumers = new LinkedHashSet<>();

    @Nullable
    private BlockPos connectedGenerator;
    private boolean isPowered = false;

    /** Legacy NBT key for the single-pairing path. */
    private static final String NBT_PAIRED_LEGACY = "PairedAimingModule";

    /** NBT key for the list of all linked consumer positions. */
    private static final String NBT_CONSUMERS = "LinkedConsumers";

    public OpticalObservationUnitBlockEntity(BlockPos pos, BlockState state) {
        super(CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT_BE.get(), pos, state);
    }

    // ---------- Paired-consumer registry ----------

    /**
     * Read-only view of positions this camera currently feeds,
     * in insertion order.
     */
    public Set<BlockPos> getLinkedConsumers() {
        return Collections.unmodifiableSet(linkedConsumers);
    }

    /**
     * Register a consumer endpoint with this camera. Repeated calls
     * with the same position are idempotent; {@code null} is ignored.
     */
    public void addLinkedConsumer(BlockPos pos) {
        if (pos == null) return;
        if (linkedConsumers.add(pos.immutable())) {
            sync();
        }
    }

    /** Remove a consumer endpoint. No-op when not currently linked. */
    public void removeLinkedConsumer(BlockPos pos) {
        if (pos == null) return;
        if (linkedConsumers.remove(pos)) {
            sync();
        }
    }

    /**
     * Single-pairing accessor. Returns the first consumer position in
     * {@link #linkedConsumers} holding an aiming module, or null when
     * none are present.
     */
    @Nullable
    public BlockPos getPairedAimingModule() {
        if (level == null) return null;
        for (BlockPos p : linkedConsumers) {
            net.minecraft.world.level.block.state.BlockState st = level.getBlockState(p);
            if (st.getBlock() instanceof AimingModuleBlock) return p;
        }
        return null;
    }

    /**
     * Single-pairing setter: set or clear the paired-aiming-module pointer.
     * Setting a non-null position adds it to {@link #linkedConsumers};
     * passing null removes every aiming-module-typed entry.
     */
    public void setPairedAimingModule(@Nullable BlockPos pos) {
        if (pos == null) {
            if (level == null) return;
            java.util.List<BlockPos> toRemove = new java.util.ArrayList<>();
            for (BlockPos p : linkedConsumers) {
                net.minecraft.world.level.block.state.BlockState st = level.getBlockState(p);
                if (st.getBlock() instanceof AimingModuleBlock) toRemove.add(p);
            }
            for (BlockPos p : toRemove) linkedConsumers.remove(p);
            if (!toRemove.isEmpty()) sync();
        } else {
            addLinkedConsumer(pos);
        }
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ---------- NBT ----------

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!linkedConsumers.isEmpty()) {
            long[] arr = new long[linkedConsumers.size()];
            int i = 0;
            for (BlockPos p : linkedConsumers) arr[i++] = p.asLong();
            tag.put(NBT_CONSUMERS, new LongArrayTag(arr));
        }
        if (connectedGenerator != null) {
            tag.putLong("ConnectedGenerator", connectedGenerator.asLong());
        }
        tag.putBoolean("IsPowered", isPowered);
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        linkedConsumers.clear();
        // Primary path - long-array of packed pos's
        if (tag.contains(NBT_CONSUMERS, Tag.TAG_LONG_ARRAY)) {
            for (long packed : tag.getLongArray(NBT_CONSUMERS)) {
                linkedConsumers.add(BlockPos.of(packed));
            }
        } else if (tag.contains(NBT_PAIRED_LEGACY, Tag.TAG_LONG)) {
            // Legacy single-pairing path - carry forward existing singles
            linkedConsumers.add(BlockPos.of(tag.getLong(NBT_PAIRED_LEGACY)));
        }
        if (tag.contains("ConnectedGenerator", Tag.TAG_LONG)) {
            connectedGenerator = BlockPos.of(tag.getLong("ConnectedGenerator"));
        } else {
            connectedGenerator = null;
        }
        isPowered = tag.getBoolean("IsPowered");
    }

    // ---------- Powerable ----------

    @Override @Nullable public BlockPos getConnectedGenerator() { return connectedGenerator; }
    @Override public void setConnectedGenerator(@Nullable BlockPos pos) {
        this.connectedGenerator = pos == null ? null : pos.immutable();
        sync();
    }
    @Override public boolean isPowered() { return isPowered; }
    @Override public void setPowered(boolean powered) {
        if (this.isPowered != powered) {
            this.isPowered = powered;
            sync();
        }
    }
    @Override public int getPowerConsumption() { return 64; }

    // ---------- Client sync ----------

    @Nullable
    @Override public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }
}
