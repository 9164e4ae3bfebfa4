// Stand-in for Create's BasinBlockEntity (not the real class): a basin with an input and an
// output item inventory.
package com.simibubi.create.content.processing.basin;

import java.util.List;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Holds items only. Create's basin also has input and output fluid tanks, which this stub neither
 * keeps nor saves.
 */
public class BasinBlockEntity extends SmartBlockEntity {
    protected final ItemStackHandler inputInventory = new ItemStackHandler(9);
    protected final ItemStackHandler outputInventory = new ItemStackHandler(9);

    public BasinBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public ItemStackHandler getInputInventory() {
        return inputInventory;
    }

    public ItemStackHandler getOutputInventory() {
        return outputInventory;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("InputItems", inputInventory.serializeNBT(registries));
        tag.put("OutputItems", outputInventory.serializeNBT(registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        inputInventory.deserializeNBT(registries, tag.getCompound("InputItems"));
        outputInventory.deserializeNBT(registries, tag.getCompound("OutputItems"));
    }
}
