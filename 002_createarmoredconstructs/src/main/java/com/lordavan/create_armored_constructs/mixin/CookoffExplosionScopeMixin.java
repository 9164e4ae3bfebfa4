/*
 * Opens CBCImpactCompat's explosion scope while an explosion removes its blocks, so that storage
 * the blast destroys (reported by ArmorThermalChunkMixin through storageDestroyed) counts as an
 * explosion hit for ammunition cook-off. Client levels just run the original.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.cookoff.compat.CBCImpactCompat;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(Explosion.class)
public abstract class CookoffExplosionScopeMixin {
	@Shadow
	@Final
	private Level level;

	@WrapMethod(method = "finalizeExplosion")
	private void arcon$cookoffScope(boolean spawnParticles, Operation<Void> original) {
		if (level.isClientSide()) {
			original.call(spawnParticles);
			return;
		}
		try (CBCImpactCompat.ExplosionContact ignored = CBCImpactCompat.explosion(level, (Explosion) (Object) this)) {
			original.call(spawnParticles);
		}
	}
}
