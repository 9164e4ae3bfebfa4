/*
 * Display-only block used to draw the BOPS projectile: ArconBopsProjectile renders it facing north
 * in flight and the 3D hull tooltip turns it along its trail. It has a 6-way FACING and nothing
 * else; it is registered without collision or loot and has no item.
 */
package com.lordavan.create_armored_constructs.cannon;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Render state of the BOPS projectile: a directional block with FACING. */
public class ArconBopsProjectileDisplayBlock extends DirectionalBlock {

    public static final MapCodec<ArconBopsProjectileDisplayBlock> CODEC =
        simpleCodec(ArconBopsProjectileDisplayBlock::new);

    public ArconBopsProjectileDisplayBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
