// Stand-in for Create's KineticBlockEntity (not the real class): keeps speed, source and network
// membership; stress impact and capacity come from calculateStressApplied /
// calculateAddedStressCapacity and are summed by the KineticNetwork.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    public Long network;
    public BlockPos source;
    public boolean networkDirty;
    public boolean updateSpeed;
    public int preventSpeedUpdate;

    protected float speed;
    protected float capacity;
    protected float stress;
    protected boolean overStressed;
    protected boolean wasMoved;
    protected int networkSize;
    protected float lastStressApplied;
    protected float lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
        super(typeIn, pos, state);
        updateSpeed = true;
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        if (hasNetwork() && level != null && !level.isClientSide) {
            KineticNetwork network = getOrCreateNetwork();
            if (!network.initialized) network.initFromTE(capacity, stress, networkSize);
            networkDirty = false;
        }
        super.initialize();
    }

    @Override
    public void tick() {
        // Create's tick also validates the source and attaches kinetics while updateSpeed is set.
        // Here a tick only flushes a dirty network, so updateSpeed and preventSpeedUpdate are
        // never read in this stub.
        super.tick();
        if (level == null || level.isClientSide) return;
        if (networkDirty && hasNetwork()) {
            getOrCreateNetwork().updateNetwork();
            networkDirty = false;
        }
    }

    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        networkDirty = false;
        this.capacity = maxStress;
        this.stress = currentStress;
        this.networkSize = networkSize;
        boolean overStressed = maxStress < currentStress;
        setChanged();
        if (overStressed != this.overStressed) {
            this.overStressed = overStressed;
            sendData();
        }
    }

    protected Block getStressConfigKey() {
        return getBlockState().getBlock();
    }

    public float calculateStressApplied() {
        float impact = (float) BlockStressValues.getImpact(getStressConfigKey());
        this.lastStressApplied = impact;
        return impact;
    }

    public float calculateAddedStressCapacity() {
        float capacity = (float) BlockStressValues.getCapacity(getStressConfigKey());
        this.lastCapacityProvided = capacity;
        return capacity;
    }

    public void onSpeedChanged(float previousSpeed) {
        // Only marks the entity changed, while Create's version also raises its flicker tally when
        // the speed starts, stops or reverses.
        setChanged();
    }

    @Override
    public void remove() {
        if (level != null && !level.isClientSide) {
            if (hasNetwork()) getOrCreateNetwork().remove(this);
            detachKinetics();
        }
        super.remove();
    }

    @Override
    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        compound.putFloat("Speed", speed);
        if (hasSource()) compound.put("Source", NbtUtils.writeBlockPos(source));
        if (hasNetwork()) {
            CompoundTag networkTag = new CompoundTag();
            networkTag.putLong("Id", this.network);
            networkTag.putFloat("Stress", stress);
            networkTag.putFloat("MaxStress", capacity);
            networkTag.putInt("Size", networkSize);
            if (lastStressApplied != 0) networkTag.putFloat("AddedStress", lastStressApplied);
            if (lastCapacityProvided != 0) networkTag.putFloat("AddedCapacity", lastCapacityProvided);
            compound.put("Network", networkTag);
        }
        super.write(compound, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        boolean overStressedBefore = overStressed;
        clearKineticInformation();
        if (wasMoved) {
            super.read(compound, registries, clientPacket);
            return;
        }
        speed = compound.getFloat("Speed");
        if (compound.contains("Source")) source = NbtUtils.readBlockPos(compound, "Source").orElse(null);
        if (compound.contains("Network")) {
            CompoundTag networkTag = compound.getCompound("Network");
            network = networkTag.getLong("Id");
            stress = networkTag.getFloat("Stress");
            capacity = networkTag.getFloat("MaxStress");
            networkSize = networkTag.getInt("Size");
            lastStressApplied = networkTag.getFloat("AddedStress");
            lastCapacityProvided = networkTag.getFloat("AddedCapacity");
            overStressed = capacity < stress;
        }
        super.read(compound, registries, clientPacket);
        if (clientPacket && overStressedBefore != overStressed && speed != 0) setChanged();
    }

    public void clearKineticInformation() {
        speed = 0;
        source = null;
        network = null;
        overStressed = false;
        stress = 0;
        capacity = 0;
        lastStressApplied = 0;
        lastCapacityProvided = 0;
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    public boolean isSource() {
        return false;
    }

    public float getSpeed() {
        if (overStressed) return 0;
        return getTheoreticalSpeed();
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    /** Sets the speed and, when it changed, calls onSpeedChanged with the previous speed. */
    public void setSpeed(float speed) {
        float previous = this.speed;
        this.speed = speed;
        if (previous != speed) onSpeedChanged(previous);
    }

    public boolean hasSource() {
        return source != null;
    }

    public void setSource(BlockPos source) {
        this.source = source;
        if (level == null || level.isClientSide) return;
        BlockEntity blockEntity = level.getBlockEntity(source);
        if (!(blockEntity instanceof KineticBlockEntity sourceBE)) {
            removeSource();
            return;
        }
        setNetwork(sourceBE.network);
    }

    public void removeSource() {
        float prevSpeed = getSpeed();
        speed = 0;
        source = null;
        setNetwork(null);
        onSpeedChanged(prevSpeed);
    }

    public void setNetwork(Long networkIn) {
        if (network != null && network.equals(networkIn)) return;
        if (network != null) getOrCreateNetwork().remove(this);
        network = networkIn;
        setChanged();
        if (networkIn == null) return;
        getOrCreateNetwork().add(this);
    }

    public KineticNetwork getOrCreateNetwork() {
        if (network == null) return null;
        return KineticNetwork.getOrCreate(level, network);
    }

    public boolean hasNetwork() {
        return network != null;
    }

    public void attachKinetics() {
    }

    public void detachKinetics() {
    }

    public boolean isSpeedRequirementFulfilled() {
        // Always true here, while Create compares the absolute speed with the block's minimum
        // required speed level.
        return true;
    }

    public boolean isOverStressed() {
        return overStressed;
    }

    public float getStressCapacity() {
        return capacity;
    }

    public float getNetworkStress() {
        return stress;
    }

    public static void switchToBlockState(Level world, BlockPos pos, BlockState state) {
        if (world.isClientSide) return;
        BlockEntity blockEntity = world.getBlockEntity(pos);
        BlockState currentState = world.getBlockState(pos);
        if (currentState == state) return;
        // Only a change of block detaches here, so another state of the same block keeps its
        // network and source. Create detaches whenever the two states are not kinetically
        // equivalent.
        if (blockEntity instanceof KineticBlockEntity kbe && state.getBlock() != currentState.getBlock()) {
            if (kbe.hasNetwork()) kbe.getOrCreateNetwork().remove(kbe);
            kbe.detachKinetics();
            kbe.removeSource();
        }
        world.setBlock(pos, state, 3);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float stressAtBase = calculateStressApplied();
        // Adds a single untranslated line, while Create builds translated goggle text with a
        // header.
        if (stressAtBase == 0) return false;
        tooltip.add(Component.literal("Stress impact: " + Math.abs(stressAtBase * getTheoreticalSpeed()) + "su"));
        return true;
    }
}
