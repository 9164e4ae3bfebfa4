// Stand-in for Create's AxisPipeBlock (not the real class): a pipe along one axis.
package com.simibubi.create.content.fluids.pipes;

import com.simibubi.create.content.decoration.bracket.IWrenchableWithBracket;

import net.minecraft.core.Direction.Axis;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

public class AxisPipeBlock extends RotatedPillarBlock implements IWrenchableWithBracket {
    public AxisPipeBlock(Properties properties) {
        super(properties);
    }

    public Axis getAxis(BlockState state) {
        return state.getValue(AXIS);
    }
}
