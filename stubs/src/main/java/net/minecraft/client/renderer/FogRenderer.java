// Stand-in for Minecraft's FogRenderer (not the real class): no fog maths; setupNoFog/setupColor only
// update the stand-in RenderSystem fog state.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
    private static float fogRed;
    private static float fogGreen;
    private static float fogBlue;

    public static void setupColor(Camera camera, float partialTick, ClientLevel level, int renderDistanceChunks, float bossColorModifier) {
        // Clears with whatever setFogColor stored; vanilla first computes the colour from camera,
        // biome and weather.
        RenderSystem.clearColor(fogRed, fogGreen, fogBlue, 0.0F);
    }

    public static void setupNoFog() {
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
    }

    public static void levelFogColor() {
        RenderSystem.setShaderFogColor(fogRed, fogGreen, fogBlue);
    }

    public static void setFogColor(float r, float g, float b) {
        fogRed = r;
        fogGreen = g;
        fogBlue = b;
    }

    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
