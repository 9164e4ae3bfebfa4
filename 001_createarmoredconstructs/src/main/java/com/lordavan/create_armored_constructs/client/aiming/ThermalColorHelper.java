package com.lordavan.create_armored_constructs.client.aiming;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

public class ThermalColorHelper {

    public static boolean checkIsDay() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return true;
        long time = level.getDayTime() % 24000;
        return time < 12000 || time > 23500;
    }

    /**
     * Get ambient intensity based on day/night and RenderType.
     * Foliage-like render types (cutout, translucent, tripwire, leaves, plant, grass)
     * get a higher value than other render types.
     */
    public static float getAmbientIntensity(RenderType renderType) {
        boolean isDay = checkIsDay();
        boolean isFoliage = false;

        if (renderType != null) {
            String name = renderType.toString().toLowerCase();
            isFoliage = name.contains("cutout") ||
                        name.contains("translucent") ||
                        name.contains("tripwire") ||
                        name.contains("leaves") ||
                        name.contains("plant") ||
                        name.contains("grass");
        }

        if (isDay) {
            return isFoliage ? 0.52f : 0.15f;
        } else {
            return isFoliage ? 0.70f : 0.05f;
        }
    }

    public static float getAmbientIntensity() {
        return getAmbientIntensity(null);
    }

    /**
     * While capturing with thermal vision active, sets the shader color and
     * the shader's ColorModulator to 2.4 so the model renders bright (hot).
     */
    public static void preRender(ShaderInstance shader) {
        if (AimingWorldCapture.isCapturing() && AimingModeManager.get().isThermalVisionActive()) {
            RenderSystem.setShaderColor(2.4f, 2.4f, 2.4f, 1.0f);
            if (shader != null) {
                Uniform colorMod = shader.getUniform("ColorModulator");
                if (colorMod != null) {
                    colorMod.set(2.4f, 2.4f, 2.4f, 1.0f);
                    colorMod.upload();
                }
            }
        }
    }

    /**
     * While capturing with thermal vision active, resets the shader color and
     * the shader's ColorModulator to the default ambient intensity.
     */
    public static void postRender(ShaderInstance shader) {
        if (AimingWorldCapture.isCapturing() && AimingModeManager.get().isThermalVisionActive()) {
            float val = getAmbientIntensity();
            RenderSystem.setShaderColor(val, val, val, 1.0f);
            if (shader != null) {
                Uniform colorMod = shader.getUniform("ColorModulator");
                if (colorMod != null) {
                    colorMod.set(val, val, val, 1.0f);
                    colorMod.upload();
                }
            }
        }
    }
}
