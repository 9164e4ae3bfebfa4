/*
 * The thermal vision module block. Placed on any side of an aiming module and powered by a power
 * generator, it lets the aiming module's thermal button switch the view to thermal vision. The
 * block holds no state of its own; its block entity keeps the generator link and the power flag,
 * and breaking the block takes it off the generator's consumer list.
 */
package com.lordavan.create_armored_constructs.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Thermal vision module: a powered add-on for an adjacent {@link AimingModuleBlock}. Selected and
 * linked with the power generator item like the other functional blocks.
 */
public class ThermalVisionModuleBlock extends Block implements EntityBlock {

    public static final MapCodec<ThermalVisionModuleBlock> CODEC = simpleCodec(ThermalVisionModuleBlock::new);

    public ThermalVisionModuleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ThermalVisionModuleBlockEntity(pos, state);
    }

    /**
     * Takes the module off its generator before the block entity goes, so the generator stops
     * counting its consumption at once instead of at its next periodic update.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof ThermalVisionModuleBlockEntity module) {
            BlockPos generatorPos = module.getConnectedGenerator();
            if (generatorPos != null
                    && level.getBlockEntity(generatorPos) instanceof PowerGeneratorBlockEntity generator) {
                generator.removeConnectedBlock(pos);
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
