/*
 * Painted hull armor that registers the same three thermal properties from ThermalHullArmorBlock,
 * all defaulting to 0. Its states can then be passed to ThermalHullArmorBlock.visual like those of
 * the plain thermal block.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.block.PaintedHullArmorBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class ThermalPaintedHullArmorBlock extends PaintedHullArmorBlock {
    public ThermalPaintedHullArmorBlock(BlockBehaviour.Properties properties, String colorKey, String baseName) {
        super(properties, colorKey, baseName);
        registerDefaultState(defaultBlockState()
            .setValue(ThermalHullArmorBlock.SCALE, 0)
            .setValue(ThermalHullArmorBlock.RUST, 0)
            .setValue(ThermalHullArmorBlock.PATTERN, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ThermalHullArmorBlock.SCALE, ThermalHullArmorBlock.RUST,
            ThermalHullArmorBlock.PATTERN);
    }
}
