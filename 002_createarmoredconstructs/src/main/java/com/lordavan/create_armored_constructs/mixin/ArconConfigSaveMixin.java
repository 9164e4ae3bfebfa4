/*
 * Lets ArconConfigSaves hold back a ModConfigSpec save. Before save runs, the spec is passed to
 * ArconConfigSaves.defer. If defer returns true the save is cancelled; otherwise it proceeds
 * normally.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.config.ArconConfigSaves;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ModConfigSpec.class, remap = false)
public abstract class ArconConfigSaveMixin {
    @Inject(method = "save", at = @At("HEAD"), cancellable = true)
    private void arcon$coalesceSave(CallbackInfo callback) {
        // The double cast through Object is needed because the mixin class is not declared as a
        // ModConfigSpec.
        if (ArconConfigSaves.defer((ModConfigSpec) (Object) this)) callback.cancel();
    }
}
