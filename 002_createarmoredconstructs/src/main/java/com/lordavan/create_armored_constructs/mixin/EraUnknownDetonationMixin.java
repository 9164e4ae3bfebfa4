/*
 * Every detonate call made from a fuzed big-cannon projectile's tick, clip and impact paths runs
 * inside two scopes tied to that projectile. Explosions and fragment bursts created during the
 * detonation can then find their source through ImpactThreatContexts and
 * ArmorPenetrationAdvancement.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.advancement.ArmorPenetrationAdvancement;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.ImpactThreatContexts;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.Position;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;

@Mixin(FuzedBigCannonProjectile.class)
public abstract class EraUnknownDetonationMixin
{
    @WrapOperation(method = { "tick", "onClip", "onImpact" }, at = @At(value = "INVOKE",
        target = "Lrbasamoyai/createbigcannons/munitions/big_cannon/FuzedBigCannonProjectile;detonate(Lnet/minecraft/core/Position;)V"))
    private void arcon$detonationSource(FuzedBigCannonProjectile source, Position position, Operation<Void> original)
    {
        // Try-with-resources closes both scopes even if detonate throws, shooter first and then
        // scope. A scope left open would leak this projectile into unrelated later explosions.
        try (ImpactThreatContexts.Scope scope = ImpactThreatContexts.scope(source);
             ArmorPenetrationAdvancement.SourceScope shooter = ArmorPenetrationAdvancement.scope(source))
        {
            original.call(source, position);
        }
    }
}
