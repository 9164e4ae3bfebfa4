package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.client.aiming.AimingModeManager;
import com.lordavan.create_armored_constructs.client.aiming.AimingWorldCapture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces full sky light for Sable sub-levels during thermal vision mode by
 * returning 15 from {@code ClientSubLevel.getLatestSkyLightScale()}.
 *
 * Scoped by {@link AimingWorldCapture#isCapturing()} so the override only applies
 * during the offscreen render pass.
 */
@Mixin(targets = "dev.ryanhcode.sable.sublevel.ClientSubLevel", remap = false)
public abstract class ClientSubLevelMixin {

    @Inject(method = "getLatestSkyLightScale()I", at = @At("HEAD"), cancellable = true)
    private void arcon$forceFullSkyLightInThermal(CallbackInfoReturnable<Integer> cir) {
        if (AimingWorldCapture.isCapturing()
                && AimingModeManager.get().isThermalVisionActive()) {
            cir.setReturnValue(15);
        }
    }
}
