/*
 * Stops a CBC Modern Warfare HEAP burst sub-projectile from acting on a block when
 * EraExplosionSafety.protectsContact reports that position as protected for this burst. The check
 * runs at HEAD, so a cancelled call leaves the block untouched by that hit.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons.EraExplosionSafety;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

@Pseudo
@Mixin(targets = "riftyboi.cbcmodernwarfare.munitions.big_cannon.heap_shell.HEAPBurst", remap = false)
public abstract class EraNeoWarfareBurstMixin {
    @Inject(method = "onSubProjectileHitBlock", at = @At("HEAD"), cancellable = true)
    private void arcon$shieldSupport(BlockHitResult hit, ProjectileBurst.SubProjectile particle, CallbackInfo ci) {
        // The burst itself is passed as the source entity. This relies on the HEAPBurst target
        // being an Entity subclass.
        if (EraExplosionSafety.protectsContact((Entity)(Object)this, hit.getBlockPos())) ci.cancel();
    }
}
