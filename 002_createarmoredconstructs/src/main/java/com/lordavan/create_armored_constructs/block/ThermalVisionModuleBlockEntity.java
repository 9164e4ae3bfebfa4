/*
 * Block entity of the thermal vision module. It is a generator consumer like the aiming module and
 * the optical observation unit: it remembers the generator it is linked to and whether that
 * generator currently powers it, saves both, and sends them to clients, where an adjacent aiming
 * module reads isPowered to decide whether thermal vision may be switched on.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Power state of a thermal vision module. The generator sets it through
 * {@link IPowerableBlockEntity}; {@link AimingModuleBlockEntity#hasAdjacentThermalModule()} reads it.
 */
public class ThermalVisionModuleBlockEntity extends BlockEntity implements IPowerableBlockEntity {

    /**
     * Stress units drawn while powered. Like the aiming module (128) and the optical unit (64) the
     * figure is fixed here; it equals the default of the common config's power.thermalConsumption.
     */
    private static final int POWER_CONSUMPTION = 256;

    @Nullable
    private BlockPos connectedGenerator;
    private boolean isPowered = false;

    public ThermalVisionModuleBlockEntity(BlockPos pos, BlockState state) {
        super(CreateArmoredConstructs.THERMAL_VISION_MODULE_BE.get(), pos, state);
    }

    // ---------- Powerable ----------

    @Override
    @Nullable
    public BlockPos getConnectedGenerator() {
        return connectedGenerator;
    }

    @Override
    public void setConnectedGenerator(@Nullable BlockPos pos) {
        this.connectedGenerator = pos == null ? null : pos.immutable();
        sync();
    }

    @Override
    public boolean isPowered() {
        return isPowered;
    }

    @Override
    public void setPowered(boolean powered) {
        if (this.isPowered != powered) {
            this.isPowered = powered;
            sync();
        }
    }

    @Override
    public int getPowerConsumption() {
        return POWER_CONSUMPTION;
    }

    /** Saves the change and, on the server, sends it to clients watching the block. */
    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // ---------- NBT (same keys as the other consumers) ----------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (connectedGenerator != null) tag.putLong("ConnectedGenerator", connectedGenerator.asLong());
        tag.putBoolean("IsPowered", isPowered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        connectedGenerator = tag.contains("ConnectedGenerator", Tag.TAG_LONG)
                ? BlockPos.of(tag.getLong("ConnectedGenerator"))
                : null;
        isPowered = tag.getBoolean("IsPowered");
    }

    // ---------- Client sync ----------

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
