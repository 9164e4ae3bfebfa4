/*
 * The intermediate muzzle of ARCON cannons: a barrel section placed behind the muzzle end. It
 * carries the projectile like any barrel and shares the ARCON cannon block entity type; only its
 * shape differs, narrowed to the muzzle's outer cylinder.
 */
package com.lordavan.create_armored_constructs.cannon;

import com.simibubi.create.AllShapes;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBarrelBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;

/** Barrel-type block with the muzzle's cylinder shape. */
public class ArconIntermediateMuzzleBlock extends BigCannonBarrelBlock {

    /**
     * The outer cylinder of ArconCannonMuzzleBlock without its top arm, given for the default
     * (up) facing and rotated by forDirectional().
     */
    public static final VoxelShaper INTERMEDIATE_MUZZLE_SHAPE =
        new AllShapes.Builder(box(2.0, 0, 2.0, 14.0, 16.0, 14.0)).forDirectional();

    public ArconIntermediateMuzzleBlock(BlockBehaviour.Properties properties, BigCannonMaterial material) {
        super(properties, material);
    }

    @Override
    public BlockEntityType<? extends BigCannonBlockEntity> getBlockEntityType() {
        return ArconCannonBlockEntities.ARCON_CANNON.get();
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter blockGetter, BlockPos pos, CollisionContext context) {
        return INTERMEDIATE_MUZZLE_SHAPE.get(state.getValue(FACING));
    }
}
