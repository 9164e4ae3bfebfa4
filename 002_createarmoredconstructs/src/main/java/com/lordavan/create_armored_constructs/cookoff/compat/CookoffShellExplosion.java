/*
 * A Create Big Cannons shell explosion for cooked-off ammunition that keeps every block intact and
 * carries a PressureReliefResult for scaling its effect on entities. Every constructor passes null
 * for the two arguments after the level, false for the following flag and BlockInteraction.KEEP.
 * The five-argument form sets the relief after the shared constructor runs.
 */
package com.lordavan.create_armored_constructs.cookoff.compat;

import com.lordavan.create_armored_constructs.cookoff.structural.PressureReliefResult;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.munitions.ShellExplosion;

/**
 * Shell explosion for cooked-off ammunition. It affects entities, scaled by
 * the pressure relief, but never edits blocks.
 */
public final class CookoffShellExplosion extends ShellExplosion {
    /**
     * Uses strength for both strengths. The final flag is the inverse of effects, whereas the
     * other constructors always pass true.
     */
    public CookoffShellExplosion(ServerLevel level, Vec3 origin, float strength, boolean effects) {
        super(level, null, null, origin.x, origin.y, origin.z, strength, strength,
        false, Explosion.BlockInteraction.KEEP, !effects);
    }

    public CookoffShellExplosion(ServerLevel level, Vec3 origin, float strength, float entityStrength) {
        super(level, null, null, origin.x, origin.y, origin.z, strength, entityStrength,
                false, Explosion.BlockInteraction.KEEP, true);
    }
    /**
     * Defaults to NONE, so instances built without a relief still answer pressureAt.
     */
    public PressureReliefResult relief = PressureReliefResult.NONE;

    public CookoffShellExplosion(ServerLevel level, Vec3 origin, float strength,
                                 float entityStrength, PressureReliefResult relief) {
        this(level, origin, strength, entityStrength);
        this.relief = relief;
    }

    /**
     * The cast holds because every constructor takes a ServerLevel. The multiplier is sampled at
     * the centre of the entity's bounding box.
     */
    public double pressureAt(Entity entity) {
        return relief.worldMultiplier((ServerLevel) level, entity.getBoundingBox().getCenter());
    }

    /** Leaves all blocks intact. */
    @Override
    public void editBlock(Level level, BlockPos pos, BlockState state,
                             FluidState fluid, float power) {
    }

}
