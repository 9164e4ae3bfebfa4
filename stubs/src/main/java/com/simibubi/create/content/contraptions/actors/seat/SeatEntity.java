// Stand-in for Create's SeatEntity (not the real class): the invisible entity a seated entity
// rides; it goes away when its seat block is gone or nobody sits on it.
package com.simibubi.create.content.contraptions.actors.seat;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SeatEntity extends Entity {
    public SeatEntity(EntityType<?> type, Level world) {
        super(type, world);
        noPhysics = true;
    }

    public SeatEntity(Level world) {
        this(AllEntityTypes.SEAT.get(), world);
    }

    public SeatEntity(Level world, BlockPos pos) {
        this(world);
    }

    @Override
    public void tick() {
        if (level() == null || level().isClientSide) return;
        boolean blockPresent = level().getBlockState(blockPosition()).getBlock() instanceof SeatBlock;
        if (!getPassengers().isEmpty() && blockPresent) return;
        discard();
    }
}
