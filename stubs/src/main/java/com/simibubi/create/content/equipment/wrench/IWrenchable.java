// Stand-in for Create's IWrenchable (not the real interface): wrenching rotates the block,
// sneak-wrenching removes it and gives its drops to the player.
package com.simibubi.create.content.equipment.wrench;

import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface IWrenchable {
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level world = context.getLevel();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (!rotated.canSurvive(world, context.getClickedPos()))
            return InteractionResult.PASS;
        KineticBlockEntity.switchToBlockState(world, context.getClickedPos(), updateAfterWrenched(rotated, context));
        if (world.getBlockState(context.getClickedPos()) != state)
            playRotateSound(world, context.getClickedPos());
        return InteractionResult.SUCCESS;
    }

    default BlockState updateAfterWrenched(BlockState newState, UseOnContext context) {
        return Block.updateFromNeighbourShapes(newState, context.getLevel(), context.getClickedPos());
    }

    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (!(world instanceof ServerLevel serverLevel))
            return InteractionResult.SUCCESS;
        // No block break event is posted before removal here, unlike Create's sneak-wrench, where
        // a cancelled break event stops the removal.
        if (player != null && !player.isCreative()) {
            Block.getDrops(state, serverLevel, pos, world.getBlockEntity(pos), player, context.getItemInHand())
                    .forEach(itemStack -> player.getInventory().placeItemBackInInventory(itemStack));
        }
        state.spawnAfterBreak(serverLevel, pos, ItemStack.EMPTY, true);
        world.destroyBlock(pos, false);
        playRemoveSound(world, pos);
        return InteractionResult.SUCCESS;
    }

    static void playRemoveSound(Level world, BlockPos pos) {
        AllSoundEvents.WRENCH_REMOVE.playOnServer(world, pos, 1, world.random.nextFloat() * .5f + .5f);
    }

    static void playRotateSound(Level world, BlockPos pos) {
        AllSoundEvents.WRENCH_ROTATE.playOnServer(world, pos, 1, world.random.nextFloat() + .5f);
    }

    default BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        BlockState newState = originalState;
        if (targetedFace.getAxis() == Direction.Axis.Y) {
            if (originalState.hasProperty(BlockStateProperties.HORIZONTAL_AXIS))
                return originalState.setValue(BlockStateProperties.HORIZONTAL_AXIS,
                        Direction.get(Direction.AxisDirection.POSITIVE, originalState.getValue(BlockStateProperties.HORIZONTAL_AXIS))
                                .getClockWise(targetedFace.getAxis()).getAxis());
            if (originalState.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
                return originalState.setValue(BlockStateProperties.HORIZONTAL_FACING,
                        originalState.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise(targetedFace.getAxis()));
        }

        if (originalState.hasProperty(BlockStateProperties.AXIS))
            return originalState.setValue(BlockStateProperties.AXIS,
                    Direction.get(Direction.AxisDirection.POSITIVE, originalState.getValue(BlockStateProperties.AXIS))
                            .getClockWise(targetedFace.getAxis()).getAxis());

        if (!originalState.hasProperty(DirectionalKineticBlock.FACING))
            return originalState;

        Direction stateFacing = originalState.getValue(DirectionalKineticBlock.FACING);
        if (stateFacing.getAxis() == targetedFace.getAxis())
            return originalState;

        do {
            newState = newState.setValue(DirectionalKineticBlock.FACING,
                    newState.getValue(DirectionalKineticBlock.FACING).getClockWise(targetedFace.getAxis()));
        } while (newState.getValue(DirectionalKineticBlock.FACING).getAxis() == targetedFace.getAxis());
        return newState;
    }
}
