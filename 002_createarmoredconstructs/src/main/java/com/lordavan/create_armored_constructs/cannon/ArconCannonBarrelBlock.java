/*
 * The cannon barrel of the Arcon material: a plain Create Big Cannons barrel that uses the mod's
 * own cannon block entity type (ArconCannonBlockEntities.ARCON_CANNON), which lists this block.
 */
package com.lordavan.create_armored_constructs.cannon;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBarrelBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;

/** Barrel section for ARCON cannons. */
public class ArconCannonBarrelBlock extends BigCannonBarrelBlock {

    public ArconCannonBarrelBlock(BlockBehaviour.Properties properties, BigCannonMaterial material) {
        super(properties, material);
    }

    @Override
    public BlockEntityType<? extends BigCannonBlockEntity> getBlockEntityType() {
        return ArconCannonBlockEntities.ARCON_CANNON.get();
    }
}
