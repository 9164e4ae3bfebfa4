// Stand-in for Create's AdvancementBehaviour (not the real class): remembers the player who placed
// the block entity (saved as "Owner").
package com.simibubi.create.foundation.advancement;

import java.util.UUID;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AdvancementBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<AdvancementBehaviour> TYPE = new BehaviourType<>("advancement");

    private UUID playerId;

    public AdvancementBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public void setPlayer(UUID id) {
        this.playerId = id;
        blockEntity.setChanged();
    }

    public UUID getPlayerId() {
        return playerId;
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(nbt, registries, clientPacket);
        if (playerId != null) nbt.putUUID("Owner", playerId);
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(nbt, registries, clientPacket);
        playerId = nbt.hasUUID("Owner") ? nbt.getUUID("Owner") : null;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public static void setPlacedBy(Level worldIn, BlockPos pos, LivingEntity placer) {
        AdvancementBehaviour behaviour = BlockEntityBehaviour.get(worldIn, pos, TYPE);
        if (behaviour == null) return;
        if (placer instanceof ServerPlayer) behaviour.setPlayer(placer.getUUID());
    }
}
