// Stand-in for Minecraft's PistonBaseBlock (not the real class): extends/retracts through block events and moves blocks at once.
package net.minecraft.world.level.block.piston;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.PushReaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PistonBaseBlock extends DirectionalBlock {
    public static final BooleanProperty EXTENDED = BlockStateProperties.EXTENDED;
    public static final int TRIGGER_EXTEND = 0;
    public static final int TRIGGER_CONTRACT = 1;
    private final boolean isSticky;

    public PistonBaseBlock(boolean isSticky, Properties properties) {
        super(properties);
        this.isSticky = isSticky;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(EXTENDED, false));
    }

    @Override
    protected MapCodec<PistonBaseBlock> codec() { return null; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, EXTENDED); }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite()).setValue(EXTENDED, false);
    }

    public boolean isSticky() { return isSticky; }

    public static boolean isPushable(BlockState state, Level level, BlockPos pos, Direction movement, boolean allowDestroy, Direction pistonFacing) {
        if (pos.getY() < level.getMinBuildHeight() || pos.getY() > level.getMaxBuildHeight() - 1) return false;
        if (state.isAir()) return true;
        if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN) || state.is(Blocks.BEDROCK)) return false;
        if (state.getBlock() instanceof PistonBaseBlock && state.getValue(EXTENDED)) return false;
        if (state.getDestroySpeed(level, pos) == -1.0F) return false;
        switch (state.getPistonPushReaction()) {
            case BLOCK:
                return false;
            case DESTROY:
                return allowDestroy;
            case PUSH_ONLY:
                if (movement != pistonFacing) return false;
                break;
            default:
                break;
        }
        return !state.hasBlockEntity();
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        Direction direction = state.getValue(FACING);
        if (id == TRIGGER_EXTEND) {
            if (!moveBlocks(level, pos, direction, true)) return false;
            level.setBlock(pos, state.setValue(EXTENDED, true), Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
            return true;
        }
        if (id == TRIGGER_CONTRACT) {
            BlockPos head = pos.relative(direction);
            if (level.getBlockState(head).is(Blocks.PISTON_HEAD)) level.removeBlock(head, false);
            if (isSticky) moveBlocks(level, pos, direction, false);
            level.setBlock(pos, state.setValue(EXTENDED, false), Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
            return true;
        }
        return false;
    }

    /** Moves the resolved blocks one step at once (no moving-piston animation). */
    private boolean moveBlocks(Level level, BlockPos pos, Direction facing, boolean extending) {
        BlockPos headPos = pos.relative(facing);
        if (!extending && level.getBlockState(headPos).is(Blocks.PISTON_HEAD)) {
            level.setBlock(headPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_IMMEDIATE);
        }
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing, extending);
        if (!resolver.resolve()) return false;
        Direction push = extending ? facing : facing.getOpposite();
        for (BlockPos destroyed : resolver.getToDestroy()) level.destroyBlock(destroyed, true);
        Map<BlockPos, BlockState> moved = new LinkedHashMap<>();
        List<BlockPos> toPush = new ArrayList<>(resolver.getToPush());
        for (BlockPos from : toPush) moved.put(from.relative(push), level.getBlockState(from));
        for (int i = toPush.size() - 1; i >= 0; i--) {
            level.setBlock(toPush.get(i), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_MOVE_BY_PISTON);
        }
        for (Map.Entry<BlockPos, BlockState> e : moved.entrySet()) {
            level.setBlock(e.getKey(), e.getValue(), Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
        }
        return true;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return state.getValue(EXTENDED) ? PushReaction.BLOCK : PushReaction.NORMAL;
    }
}
