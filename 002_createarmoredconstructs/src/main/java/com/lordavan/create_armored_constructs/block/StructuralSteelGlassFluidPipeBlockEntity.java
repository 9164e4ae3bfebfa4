/*
 * Binds Create's straight pipe block entity to the mod's registered glass pipe block entity type,
 * used by the structural steel glass pipe.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.simibubi.create.content.fluids.pipes.StraightPipeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class StructuralSteelGlassFluidPipeBlockEntity extends StraightPipeBlockEntity {
    public StructuralSteelGlassFluidPipeBlockEntity(BlockPos pos, BlockState state) {
        // Requires the type to be registered before any instance is built.
        super(CreateArmoredConstructs.STRUCTURAL_STEEL_GLASS_FLUID_PIPE_BE.get(), pos, state);
    }
}
