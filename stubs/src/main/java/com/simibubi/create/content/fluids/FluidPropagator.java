// Stand-in for Create's FluidPropagator (not the real class): only the pipe-axis helper.
package com.simibubi.create.content.fluids;

import com.simibubi.create.content.fluids.pipes.AxisPipeBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;

import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.level.block.state.BlockState;

public class FluidPropagator {
    /** The axis of a straight pipe (two opposite open sides, or an axis pipe), else null. */
    public static Axis getStraightPipeAxis(BlockState state) {
        if (state.getBlock() instanceof AxisPipeBlock) return state.getValue(AxisPipeBlock.AXIS);
        if (!FluidPipeBlock.isPipe(state)) return null;
        Axis axisFound = null;
        int connections = 0;
        for (Axis axis : Axis.values()) {
            Direction d1 = Direction.get(Direction.AxisDirection.NEGATIVE, axis);
            Direction d2 = Direction.get(Direction.AxisDirection.POSITIVE, axis);
            boolean openAt1 = FluidPipeBlock.isOpenAt(state, d1);
            boolean openAt2 = FluidPipeBlock.isOpenAt(state, d2);
            if (openAt1) connections++;
            if (openAt2) connections++;
            if (openAt1 && openAt2) {
                if (axisFound != null) return null;
                axisFound = axis;
            }
        }
        return connections == 2 ? axisFound : null;
    }
}
