/*
 * Lets Create Big Cannons projectiles treat Create contraption entities as targets. canHitEntity
 * is forced true for living contraptions while the server config enables dynamic protection.
 * onHitEntity then hands any contraption hit to EraContraptionImpact in place of the normal entity
 * handling.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons.EraContraptionImpact;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.ProjectileContext;

@Mixin(AbstractCannonProjectile.class)
public abstract class EraContraptionProjectileMixin {
    @Inject(method = "canHitEntity", at = @At("RETURN"), cancellable = true)
    private void arcon$contraptionContact(Entity target, CallbackInfoReturnable<Boolean> cir) {
        // Only a true result is forced. When this check fails, the original return value stands,
        // whether true or false.
        if (target instanceof AbstractContraptionEntity && target.isAlive()
                && ArconConfigs.server().dynamicProtection.enabled.get()) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void arcon$contraptionEra(Entity target, ProjectileContext context, CallbackInfoReturnable<Boolean> cir) {
        // The original method is cancelled for every contraption target, whatever the config says,
        // because this check does not read it.
        if (target instanceof AbstractContraptionEntity contraption) {
            Boolean remove = EraContraptionImpact.impact((AbstractCannonProjectile)(Object)this, contraption);
            // A null from impact is returned as false, the same as an explicit false.
            cir.setReturnValue(Boolean.TRUE.equals(remove));
        }
    }
}
