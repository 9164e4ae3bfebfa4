/*
 * Wraps each block hit by a sub-projectile of a projectile burst to add armor effects around it.
 * On server levels every burst first calls ArmorImpactDust for the hit block. Only
 * CBCProjectileBurst instances then run the original hit inside a CBCImpactCompat fragment contact
 * and an ArmorPenetrationAdvancement source scope. Afterwards they award a confirmed penetration
 * if an armored block at that position has become air.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.advancement.ArmorPenetrationAdvancement;
import com.lordavan.create_armored_constructs.armor.ArmorImpactDust;
import com.lordavan.create_armored_constructs.cookoff.compat.CBCImpactCompat;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;
import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

@Mixin(value = ProjectileBurst.class, remap = false)
public abstract class CbcBurstPenetrationMixin {
    @WrapOperation(method = "onSubProjectileHit", at = @At(value = "INVOKE", target =
            "Lrbasamoyai/ritchiesprojectilelib/projectile_burst/ProjectileBurst;onSubProjectileHitBlock(Lnet/minecraft/world/phys/BlockHitResult;Lrbasamoyai/ritchiesprojectilelib/projectile_burst/ProjectileBurst$SubProjectile;)V"))
    private void arcon$confirmedBurst(ProjectileBurst instance, BlockHitResult hit, ProjectileBurst.SubProjectile particle,
                                      Operation<Void> original) {
        // Dust runs before the original hit, so it sees the block state from before the hit could
        // destroy it.
        if (instance.level() instanceof ServerLevel level) ArmorImpactDust.hit(instance, level.getBlockState(hit.getBlockPos()), hit);
        // Non-CBC bursts and client levels take the original hit path with no scope and no
        // advancement.
        if (!((Object) instance instanceof CBCProjectileBurst) || !(instance.level() instanceof ServerLevel level)) {
            original.call(instance, hit, particle);
            return;
        }
        // The state and the armor check are taken before the hit, because the original call may
        // replace the block.
        BlockState old = level.getBlockState(hit.getBlockPos());
        boolean armored = ArmorPenetrationAdvancement.armor(level, old, hit.getBlockPos());
        // Both resources close in reverse order after the original call, even if it throws, so the
        // contact and the source scope cover only this one hit.
        try (CBCImpactCompat.Contact ignored = CBCImpactCompat.fragment(instance, hit.getBlockPos());
             ArmorPenetrationAdvancement.SourceScope ignored2 = ArmorPenetrationAdvancement.scope(instance)) {
            original.call(instance, hit, particle);
        }
        // An award needs both facts: the block was armor before the hit and the position is air
        // after it.
        if (armored && level.getBlockState(hit.getBlockPos()).isAir())
            ArmorPenetrationAdvancement.awardConfirmed(instance);
    }
}
