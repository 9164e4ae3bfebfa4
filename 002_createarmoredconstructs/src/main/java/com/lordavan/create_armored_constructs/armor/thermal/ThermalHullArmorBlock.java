/*
 * Hull armor with three extra block-state properties that render its thermal record: scale and
 * rust stages from 0 to 8, and a pattern of 0 or 1. visual copies a record onto a state, and the
 * block reports zero flammability and fire spread.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.block.HullArmorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Hull armor whose block state shows its thermal scale and rust stages and damage pattern.
 */
public class ThermalHullArmorBlock extends HullArmorBlock {
    /**
     * Declared here and reused by ThermalPaintedHullArmorBlock, so visual applies to both block
     * types.
     */
    public static final IntegerProperty SCALE = IntegerProperty.create("scale_stage", 0, 8);
    public static final IntegerProperty RUST = IntegerProperty.create("rust_stage", 0, 8);
    public static final IntegerProperty PATTERN = IntegerProperty.create("thermal_pattern", 0, 1);

    public ThermalHullArmorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
            .setValue(SCALE, 0).setValue(RUST, 0).setValue(PATTERN, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(SCALE, RUST, PATTERN);
    }

    /**
     * setValue throws for a value outside a property's range or for a state without these
     * properties, so only states of blocks that register all three may be passed.
     */
    public static BlockState visual(BlockState state, ArmorThermalRecord record) {
        return state
            .setValue(SCALE, ArmorThermalRecord.stage(record.scale))
            .setValue(RUST, ArmorThermalRecord.stage(record.rust))
            .setValue(PATTERN, record.pattern);
    }

    /**
     * Zero for every state, position and face.
     */
    @Override public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return 0; }
    @Override public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return 0; }
}
