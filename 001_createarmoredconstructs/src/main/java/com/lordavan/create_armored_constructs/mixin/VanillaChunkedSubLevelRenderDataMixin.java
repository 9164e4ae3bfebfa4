/*
 * Wraps each chunked sub-level draw in Sable's renderer with ThermalColorHelper calls. preRender
 * receives the shader at the method's head, and postRender receives that same shader at its
 * return. Any uniform change made for thermal colouring is therefore bracketed around that single
 * draw.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.client.aiming.ThermalColorHelper;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into Sable's chunk rendering to apply thermal color remapping via shader uniforms.
 */
@Mixin(targets = "dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData", remap = false)
public abstract class VanillaChunkedSubLevelRenderDataMixin {

    /**
     * Fires before the chunk geometry is drawn, so uniforms set here affect this draw.
     */
    @Inject(method = "renderChunkedSubLevel(Lnet/minecraft/client/renderer/RenderType;Lnet/minecraft/client/renderer/ShaderInstance;Lorg/joml/Matrix4f;DDD)V",
            at = @At("HEAD"))
    private void arcon$preRenderChunkedSubLevel(RenderType layer, ShaderInstance shader, Matrix4f modelView,
                                                 double camX, double camY, double camZ, CallbackInfo ci) {
        ThermalColorHelper.preRender(shader);
    }

    /**
     * A RETURN injection does not fire when the method throws, so postRender is skipped in that
     * case.
     */
    @Inject(method = "renderChunkedSubLevel(Lnet/minecraft/client/renderer/RenderType;Lnet/minecraft/client/renderer/ShaderInstance;Lorg/joml/Matrix4f;DDD)V",
            at = @At("RETURN"))
    private void arcon$postRenderChunkedSubLevel(RenderType layer, ShaderInstance shader, Matrix4f modelView,
                                                  double camX, double camY, double camZ, CallbackInfo ci) {
        ThermalColorHelper.postRender(shader);
    }
}
