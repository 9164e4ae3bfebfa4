/*
 * Tints Sable's renderAfterSections pass only while the aiming world capture runs with thermal
 * vision active. The head hook sets RenderSystem's shader colour to 3.0 on each RGB channel, and
 * the return hook sets it to 1.0. Both hooks test the same two conditions, so outside a thermal
 * capture neither hook acts. In that case the pass keeps whatever shader colour was already set.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.client.aiming.AimingModeManager;
import com.lordavan.create_armored_constructs.client.aiming.AimingWorldCapture;
import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into Sable's vanilla sublevel render dispatcher to force full brightness
 * for ship blocks during thermal vision mode, by overriding the shader tint
 * before rendering and resetting it afterwards.
 */
@Mixin(targets = "dev.ryanhcode.sable.sublevel.render.dispatcher.VanillaSubLevelRenderDispatcher", remap = false)
public abstract class VanillaSubLevelRenderDispatcherMixin {

    /**
     * A tint of 3.0 scales each colour channel by three; for example, a channel value of 0.3
     * becomes 0.9.
     */
    @Inject(method = "renderAfterSections(Ljava/lang/Iterable;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;F)V",
            at = @At("HEAD"))
    private void arcon$preRenderAfterSections(Iterable<?> sublevels, double cameraX, double cameraY, double cameraZ,
                                               Matrix4f modelView, Matrix4f projection, float partialTicks, CallbackInfo ci) {
        // The return hook repeats these checks, so the set and the reset stay paired only if
        // neither state changes during the pass.
        if (!AimingWorldCapture.isCapturing()) return;
        if (!AimingModeManager.get().isThermalVisionActive()) return;

        // Force full-bright tint during ship rendering
        RenderSystem.setShaderColor(3.0f, 3.0f, 3.0f, 1.0f);
    }

    @Inject(method = "renderAfterSections(Ljava/lang/Iterable;DDDLorg/joml/Matrix4f;Lorg/joml/Matrix4f;F)V",
            at = @At("RETURN"))
    private void arcon$postRenderAfterSections(Iterable<?> sublevels, double cameraX, double cameraY, double cameraZ,
                                                Matrix4f modelView, Matrix4f projection, float partialTicks, CallbackInfo ci) {
        // Resets to plain 1.0 white rather than to the thermal ambient intensity used by the block
        // entity hook.
        if (!AimingWorldCapture.isCapturing()) return;
        if (!AimingModeManager.get().isThermalVisionActive()) return;

        // Reset tint
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
