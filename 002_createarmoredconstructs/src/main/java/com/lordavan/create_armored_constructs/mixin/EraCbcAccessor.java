/*
 * Mixin invoker interface that exposes four non-public AbstractCannonProjectile methods. Casting a
 * projectile to EraCbcAccessor lets other code call them directly.
 */
package com.lordavan.create_armored_constructs.mixin;

import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.ProjectileContext;
import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;

@Mixin(AbstractCannonProjectile.class)
public interface EraCbcAccessor {
    /**
     * Takes a position and velocity. The collision mixin adds the returned vector to the current
     * velocity.
     */
    @Invoker("getForces") Vec3 arcon$forces(Vec3 position, Vec3 velocity);
    @Invoker("getBallisticProperties") BallisticPropertiesComponent arcon$ballistics();
    @Invoker("clipAndDamage") void arcon$clipAndDamage();
    /**
     * Returns whether the impact asked for the projectile to be removed; the collision mixin uses
     * this as its detonate flag.
     */
    @Invoker("onImpact") boolean arcon$onImpact(HitResult hit, AbstractCannonProjectile.ImpactResult impact, ProjectileContext context);
}
