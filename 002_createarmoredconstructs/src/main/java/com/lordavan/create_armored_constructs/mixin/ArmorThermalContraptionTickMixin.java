/*
 * After every server-side tick of a contraption entity whose contraption exposes
 * ContraptionThermalAccess, registers that entity with ContraptionThermalScheduler. Client ticks
 * never register. Registration repeats on every tick, so the scheduler receives the same entity
 * again and again.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.ContraptionThermalAccess;
import com.lordavan.create_armored_constructs.armor.thermal.ContraptionThermalScheduler;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbstractContraptionEntity.class, remap = false)
public abstract class ArmorThermalContraptionTickMixin {
	@Inject(method = "tick", at = @At("TAIL"))
	private void arcon$thermalTick(CallbackInfo callback) {
		AbstractContraptionEntity entity = (AbstractContraptionEntity) (Object) this;
		if (!entity.level().isClientSide
				&& entity.getContraption() instanceof ContraptionThermalAccess) {
			ContraptionThermalScheduler.register((AbstractContraptionEntity) (Object) this);
		}
	}
}
