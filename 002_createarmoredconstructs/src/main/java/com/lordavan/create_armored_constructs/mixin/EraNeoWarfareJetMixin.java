/*
 * Hooks the detonate method of two CBC Modern Warfare HEAP projectile types at the point where
 * they spawn their cone burst. One hook copies the arcon_era_platform and arcon_era_platform_tick
 * entries from the projectile's persistent data onto the new burst, so burst-side hooks can read
 * them. The other scales the burst's particle count by the stored arcon_era_residual ratio.
 * Projectiles without these entries detonate unchanged.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

@Pseudo
@Mixin(targets = {
        "riftyboi.cbcmodernwarfare.munitions.big_cannon.heap_shell.HEAPShellProjectile",
        "riftyboi.cbcmodernwarfare.munitions.medium_cannon.heap.HEAPMediumcannonProjectile"
}, remap = false)
public abstract class EraNeoWarfareJetMixin {
    @WrapOperation(method = "detonate", at = @At(value = "INVOKE",
            target = "Lrbasamoyai/createbigcannons/munitions/fragment_burst/CBCProjectileBurst;spawnConeBurst(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;ID)Lrbasamoyai/ritchiesprojectilelib/projectile_burst/ProjectileBurst;"))
    private ProjectileBurst arcon$inheritContact(Level level, EntityType<?> particleType, Vec3 origin,
                                                  Vec3 direction, int count, double speed,
                                                  Operation<ProjectileBurst> original) {
        // The spawn runs first; the copy is applied only to the burst it returns, and a null burst
        // is returned as is.
        ProjectileBurst burst = original.call(level, particleType, origin, direction, count, speed);
        if (burst != null) {
            CompoundTag source = ((Entity)(Object)this).getPersistentData();
            // Both keys must be present. With only one, the burst receives neither, so the pair
            // always travels together.
            if (source.contains("arcon_era_platform")
                    && source.contains("arcon_era_platform_tick")) {
                burst.getPersistentData().putLong("arcon_era_platform",
                        source.getLong("arcon_era_platform"));
                burst.getPersistentData().putLong("arcon_era_platform_tick",
                        source.getLong("arcon_era_platform_tick"));
            }
        }
        return burst;
    }

    // index 4 is the int count argument of spawnConeBurst(level, type, origin, direction, count,
    // speed).
    @ModifyArg(method = "detonate", at = @At(value = "INVOKE",
            target = "Lrbasamoyai/createbigcannons/munitions/fragment_burst/CBCProjectileBurst;spawnConeBurst(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;ID)Lrbasamoyai/ritchiesprojectilelib/projectile_burst/ProjectileBurst;"),
            index = 4)
    private int arcon$residualJet(int count) {
        CompoundTag data = ((Entity)(Object)this).getPersistentData();
        // Without a stored ratio the original count is kept.
        if (!data.contains("arcon_era_residual")) return count;
        double ratio = data.getDouble("arcon_era_residual");
        // The ratio is clamped to 0..1 and the product floored. For example, count 10 with ratio
        // 0.25 gives floor(2.5) = 2, a ratio of 1.7 keeps all 10, and a negative ratio spawns 0. A
        // NaN or infinite ratio leaves the count unchanged.
        return Double.isFinite(ratio)
                ? (int) Math.floor(count * Math.max(0d, Math.min(1d, ratio)))
                : count;
    }
}
