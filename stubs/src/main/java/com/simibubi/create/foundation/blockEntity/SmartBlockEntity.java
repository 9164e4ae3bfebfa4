// Stand-in for Create's SmartBlockEntity (not the real class): a block entity made of behaviours
// that are ticked, lazily ticked, saved and loaded with it.
package com.simibubi.create.foundation.blockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.simibubi.create.api.schematic.nbt.PartialSafeNBT;
import com.simibubi.create.api.schematic.requirement.SpecialBlockEntityItemRequirement;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends BlockEntity implements PartialSafeNBT, SpecialBlockEntityItemRequirement {
    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private boolean initialized = false;
    private boolean firstNbtRead = true;
    protected int lazyTickRate;
    protected int lazyTickCounter;
    private boolean chunkUnloaded;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        setLazyTickRate(10);
        List<BlockEntityBehaviour> list = new ArrayList<>();
        addBehaviours(list);
        list.forEach(b -> behaviours.put(b.getType(), b));
    }

    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    public void addBehavioursDeferred(List<BlockEntityBehaviour> behaviours) {
    }

    public void initialize() {
        if (firstNbtRead) {
            firstNbtRead = false;
            List<BlockEntityBehaviour> deferred = new ArrayList<>();
            addBehavioursDeferred(deferred);
            deferred.forEach(b -> behaviours.put(b.getType(), b));
        }
        forEachBehaviour(BlockEntityBehaviour::initialize);
        lazyTick();
    }

    public void tick() {
        if (!initialized && hasLevel()) {
            initialize();
            initialized = true;
        }
        if (lazyTickCounter-- <= 0) {
            lazyTickCounter = lazyTickRate;
            lazyTick();
        }
        forEachBehaviour(BlockEntityBehaviour::tick);
    }

    public void lazyTick() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.saveAdditional(tag, registries);
        forEachBehaviour(b -> b.write(tag, registries, clientPacket));
    }

    @Override
    public void writeSafe(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        forEachBehaviour(b -> {
            if (b.isSafeNBT()) b.writeSafe(tag, registries);
        });
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        if (firstNbtRead) {
            firstNbtRead = false;
            List<BlockEntityBehaviour> deferred = new ArrayList<>();
            addBehavioursDeferred(deferred);
            deferred.forEach(b -> behaviours.put(b.getType(), b));
        }
        super.loadAdditional(tag, registries);
        forEachBehaviour(b -> b.read(tag, registries, clientPacket));
    }

    @Override
    protected final void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, false);
    }

    @Override
    protected final void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        write(tag, registries, false);
    }

    public CompoundTag writeClient(CompoundTag tag, HolderLookup.Provider registries) {
        write(tag, registries, true);
        return tag;
    }

    public void readClient(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, true);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return writeClient(new CompoundTag(), registries);
    }

    /**
     * Nothing here overrides onDataPacket or handleUpdateTag, so the client loads the sent tag
     * through NeoForge's default handling, which reaches loadAdditional and so read with
     * clientPacket false. Create's synced base class sends these through readClient instead, so
     * its behaviours get clientPacket true.
     */
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void onChunkUnloaded() {
        chunkUnloaded = true;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (!chunkUnloaded) remove();
        invalidate();
    }

    /** Called when the block entity is unloaded or removed. */
    public void invalidate() {
        forEachBehaviour(BlockEntityBehaviour::unload);
    }

    /** Called when the block entity is removed (not unloaded). */
    public void remove() {
    }

    /** Called when the block is destroyed. */
    public void destroy() {
        forEachBehaviour(BlockEntityBehaviour::destroy);
    }

    public void notifyUpdate() {
        setChanged();
        sendData();
    }

    public void sendData() {
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2 | 4 | 16);
    }

    public void setLazyTickRate(int slowTickRate) {
        this.lazyTickRate = slowTickRate;
        this.lazyTickCounter = slowTickRate;
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) {
        return (T) behaviours.get(type);
    }

    public void attachBehaviourLate(BlockEntityBehaviour behaviour) {
        behaviours.put(behaviour.getType(), behaviour);
        behaviour.initialize();
    }

    public void removeBehaviour(BehaviourType<?> type) {
        BlockEntityBehaviour behaviour = behaviours.remove(type);
        if (behaviour != null) behaviour.unload();
    }

    public Collection<BlockEntityBehaviour> getAllBehaviours() {
        return behaviours.values();
    }

    public void forEachBehaviour(Consumer<BlockEntityBehaviour> action) {
        for (BlockEntityBehaviour behaviour : new ArrayList<>(behaviours.values()))
            action.accept(behaviour);
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state) {
        ItemRequirement requirement = ItemRequirement.NONE;
        for (BlockEntityBehaviour behaviour : behaviours.values())
            requirement = requirement.union(behaviour.getRequiredItems());
        return requirement;
    }

    public boolean isVirtual() {
        return false;
    }
}
