/*
 * Wraps Create Big Cannons' cone fragment burst. ImpactThreatContexts decides how many projectiles
 * are actually spawned, and the burst that results inherits both the threat context and the
 * armour-penetration advancement source, so that each fragment's later hits are attributed to the
 * same origin.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.advancement.ArmorPenetrationAdvancement;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.ImpactThreatContexts;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;

import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;
import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

@Mixin(CBCProjectileBurst.class)
public abstract class EraUnknownConeBurstMixin
{
    @WrapMethod(method = "spawnConeBurst")
    private static ProjectileBurst arcon$unknownCone(Level level, EntityType<?> type, Vec3 position, Vec3 velocity,
        int count, double spread, Operation<ProjectileBurst> original)
    {
        // The count passed on replaces the requested count, so the context can reduce or change
        // how many fragments the original spawns.
        int remaining = ImpactThreatContexts.coneCount(level, type, position, velocity, count, spread);
        ProjectileBurst burst = original.call(level, type, position, velocity, remaining, spread);
        // Inheritance is skipped when the original returns no burst, and the null is still
        // returned to the caller.
        if (burst != null) {
            ImpactThreatContexts.inherit(burst);
            ArmorPenetrationAdvancement.inherit(burst);
        }

        return burst;
    }
}
