package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.client.aiming.AimingModeManager;
import com.lordavan.create_armored_constructs.client.aiming.AimingWorldCapture;
import com.lordavan.create_armored_constructs.client.aiming.ThermalColorHelper;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin onto BlockEntityRenderDispatcher to handle block entity rendering
 * during world capture.
 *
 * During thermal mode, block entities are rendered with a boosted shader color,
 * which is reset to the thermal ambient intensity afterwards.
 */
@Mixin(BlockEntityRenderDispatcher.class)
public abstract class BlockEntityRenderDispatcherMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void arcon$preRenderBE(BlockEntity blockEntity, float partialTicks,
                                    PoseStack poseStack, MultiBufferSource bufferSource,
                                    CallbackInfo ci) {
        if (!AimingWorldCapture.isCapturing()) return;
        if (!AimingModeManager.get().isThermalVisionActive()) return;

        // Force full brightness for block entities in thermal mode
        RenderSystem.setShaderColor(3.0f, 3.0f, 3.0f, 1.0f);
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void arcon$postRenderBE(BlockEntity blockEntity, float partialTicks,
                                     PoseStack poseStack, MultiBufferSource bufferSource,
                                     CallbackInfo ci) {
        if (!AimingWorldCapture.isCapturing()) return;
        if (!AimingModeManager.get().isThermalVisionActive()) return;

        // Restore shader color
        float val = ThermalColorHelper.getAmbientIntensity();
        RenderSystem.setShaderColor(val, val, val, 1.0f);
    }
}
