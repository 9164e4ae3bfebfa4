// Stand-in for Minecraft's (blaze3d) RenderSystem (not the real class): GL calls are no-ops; the shader,
// colour, fog, matrix and texture state the arcon mod reads back is kept here.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * recordRenderCall runs the call at once instead of queuing it for the render thread, and
 * isOnRenderThread always returns true, so no thread check ever fires. setShaderTexture with a
 * ResourceLocation stores that location's hashCode rather than a GL texture id looked up from the
 * texture manager, so getShaderTexture then returns the hash. Blend function, depth function,
 * clear and colour-mask calls change nothing; only the flags and values shown here are kept.
 */
public class RenderSystem {
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static final Matrix4f savedProjectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static VertexSorting savedVertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static final Matrix4f modelViewMatrix = new Matrix4f();
    private static final Matrix4f textureMatrix = new Matrix4f();
    private static final int[] shaderTextures = new int[12];
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final float[] shaderFogColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static float shaderGlintAlpha = 1.0F;
    private static float shaderFogStart;
    private static float shaderFogEnd = 1.0F;
    private static FogShape shaderFogShape = FogShape.SPHERE;
    private static float shaderLineWidth = 1.0F;
    private static ShaderInstance shader;
    private static boolean blend;
    private static boolean depthTest;
    private static boolean cull = true;
    private static boolean depthMask = true;
    private static final int[] viewport = new int[4];

    public static void assertOnRenderThread() {}
    public static boolean isOnRenderThread() { return true; }

    public static void recordRenderCall(RenderCall call) {
        call.execute();
    }

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static boolean isBlendEnabled() { return blend; }
    public static void defaultBlendFunc() {}
    public static void blendFunc(int src, int dst) {}
    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {}
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static boolean isDepthTestEnabled() { return depthTest; }
    public static void depthMask(boolean mask) { depthMask = mask; }
    public static boolean getDepthMask() { return depthMask; }
    public static void depthFunc(int func) {}
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static boolean isCullEnabled() { return cull; }
    public static void clear(int mask, boolean checkError) {}
    public static void clearColor(float r, float g, float b, float a) {}
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {}

    public static void viewport(int x, int y, int width, int height) {
        viewport[0] = x; viewport[1] = y; viewport[2] = width; viewport[3] = height;
    }
    public static int[] getViewport() { return viewport.clone(); }

    public static void lineWidth(float width) { shaderLineWidth = width; }
    public static float getShaderLineWidth() { return shaderLineWidth; }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }

    public static void setShaderTexture(int unit, int textureId) {
        if (unit >= 0 && unit < shaderTextures.length) shaderTextures[unit] = textureId;
    }
    public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation texture) {
        if (unit >= 0 && unit < shaderTextures.length) shaderTextures[unit] = texture.hashCode();
    }
    public static void _setShaderTexture(int unit, int textureId) { setShaderTexture(unit, textureId); }
    public static int getShaderTexture(int unit) {
        return unit >= 0 && unit < shaderTextures.length ? shaderTextures[unit] : 0;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }
    public static float[] getShaderColor() { return shaderColor; }

    public static void setShaderGlintAlpha(float alpha) { shaderGlintAlpha = alpha; }
    public static void setShaderGlintAlpha(double alpha) { shaderGlintAlpha = (float) alpha; }
    public static float getShaderGlintAlpha() { return shaderGlintAlpha; }
    public static void setShaderFogStart(float start) { shaderFogStart = start; }
    public static float getShaderFogStart() { return shaderFogStart; }
    public static void setShaderFogEnd(float end) { shaderFogEnd = end; }
    public static float getShaderFogEnd() { return shaderFogEnd; }
    public static void setShaderFogColor(float r, float g, float b, float a) {
        shaderFogColor[0] = r; shaderFogColor[1] = g; shaderFogColor[2] = b; shaderFogColor[3] = a;
    }
    public static void setShaderFogColor(float r, float g, float b) { setShaderFogColor(r, g, b, 1.0F); }
    public static float[] getShaderFogColor() { return shaderFogColor; }
    public static void setShaderFogShape(FogShape shape) { shaderFogShape = shape; }
    public static FogShape getShaderFogShape() { return shaderFogShape; }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix.set(matrix);
        vertexSorting = sorting;
    }
    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public static VertexSorting getVertexSorting() { return vertexSorting; }
    public static void backupProjectionMatrix() {
        savedProjectionMatrix.set(projectionMatrix);
        savedVertexSorting = vertexSorting;
    }
    public static void restoreProjectionMatrix() {
        projectionMatrix.set(savedProjectionMatrix);
        vertexSorting = savedVertexSorting;
    }

    public static Matrix4fStack getModelViewStack() { return modelViewStack; }
    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }
    public static void applyModelViewMatrix() { modelViewMatrix.set(modelViewStack); }

    public static void setTextureMatrix(Matrix4f matrix) { textureMatrix.set(matrix); }
    public static void resetTextureMatrix() { textureMatrix.identity(); }
    public static Matrix4f getTextureMatrix() { return textureMatrix; }
}
