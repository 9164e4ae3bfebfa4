// Stand-in for Offroad's WheelMountBlockEntity (not the real class): holds the mounted tire in a one-slot inventory.
package dev.ryanhcode.offroad.content.blocks.wheel_mount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Clearable;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class WheelMountBlockEntity extends BlockEntity implements Clearable {
    private final SimpleContainer inventory = new SimpleContainer(1);

    public WheelMountBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    public ItemStack getHeldItem() {
        return inventory.getItem(0);
    }

    @Override
    public void clearContent() {
        inventory.clearContent();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!getHeldItem().isEmpty()) tag.put("Tire", getHeldItem().saveOptional(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventory.setItem(0, ItemStack.parseOptional(registries, tag.getCompound("Tire")));
    }
}
