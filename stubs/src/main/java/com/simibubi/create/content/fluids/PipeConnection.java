// Stand-in for Create's PipeConnection (not the real class): the pressure and fluid flow at one
// side of a pipe.
package com.simibubi.create.content.fluids;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.fluids.FluidStack;

public class PipeConnection {
    public final Direction side;
    public float inboundPressure;
    public float outboundPressure;
    public Flow flow;

    public PipeConnection(Direction side) {
        this.side = side;
    }

    public boolean hasFlow() {
        return flow != null;
    }

    public FluidStack getProvidedFluid() {
        // This stub returns the fluid of any inbound flow, unlike Create, which also returns empty
        // until the inbound flow is complete.
        return flow == null || !flow.inbound ? FluidStack.EMPTY : flow.fluid;
    }

    public void serializeNBT(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putFloat("Inbound", inboundPressure);
        tag.putFloat("Outbound", outboundPressure);
        if (flow != null) {
            CompoundTag flowTag = new CompoundTag();
            flowTag.put("Fluid", flow.fluid.saveOptional(registries));
            flowTag.putBoolean("In", flow.inbound);
            flowTag.putFloat("Progress", flow.progress);
            flowTag.putBoolean("Complete", flow.complete);
            tag.put("Flow", flowTag);
        }
    }

    public static PipeConnection fromNBT(CompoundTag tag, Direction side, HolderLookup.Provider registries) {
        PipeConnection connection = new PipeConnection(side);
        connection.inboundPressure = tag.getFloat("Inbound");
        connection.outboundPressure = tag.getFloat("Outbound");
        if (tag.contains("Flow", Tag.TAG_COMPOUND)) {
            CompoundTag flowTag = tag.getCompound("Flow");
            connection.flow = new Flow(flowTag.getBoolean("In"),
                    FluidStack.parseOptional(registries, flowTag.getCompound("Fluid")));
            connection.flow.progress = flowTag.getFloat("Progress");
            connection.flow.complete = flowTag.getBoolean("Complete");
        }
        return connection;
    }

    public static class Flow {
        public boolean inbound;
        public boolean complete;
        public FluidStack fluid;
        public float progress;

        public Flow(boolean inbound, FluidStack fluid) {
            this.inbound = inbound;
            this.fluid = fluid;
        }
    }
}
