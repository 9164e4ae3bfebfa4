/*
 * The rangefinder block, the block of RangefinderBlockEntity. It faces the player who placed it
 * (the beam leaves through the back, opposite FACING) and tracks redstone power in POWERED, which
 * makes an unpaired rangefinder measure and lights its display. The feature is switched off
 * (CreateArmoredConstructs.ENABLE_RANGEFINDER is false), so this block is never registered.
 */
package com.lordavan.create_armored_constructs.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/** Rangefinder: horizontal FACING plus redstone POWERED; ticks its block entity on both sides. */
public class RangefinderBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<RangefinderBlock> CODEC = simpleCodec(RangefinderBlock::new);

    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public RangefinderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    /** Keeps POWERED equal to whether a neighbour sends redstone power. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        boolean powered = level.hasNeighborSignal(pos);
        if (powered != state.getValue(POWERED))
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RangefinderBlockEntity(pos, state);
    }

    /** The server measures; the client eases the display brightness and reading. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        boolean client = level.isClientSide;
        return (tickLevel, tickPos, tickState, be) -> {
            if (!(be instanceof RangefinderBlockEntity rangefinder)) return;
            if (client) rangefinder.clientTick(tickLevel, tickPos, tickState);
            else rangefinder.serverTick(tickLevel, tickPos, tickState);
        };
    }
}
