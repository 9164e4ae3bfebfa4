/*
 * Feeds the aiming module's screen once per frame. Where GameRenderer.renderLevel hands the main
 * camera and its frustum and projection matrices to LevelRenderer.renderLevel, AimingWorldCapture
 * first renders the world from the paired optical observation unit into the aiming screen's
 * framebuffer (it returns at once outside aim mode or without a powered unit) and puts the camera,
 * render target and culling frustum back, so the main level render then runs as before.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.client.aiming.AimingWorldCapture;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(GameRenderer.class)
public abstract class GameRendererAimingCaptureMixin {
    @WrapOperation(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;renderLevel(Lnet/minecraft/client/DeltaTracker;ZLnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/GameRenderer;Lnet/minecraft/client/renderer/LightTexture;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V"))
    private void arcon$captureAimingFeed(LevelRenderer levelRenderer, DeltaTracker deltaTracker, boolean renderBlockOutline,
                                         Camera camera, GameRenderer gameRenderer, LightTexture lightTexture,
                                         Matrix4f frustumMatrix, Matrix4f projectionMatrix, Operation<Void> original) {
        // The main pass has already prepared its culling frustum; the capture restores it afterwards.
        AimingWorldCapture.capturePreMainRender(gameRenderer, deltaTracker, camera, frustumMatrix, projectionMatrix);
        original.call(levelRenderer, deltaTracker, renderBlockOutline, camera, gameRenderer, lightTexture,
                frustumMatrix, projectionMatrix);
    }
}
