/*
 * Defines the muzzle block for ARCON cannons. It extends the cannon end block, starts with an open
 * end, supplies its own block entity type and takes its outline from one shape turned to match the
 * block's FACING value.
 */
package com.lordavan.create_armored_constructs.cannon;

import com.simibubi.create.AllShapes;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end.BigCannonEnd;
import rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end.BigCannonEndBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end.BigCannonEndBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;

/**
 * Muzzle end block for ARCON cannons.
 * Provides an open-end variant.
 */
public class ArconCannonMuzzleBlock extends BigCannonEndBlock {

    // Shapes are defined for the default facing and rotated by forDirectional().
    public static final VoxelShaper MUZZLE_SHAPE = new AllShapes.Builder(
        Shapes.or(
            // The outer cylinder
            box(2.0, 0, 2.0, 14.0, 16.0, 14.0),
            // The top arm
            box(6.0, 11.0, 14.0, 10.0, 16.0, 17.0)
        )
    ).forDirectional();

    public ArconCannonMuzzleBlock(BlockBehaviour.Properties properties, BigCannonMaterial material) {
        super(properties, material);
    }

    @Override
    public BigCannonEnd getDefaultOpeningType() {
        // With OPEN as the default, a newly created muzzle starts open rather than closed.
        return BigCannonEnd.OPEN;
    }

    @Override
    public BlockEntityType<? extends BigCannonEndBlockEntity> getBlockEntityType() {
        // The holder is read on every call, so this only works once block entity registration has
        // bound it.
        return ArconCannonBlockEntities.ARCON_CANNON_END.get();
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter blockGetter, BlockPos pos, CollisionContext context) {
        // Returns the shape turned for the current FACING. It joins a cylinder 12 pixels wide and
        // 16 tall with a top arm that runs from z=14 to z=17, one pixel past the block edge.
        return MUZZLE_SHAPE.get(state.getValue(BigCannonEndBlock.FACING));
    }
}
