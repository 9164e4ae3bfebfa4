// Stand-in for Create's FluidTransportBehaviour (not the real class): a pipe's connections per
// side, saved with the block entity; cacheFlows/loadFlows carry them over a block swap.
package com.simibubi.create.content.fluids;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds per-side pipe connections but has no tick, so unlike Create's behaviour, which advances
 * flows and moves fluid each tick, no fluid travels through this stub.
 */
public abstract class FluidTransportBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<FluidTransportBehaviour> TYPE = new BehaviourType<>("fluid_transport");

    private static final Map<LevelAccessor, Map<BlockPos, Map<Direction, PipeConnection>>> interfaceTransfer = new WeakHashMap<>();

    public Map<Direction, PipeConnection> interfaces;

    public FluidTransportBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public abstract boolean canHaveFlowToward(BlockState state, Direction direction);

    @Override
    public void initialize() {
        super.initialize();
        createConnectionData();
    }

    public void createConnectionData() {
        if (interfaces != null) return;
        interfaces = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values())
            if (canHaveFlowToward(blockEntity.getBlockState(), side))
                interfaces.put(side, new PipeConnection(side));
    }

    public PipeConnection getConnection(Direction side) {
        createConnectionData();
        return interfaces.get(side);
    }

    public boolean hasAnyPressure() {
        if (interfaces == null) return false;
        for (PipeConnection c : interfaces.values())
            if (c.inboundPressure != 0 || c.outboundPressure != 0) return true;
        return false;
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(nbt, registries, clientPacket);
        if (interfaces == null) interfaces = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values()) {
            if (!nbt.contains(side.getName())) {
                interfaces.remove(side);
                continue;
            }
            interfaces.put(side, PipeConnection.fromNBT(nbt.getCompound(side.getName()), side, registries));
        }
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(nbt, registries, clientPacket);
        if (interfaces == null) return;
        interfaces.forEach((side, connection) -> {
            CompoundTag tag = new CompoundTag();
            connection.serializeNBT(tag, registries);
            nbt.put(side.getName(), tag);
        });
    }

    public AttachmentTypes getRenderedRimAttachment(BlockAndTintGetter world, BlockPos pos, BlockState state, Direction direction) {
        // Every side that can have flow gives CONNECTION here, whereas Create's version looks at
        // the neighbouring block and can give RIM, DRAIN or NONE.
        if (!canHaveFlowToward(state, direction)) return AttachmentTypes.NONE;
        return AttachmentTypes.CONNECTION;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    /** Remembers the connections of the pipe at pos, to be taken over by the next pipe placed there. */
    public static void cacheFlows(LevelAccessor world, BlockPos pos) {
        FluidTransportBehaviour pipe = BlockEntityBehaviour.get(world, pos, FluidTransportBehaviour.TYPE);
        if (pipe == null) return;
        synchronized (interfaceTransfer) {
            interfaceTransfer.computeIfAbsent(world, w -> new HashMap<>()).put(pos.immutable(), pipe.interfaces);
        }
    }

    /** Hands the connections remembered by cacheFlows to the pipe now at pos. */
    public static void loadFlows(LevelAccessor world, BlockPos pos) {
        FluidTransportBehaviour newPipe = BlockEntityBehaviour.get(world, pos, TYPE);
        Map<Direction, PipeConnection> cached;
        synchronized (interfaceTransfer) {
            Map<BlockPos, Map<Direction, PipeConnection>> map = interfaceTransfer.get(world);
            cached = map == null ? null : map.remove(pos);
        }
        if (newPipe != null && cached != null) newPipe.interfaces = cached;
    }

    public enum AttachmentTypes {
        NONE,
        CONNECTION(ComponentPartials.CONNECTION),
        DETAILED_CONNECTION(ComponentPartials.RIM_CONNECTOR),
        RIM(ComponentPartials.RIM_CONNECTOR, ComponentPartials.RIM),
        PARTIAL_RIM(ComponentPartials.RIM),
        DRAIN(ComponentPartials.RIM_CONNECTOR, ComponentPartials.DRAIN),
        PARTIAL_DRAIN(ComponentPartials.DRAIN);

        public final ComponentPartials[] partials;

        AttachmentTypes(ComponentPartials... partials) {
            this.partials = partials;
        }

        public AttachmentTypes withoutConnector() {
            if (this == AttachmentTypes.RIM) return AttachmentTypes.PARTIAL_RIM;
            if (this == AttachmentTypes.DRAIN) return AttachmentTypes.PARTIAL_DRAIN;
            return this;
        }

        public enum ComponentPartials {
            CONNECTION, RIM_CONNECTOR, RIM, DRAIN
        }
    }
}
