package com.lordavan.create_armored_constructs.cannon;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shell.APShellProjectile;

/**
 * BOPS projectile: an AP shell projectile that carries its own integrated
 * charge power and cannot squib.
 */
public class ArconBopsProjectile extends APShellProjectile {

    /** Additional charge power this projectile contributes to its firing cannon. */
    public static final float BOPS_INTEGRATED_CHARGE_POWER = 25f;

    public ArconBopsProjectile(EntityType<? extends ArconBopsProjectile> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public float addedChargePower() {
        return BOPS_INTEGRATED_CHARGE_POWER;
    }

    @Override
    public float minimumChargePower() {
        return 0f;
    }

    @Override
    public boolean canSquib() {
        return false;
    }

    /**
     * Render state for the projectile in flight: the
     * {@link ArconBopsProjectileDisplayBlock} facing north.
     */
    @Override
    public BlockState getRenderedBlockState() {
        return ArconCannonBlocks.BOPS_PROJECTILE_DISPLAY.get().defaultBlockState()
            .setValue(BlockStateProperties.FACING, Direction.NORTH);
    }
}
