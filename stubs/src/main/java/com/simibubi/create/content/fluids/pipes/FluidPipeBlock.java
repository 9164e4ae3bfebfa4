// Stand-in for Create's FluidPipeBlock (not the real class): a six-way pipe whose sides connect to
// neighbouring pipes and fluid transport block entities; wrenching a straight pipe turns it into
// a glass pipe keeping its flows.
package com.simibubi.create.content.fluids.pipes;

import java.util.EnumMap;
import java.util.Map;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.bracket.IWrenchableWithBracket;
import com.simibubi.create.content.fluids.FluidPropagator;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FluidPipeBlock extends Block implements IWrenchableWithBracket, IBE<FluidPipeBlockEntity> {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = new EnumMap<>(Map.of(
            Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH,
            Direction.WEST, WEST, Direction.UP, UP, Direction.DOWN, DOWN));

    public FluidPipeBlock(Properties properties) {
        super(properties);
        BlockState state = defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, false);
        for (BooleanProperty p : PROPERTY_BY_DIRECTION.values()) state = state.setValue(p, false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN, BlockStateProperties.WATERLOGGED);
        super.createBlockStateDefinition(builder);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        if (tryRemoveBracket(context)) return InteractionResult.SUCCESS;
        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction clickedFace = context.getClickedFace();

        Axis axis = getAxis(world, pos, state);
        if (axis == null) {
            Vec3 clickLocation = context.getClickLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
            double closest = Float.MAX_VALUE;
            Direction argClosest = Direction.UP;
            for (Direction direction : Direction.values()) {
                if (clickedFace.getAxis() == direction.getAxis()) continue;
                Vec3 centerOf = Vec3.atCenterOf(direction.getNormal());
                double distance = centerOf.distanceToSqr(clickLocation);
                if (distance < closest) {
                    closest = distance;
                    argClosest = direction;
                }
            }
            axis = argClosest.getAxis();
        }
        if (clickedFace.getAxis() == axis) return InteractionResult.PASS;
        if (!world.isClientSide) {
            FluidTransportBehaviour.cacheFlows(world, pos);
            world.setBlockAndUpdate(pos, AllBlocks.GLASS_FLUID_PIPE.getDefaultState()
                    .setValue(GlassFluidPipeBlock.AXIS, axis)
                    .setValue(BlockStateProperties.WATERLOGGED, state.getValue(BlockStateProperties.WATERLOGGED)));
            FluidTransportBehaviour.loadFlows(world, pos);
        }
        return InteractionResult.SUCCESS;
    }

    public static boolean isPipe(BlockState state) {
        return state.getBlock() instanceof FluidPipeBlock;
    }

    /**
     * Only a pipe or a neighbour with a transport behaviour connects in this stub. Create also
     * connects to neighbours exposing a fluid handler capability, and it refuses a bracketed pipe
     * neighbour unless that pipe runs straight along this direction's axis.
     */
    public static boolean canConnectTo(BlockAndTintGetter world, BlockPos neighbourPos, BlockState neighbour, Direction direction) {
        if (isPipe(neighbour)) return true;
        FluidTransportBehaviour transport = BlockEntityBehaviour.get(world, neighbourPos, FluidTransportBehaviour.TYPE);
        if (transport == null) return false;
        return transport.canHaveFlowToward(neighbour, direction.getOpposite());
    }

    public static boolean shouldDrawRim(BlockAndTintGetter world, BlockPos pos, BlockState state, Direction direction) {
        BlockPos offsetPos = pos.relative(direction);
        BlockState facingState = world.getBlockState(offsetPos);
        // This stub has no encased pipe check, unlike Create, which always draws the rim toward an
        // encased pipe.
        if (!canConnectTo(world, offsetPos, facingState, direction)) return true;
        return !isPipe(facingState);
    }

    public static boolean isOpenAt(BlockState state, Direction direction) {
        BooleanProperty property = PROPERTY_BY_DIRECTION.get(direction);
        return state.hasProperty(property) && state.getValue(property);
    }

    /** True when the pipe has more than two open sides around one axis, so a junction casing is drawn. */
    public static boolean shouldDrawCasing(BlockAndTintGetter world, BlockPos pos, BlockState state) {
        if (!isPipe(state)) return false;
        for (Axis axis : Axis.values()) {
            int connections = 0;
            for (Direction direction : Direction.values())
                if (direction.getAxis() != axis && isOpenAt(state, direction)) connections++;
            if (connections > 2) return true;
        }
        return false;
    }

    public static boolean isCornerOrEndPipe(BlockAndTintGetter world, BlockPos pos, BlockState state) {
        // In this stub a junction with more than two open sides around one axis also counts,
        // unlike Create, which excludes pipes that draw a casing.
        return isPipe(state) && FluidPropagator.getStraightPipeAxis(state) == null;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        FluidState fluidState = context.getLevel().getFluidState(context.getClickedPos());
        return updateBlockState(defaultBlockState(), context.getNearestLookingDirection(), null, context.getLevel(),
                context.getClickedPos()).setValue(BlockStateProperties.WATERLOGGED, fluidState.getType() == Fluids.WATER);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState, LevelAccessor world,
                                     BlockPos pos, BlockPos neighbourPos) {
        // This stub schedules no water tick when the pipe is waterlogged, unlike Create, so water
        // does not flow on from here after a neighbour update.
        if (!(world instanceof BlockAndTintGetter reader)) return state;
        return updateBlockState(state, direction, direction.getOpposite(), reader, pos);
    }

    /** Connects the sides that can connect (except ignore); a lone connection gets its opposite side too. */
    public BlockState updateBlockState(BlockState state, Direction preferredDirection, Direction ignore,
                                       BlockAndTintGetter world, BlockPos pos) {
        // This stub reconnects even when a bracket is present, unlike Create, which returns the
        // state unchanged for a bracketed pipe.
        BlockState prevState = state;
        int prevStateSides = 0;
        for (Direction d : Direction.values())
            if (isOpenAt(prevState, d)) prevStateSides++;

        for (Direction d : Direction.values())
            if (d != ignore) {
                boolean shouldConnect = canConnectTo(world, pos.relative(d), world.getBlockState(pos.relative(d)), d);
                state = state.setValue(PROPERTY_BY_DIRECTION.get(d), shouldConnect);
            }

        Direction connectedDirection = null;
        for (Direction d : Direction.values()) {
            if (isOpenAt(state, d)) {
                if (connectedDirection != null) return state;
                connectedDirection = d;
            }
        }
        if (connectedDirection != null)
            return state.setValue(PROPERTY_BY_DIRECTION.get(connectedDirection.getOpposite()), true);
        if (prevStateSides == 2) return prevState;
        return state.setValue(PROPERTY_BY_DIRECTION.get(preferredDirection), true)
                .setValue(PROPERTY_BY_DIRECTION.get(preferredDirection.getOpposite()), true);
    }

    /** The default state with only the two sides along the axis open. */
    public BlockState getAxisState(Axis axis) {
        BlockState defaultState = defaultBlockState();
        for (Direction d : Direction.values())
            defaultState = defaultState.setValue(PROPERTY_BY_DIRECTION.get(d), d.getAxis() == axis);
        return defaultState;
    }

    public Axis getAxis(BlockGetter world, BlockPos pos, BlockState state) {
        return FluidPropagator.getStraightPipeAxis(state);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(BlockStateProperties.WATERLOGGED) ? Fluids.WATER.getSource(false) : Fluids.EMPTY.defaultFluidState();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = Block.box(4, 4, 4, 12, 12, 12);
        for (Direction d : Direction.values()) {
            if (!isOpenAt(state, d)) continue;
            shape = Shapes.or(shape, switch (d) {
                case DOWN -> Block.box(4, 0, 4, 12, 4, 12);
                case UP -> Block.box(4, 12, 4, 12, 16, 12);
                case NORTH -> Block.box(4, 4, 0, 12, 12, 4);
                case SOUTH -> Block.box(4, 4, 12, 12, 12, 16);
                case WEST -> Block.box(0, 4, 4, 4, 12, 12);
                case EAST -> Block.box(12, 4, 4, 16, 12, 12);
            });
        }
        return shape;
    }

    @Override
    public Class<FluidPipeBlockEntity> getBlockEntityClass() {
        return FluidPipeBlockEntity.class;
    }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntityType<? extends FluidPipeBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.FLUID_PIPE.get();
    }
}
