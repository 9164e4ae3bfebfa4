// Stand-in for Create's CopycatBlockEntity (not the real class): keeps the copied material state
// and the item consumed to apply it; both are saved and loaded.
package com.simibubi.create.content.decoration.copycat;

import java.util.List;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.contraption.transformable.TransformableBlockEntity;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class CopycatBlockEntity extends SmartBlockEntity implements TransformableBlockEntity {
    private BlockState material;
    private ItemStack consumedItem;

    public CopycatBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        material = AllBlocks.COPYCAT_BASE.getDefaultState();
        consumedItem = ItemStack.EMPTY;
    }

    public BlockState getMaterial() {
        return material;
    }

    public boolean hasCustomMaterial() {
        return !AllBlocks.COPYCAT_BASE.has(getMaterial());
    }

    /** Sets the material; a neighbouring copycat of the same kind with the same block lends its exact state. */
    public void setMaterial(BlockState blockState) {
        BlockState wrapperState = getBlockState();
        if (!material.is(blockState.getBlock()) && level != null) {
            for (Direction side : Direction.values()) {
                BlockPos neighbour = worldPosition.relative(side);
                BlockState neighbourState = level.getBlockState(neighbour);
                if (neighbourState != wrapperState) continue;
                if (!(level.getBlockEntity(neighbour) instanceof CopycatBlockEntity cbe)) continue;
                BlockState otherMaterial = cbe.getMaterial();
                if (!otherMaterial.is(blockState.getBlock())) continue;
                blockState = otherMaterial;
                break;
            }
        }
        material = blockState;
        if (level != null && !level.isClientSide()) {
            notifyUpdate();
            return;
        }
        redraw();
    }

    /**
     * Always false in this stub, unlike Create's version, which cycles an orientation property of
     * the material (such as its facing or axis) and returns true when it does.
     */
    public boolean cycleMaterial() {
        return false;
    }

    public ItemStack getConsumedItem() {
        return consumedItem;
    }

    public void setConsumedItem(ItemStack stack) {
        consumedItem = stack.copyWithCount(1);
        setChanged();
    }

    private void redraw() {
        requestModelDataUpdate();
        if (level != null) level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 16);
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state) {
        if (consumedItem.isEmpty()) return ItemRequirement.NONE;
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, consumedItem);
    }

    @Override
    public void transform(BlockEntity be, StructureTransform transform) {
        material = transform.apply(material);
        notifyUpdate();
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        consumedItem = ItemStack.parseOptional(registries, tag.getCompound("Item"));
        BlockState prevMaterial = material;
        if (!tag.contains("Material")) {
            consumedItem = ItemStack.EMPTY;
            return;
        }
        material = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("Material"));
        if (clientPacket && prevMaterial != material) redraw();
    }

    @Override
    public void writeSafe(CompoundTag tag, HolderLookup.Provider registries) {
        super.writeSafe(tag, registries);
        tag.put("Item", consumedItem.saveOptional(registries));
        tag.put("Material", NbtUtils.writeBlockState(material));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Item", consumedItem.saveOptional(registries));
        tag.put("Material", NbtUtils.writeBlockState(material));
    }

    @Override
    public ModelData getModelData() {
        return ModelData.builder().with(CopycatModel.MATERIAL_PROPERTY, material).build();
    }
}
