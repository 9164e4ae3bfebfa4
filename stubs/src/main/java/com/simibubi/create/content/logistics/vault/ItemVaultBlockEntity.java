// Stand-in for Create's ItemVaultBlockEntity (not the real class): one vault block with its own
// item inventory; multiblock vaults are described by controller, width, length and axis.
package com.simibubi.create.content.logistics.vault;

import java.util.List;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public class ItemVaultBlockEntity extends SmartBlockEntity {
    /**
     * Fixed at 20, while Create reads the slot count per vault block from its server config.
     */
    public static final int SLOTS_PER_BLOCK = 20;

    protected final ItemStackHandler inventory = new ItemStackHandler(SLOTS_PER_BLOCK) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    protected BlockPos controller;
    protected int radius = 1;
    protected int length = 1;
    protected Direction.Axis axis = Direction.Axis.Y;

    public ItemVaultBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Hands out only the controller block's own 20 slots. Create instead combines the
        // inventories of every block in a multiblock vault.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AllBlockEntityTypes.ITEM_VAULT.get(),
                (be, context) -> be.getControllerInventory());
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public boolean isController() {
        return controller == null || worldPosition.equals(controller);
    }

    public BlockPos getController() {
        return isController() ? worldPosition : controller;
    }

    public void setController(BlockPos controller) {
        this.controller = controller == null ? null : controller.immutable();
        // Only marks the entity changed, while Create's version also sends the change to clients
        // and refreshes the item capability.
        setChanged();
    }

    public ItemVaultBlockEntity getControllerBE() {
        if (isController() || level == null) return this;
        BlockEntity be = level.getBlockEntity(controller);
        return be instanceof ItemVaultBlockEntity vault ? vault : null;
    }

    /** The inventory of the whole vault, as offered through the item handler capability. */
    public IItemHandler getControllerInventory() {
        ItemVaultBlockEntity controllerBE = getControllerBE();
        return controllerBE == null ? null : controllerBE.inventory;
    }

    public ItemStackHandler getInventoryOfBlock() {
        return inventory;
    }

    public int getWidth() {
        return radius;
    }

    public void setWidth(int width) {
        this.radius = width;
    }

    public int getHeight() {
        return length;
    }

    public void setHeight(int height) {
        this.length = height;
    }

    public Direction.Axis getMainConnectionAxis() {
        return axis;
    }

    public void setMainConnectionAxis(Direction.Axis axis) {
        this.axis = axis;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        if (controller != null) tag.put("Controller", NbtUtils.writeBlockPos(controller));
        if (isController()) {
            tag.putInt("Size", radius);
            tag.putInt("Length", length);
        }
        tag.putString("Axis", axis.getName());
        super.write(tag, registries, clientPacket);
        if (!clientPacket) tag.put("Inventory", inventory.serializeNBT(registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        controller = tag.contains("Controller") ? NbtUtils.readBlockPos(tag, "Controller").orElse(null) : null;
        if (isController()) {
            radius = Math.max(1, tag.getInt("Size"));
            length = Math.max(1, tag.getInt("Length"));
        }
        Direction.Axis parsed = Direction.Axis.byName(tag.getString("Axis"));
        axis = parsed == null ? Direction.Axis.Y : parsed;
        if (!clientPacket && tag.contains("Inventory")) inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
    }
}
