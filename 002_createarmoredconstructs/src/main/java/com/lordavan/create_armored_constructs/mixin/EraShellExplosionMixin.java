/*
 * Shrinks both radii of a Create Big Cannons custom explosion as it is built, using a residual
 * ratio that the source entity stores in its persistent data under "arcon_era_residual". The first
 * injector edits the block radius, and the second edits the entity radius. The first also reports
 * the explosion's centre and its larger radius to ImpactThreatContexts. Both send their value
 * through arcon$scale, so an explosion whose source has no tag keeps its radii.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.ImpactThreatContexts;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import rbasamoyai.createbigcannons.remix.CustomExplosion;

@Mixin(CustomExplosion.Impl.class)
public abstract class EraShellExplosionMixin
{
    @ModifyVariable(method = "<init>(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/damagesource/DamageSource;"
        + "Lnet/minecraft/world/level/ExplosionDamageCalculator;DDDFFZLnet/minecraft/world/level/Explosion$BlockInteraction;)V",
        at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static float arcon$residualExplosion(float radius, Level level, Entity source, DamageSource damage,
        ExplosionDamageCalculator calculator, double x, double y, double z, float blocks, float entities,
        boolean fire, Explosion.BlockInteraction interaction)
    {
        // The threat context gets the larger of the two radii, so an explosion that only hurts
        // entities still reports a size.
        ImpactThreatContexts.explosion(source, new Vec3(x, y, z), Math.max(blocks, entities));
        return arcon$scale(radius, source);
    }

    @ModifyVariable(method = "<init>(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/damagesource/DamageSource;"
        + "Lnet/minecraft/world/level/ExplosionDamageCalculator;DDDFFZLnet/minecraft/world/level/Explosion$BlockInteraction;)V",
        at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private static float arcon$residualEntityExplosion(float radius, Level level, Entity source, DamageSource damage,
        ExplosionDamageCalculator calculator, double x, double y, double z, float blocks, float entities,
        boolean fire, Explosion.BlockInteraction interaction)
    {
        return arcon$scale(radius, source);
    }

    /** Scales the radius by the residual ratio stored on the source, clamped to [0, 1]. */
    private static float arcon$scale(float radius, Entity source)
    {
        // A null source, or one without the tag, returns the radius unchanged. Ordinary explosions
        // are not affected.
        if (source == null || !source.getPersistentData().contains("arcon_era_residual"))
            return radius;
        double ratio = source.getPersistentData().getDouble("arcon_era_residual");

        // The ratio is clamped to [0, 1], so it can only shrink the radius. A ratio of 0.4 on
        // radius 5 gives 2.0, and 1.7 clamps to 1, leaving 5. A NaN or infinite ratio is ignored
        // rather than producing a NaN radius.
        return Double.isFinite(ratio) ? radius * (float) Math.max(0.0D, Math.min(1.0D, ratio)) : radius;
    }
}
