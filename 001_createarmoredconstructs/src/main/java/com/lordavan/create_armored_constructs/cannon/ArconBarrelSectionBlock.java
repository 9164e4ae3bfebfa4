/*
 * Gives the barrel section its block entity type and decides its orientation when it is placed. It
 * is a quickfiring breech made of a big-cannon material. getStateForPlacement finds the direction
 * of a neighbouring big-cannon block of the same material, falling back to the player's look
 * direction, and points the block away from that neighbour. findAdjacentCannonDirection does the
 * neighbour search and is run twice: first over horizontal sides only, then over all six.
 */
package com.lordavan.create_armored_constructs.cannon;

import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;

/**
 * Quickfiring breech that, when placed, orients itself so the bore aligns
 * with an adjacent big cannon block of the same material.
 */
public class ArconBarrelSectionBlock extends QuickfiringBreechBlock {

    public ArconBarrelSectionBlock(BlockBehaviour.Properties properties, BigCannonMaterial material,
                                   NonNullSupplier<? extends Block> slidingConversion) {
        super(properties, material, slidingConversion);
    }

    @Override
    public BlockEntityType<? extends QuickfiringBreechBlockEntity> getBlockEntityType() {
        // The returned type must list this block as valid; ARCON_QUICKFIRING_BREECH is built with
        // the barrel section as its only block.
        return ArconCannonBlockEntities.ARCON_QUICKFIRING_BREECH.get();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The FACING and AXIS values of the parent's state are overwritten below; its other
        // properties are kept.
        BlockState defaultState = super.getStateForPlacement(ctx);

        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BigCannonMaterial ownMaterial = this.getCannonMaterial();

        // First pass: prefer a horizontal adjacent that's the same big-cannon
        // material — that's what aligns the new breech with the cannon body.
        Direction snap = findAdjacentCannonDirection(level, pos, ownMaterial, true);

        // Second pass: allow vertical neighbours.
        if (snap == null) snap = findAdjacentCannonDirection(level, pos, ownMaterial, false);

        // Fallback: the player's horizontal look direction.
        if (snap == null) snap = ctx.getHorizontalDirection();

        // FACING points away from the found neighbour. For example, a matching cannon block to the
        // east gives snap EAST and FACING WEST, so AXIS is false. In the fallback case FACING is
        // the opposite of the player's horizontal look direction.
        Direction facing = snap.getOpposite();
        // AXIS is true only when FACING lies on the Z axis. A vertical snap, such as UP giving
        // FACING DOWN, therefore sets it to false.
        return defaultState.setValue(FACING, facing).setValue(AXIS, facing.getAxis() == Direction.Axis.Z);
    }

    /**
     * Returns the first side whose neighbour is a BigCannonBlock reporting exactly this material,
     * or null if no side matches.
     */
    private static Direction findAdjacentCannonDirection(Level level, BlockPos pos,
                                                         BigCannonMaterial material,
                                                         boolean horizontalOnly) {
        // The search follows Direction.values() order: DOWN, UP, NORTH, SOUTH, WEST, EAST, and the
        // first match wins. In the second pass the horizontal sides have already failed, so only
        // DOWN or UP can match.
        for (Direction dir : Direction.values()) {
            if (horizontalOnly && dir.getAxis().isVertical()) continue;
            BlockPos neighbourPos = pos.relative(dir);
            BlockState neighbour = level.getBlockState(neighbourPos);
            if (neighbour.getBlock() instanceof BigCannonBlock cannon
                && cannon.getCannonMaterialInLevel(level, neighbour, neighbourPos) == material) {
                return dir;
            }
        }
        return null;
    }
}
