/*
 * A Create seat in gray that faces horizontally and has a height animated by its block entity.
 * Placement turns the seat to face the player. Wrench use succeeds without change, and dyes are
 * kept from recoloring it. Outline and collision shapes follow the animated height read from the
 * block entity, and a ticker moves that height each tick on the seat's own block entity type.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class StructuralSteelSeatBlock extends SeatBlock implements EntityBlock, IWrenchable {
    /**
     * Horizontal only, so vertical placement directions never reach the state.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Gray is passed as the fixed seat color, and facing defaults to north.
     */
    public StructuralSteelSeatBlock(Properties properties) { super(properties, DyeColor.GRAY); registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));}

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        if (state == null) return null;
        // The opposite of the player's horizontal facing, so a player looking north places a seat
        // that faces south, toward them.
        return state.setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A wrench ends the interaction here so the seat's own use handling never sees it.
        if (stack.getItem() instanceof WrenchItem) return ItemInteractionResult.SUCCESS;
        // Dyes are ignored so the seat cannot be recoloured
        ItemStack effective = DyeColor.getColor(stack) == null ? stack : ItemStack.EMPTY;
        return super.useItemOn(effective, state, level, pos, player, hand, hit);
    }

    /**
     * Wrenching leaves the seat as it is while still reporting success.
     */
    public InteractionResult onWrenched(BlockState state, UseOnContext ctx) { return InteractionResult.SUCCESS; }

    @Override public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The shape is rebuilt on every query from facing and the current animated height, so it
        // grows and shrinks with the animation.
        return StructuralSteelSeatGeometry.shape(state.getValue(FACING), animatedHeight(level, pos));
    }
    @Override public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return StructuralSteelSeatGeometry.shape(state.getValue(FACING), animatedHeight(level, pos));
    }
    /**
     * Rendering is left to the block entity renderer, which can draw the moving height.
     */
    @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    private static float animatedHeight(BlockGetter level, BlockPos pos) {
        // Getters that are not a full Level cannot give the block entity here, so the shape falls
        // back to height 0.
        if (!(level instanceof Level actualLevel)) return 0.0f;

        StructuralSteelSeatBlockEntity seat =
                StructuralSteelSeatBlockEntity.get(actualLevel, pos);

        // A partial tick of 1.0 gives the latest ticked height rather than a blend with the
        // previous tick; a missing block entity also gives 0.
        return seat == null ? 0.0f : seat.getRenderedHeight(1.0f);
    }


    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new StructuralSteelSeatBlockEntity(pos, state); }
    @Override public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Other block entity types get no ticker; the seat's ticker runs on whichever side calls
        // this, as no side check is made.
        if (type != CreateArmoredConstructs.STRUCTURAL_STEEL_SEAT_BE.get()) return null;
        return (l, p, s, be) -> StructuralSteelSeatBlockEntity.tick(l, p, s, (StructuralSteelSeatBlockEntity) be);
    }
}
