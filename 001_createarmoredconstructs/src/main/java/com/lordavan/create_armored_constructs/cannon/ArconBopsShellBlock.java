/*
 * Makes a BOPS AP-shell block that uses the mod's own fuzed block entity type. It reports the BOPS
 * projectile entity type as the entity it is tied to.
 */
package com.lordavan.create_armored_constructs.cannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shell.APShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shell.APShellProjectile;

/**
 * BOPS shell block. Uses a plain {@link FuzedBlockEntity} and fires as an
 * {@link ArconBopsProjectile}.
 */
public class ArconBopsShellBlock extends APShellBlock {

    public ArconBopsShellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntityType<? extends FuzedBlockEntity> getBlockEntityType() {
        // ARCON_FUZED_BLOCK is built with BOPS as its only valid block, so the two stay paired.
        return ArconCannonBlockEntities.ARCON_FUZED_BLOCK.get();
    }

    @Override
    public EntityType<? extends APShellProjectile> getAssociatedEntityType() {
        return ArconEntityTypes.BOPS_PROJECTILE.get();
    }
}
