/*
 * Wraps the block penetration step of Create Big Cannons projectiles so dynamic protection can
 * take over a block hit. Every hit first spawns armor impact dust and opens a CBCImpactCompat
 * contact. DynamicProtectionCbcCompatibility.impact then either supplies its own ImpactResult or
 * returns null. With null, the normal penetration calculation runs; otherwise onImpact is called
 * directly with the supplied result. Either way, a penetration of armor awards
 * ArmorPenetrationAdvancement, and the final result is confirmed on the contact before it closes.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.advancement.ArmorPenetrationAdvancement;
import com.lordavan.create_armored_constructs.armor.ArmorImpactDust;
import com.lordavan.create_armored_constructs.cookoff.compat.CBCImpactCompat;
import com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons.DynamicProtectionCbcCompatibility;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.ImpactThreatContexts;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.ProjectileContext;

@Mixin(AbstractCannonProjectile.class)
public abstract class EraProjectileCollisionMixin {
    @WrapOperation(method = "clipAndDamage", at = @At(value = "INVOKE",
            target = "Lrbasamoyai/createbigcannons/munitions/AbstractCannonProjectile;calculateBlockPenetration(Lrbasamoyai/createbigcannons/munitions/ProjectileContext;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/phys/BlockHitResult;)Lrbasamoyai/createbigcannons/munitions/AbstractCannonProjectile$ImpactResult;"))
    private AbstractCannonProjectile.ImpactResult arcon$eraCollision(AbstractCannonProjectile projectile, ProjectileContext context, BlockState state, BlockHitResult hit, Operation<AbstractCannonProjectile.ImpactResult> original) {
        ArmorImpactDust.hit(projectile, state, hit);
        // try-with-resources closes the contact after the result is confirmed, and also when
        // anything inside throws.
        try (CBCImpactCompat.Contact contact = CBCImpactCompat.projectile(projectile, hit.getBlockPos())) {
            EraCbcAccessor self = (EraCbcAccessor) projectile;
            // Evaluated before any impact handling, so the check runs on the hit block first. On a
            // client level it is always false.
            boolean armor = projectile.level() instanceof ServerLevel level
                    && ArmorPenetrationAdvancement.armor(level, state, hit.getBlockPos());
            Vec3 velocity = projectile.getDeltaMovement();
            // The velocity passed on is the current motion plus the forces at the current
            // position.
            AbstractCannonProjectile.ImpactResult impact =
                    DynamicProtectionCbcCompatibility.impact(projectile, state, hit, velocity.add(self.arcon$forces(projectile.position(), velocity)));
            if (impact == null) {
                AbstractCannonProjectile.ImpactResult normal;
                // The scope credits this projectile while the original calculation runs and closes
                // as soon as it returns.
                try (ArmorPenetrationAdvancement.SourceScope ignored = ArmorPenetrationAdvancement.scope(projectile)) {
                    normal = original.call(projectile, context, state, hit);
                }
                if (armor && normal.kinematics() == AbstractCannonProjectile.ImpactResult.KinematicOutcome.PENETRATE)
                    ArmorPenetrationAdvancement.awardConfirmed(projectile);
                contact.confirmed(normal);
                return normal;
            }
            boolean detonate;
            try (ImpactThreatContexts.Scope ignored = ImpactThreatContexts.scope(projectile);
                 ArmorPenetrationAdvancement.SourceScope credited = ArmorPenetrationAdvancement.scope(projectile)) {
                // Both scopes wrap only the onImpact call, which is made here because the original
                // penetration calculation is skipped on this path.
                detonate = self.arcon$onImpact(hit, impact, context);
            }
            AbstractCannonProjectile.ImpactResult result =
                    new AbstractCannonProjectile.ImpactResult(impact.kinematics(), impact.shouldRemove() || detonate);
            if (armor && result.kinematics() == AbstractCannonProjectile.ImpactResult.KinematicOutcome.PENETRATE)
                ArmorPenetrationAdvancement.awardConfirmed(projectile);
            // The contact is confirmed with exactly the result that is returned to clipAndDamage.
            contact.confirmed(result);
            return result;
        }
    }
}
