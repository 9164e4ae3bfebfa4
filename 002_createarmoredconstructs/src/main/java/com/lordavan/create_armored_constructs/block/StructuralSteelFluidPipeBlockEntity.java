/*
 * Binds Create's fluid pipe block entity to the mod's registered structural steel pipe block
 * entity type.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class StructuralSteelFluidPipeBlockEntity extends FluidPipeBlockEntity {
    public StructuralSteelFluidPipeBlockEntity(BlockPos pos, BlockState state) {
        // The type is fetched from the registry at construction, so the registration must already
        // be done.
        super(CreateArmoredConstructs.STRUCTURAL_STEEL_FLUID_PIPE_BE.get(), pos, state);
    }
}
