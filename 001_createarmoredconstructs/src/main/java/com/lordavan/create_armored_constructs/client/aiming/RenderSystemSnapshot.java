/*
 * Saves and restores the RenderSystem projection, model-view, texture-matrix, shader-texture,
 * shader-color, fog, line-width and shader state around a secondary level render.
 * AimingWorldCapture calls capture before it changes any of this state for its lens render, and
 * calls apply in its finally block, so the main render resumes with the values it had. Each
 * snapshot holds its own copies of the matrices and arrays, so later changes to the live state do
 * not alter it.
 */
package com.lordavan.create_armored_constructs.client.aiming;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Snapshot/restore of the RenderSystem-level graphics/shader state that can
 * be mutated when we run our own {@code renderLevel} with a virtual camera.
 *
 * <h3>Snapshot lifetime contract</h3>
 * Instances are one-shot: captured, used once in a {@code try/finally}, and
 * discarded. Do not cache an instance.
 */
public final class RenderSystemSnapshot {

    /**
     * Restored together with vertexSorting through a single setProjectionMatrix call.
     */
    private final Matrix4f projectionMatrix;
    private final VertexSorting vertexSorting;
    private final Matrix4f modelViewMatrix;
    private final Matrix4fStack modelViewStackClone;
    private final Matrix4f textureMatrix;
    /**
     * Always 12 entries; index i holds the texture id bound to shader texture slot i at capture
     * time.
     */
    private final int[] shaderTextures;
    private final float[] shaderColor;
    private final float shaderGlintAlpha;
    private final float shaderFogStart;
    private final float shaderFogEnd;
    private final float[] shaderFogColor;
    private final FogShape shaderFogShape;
    private final float shaderLineWidth;
    /**
     * Null when no shader was set at capture time; apply then leaves whatever shader the secondary
     * render left in place.
     */
    @Nullable
    private final ShaderInstance shader;

    private RenderSystemSnapshot(
            Matrix4f projectionMatrix,
            VertexSorting vertexSorting,
            Matrix4f modelViewMatrix,
            Matrix4fStack modelViewStackClone,
            Matrix4f textureMatrix,
            int[] shaderTextures,
            float[] shaderColor,
            float shaderGlintAlpha,
            float shaderFogStart,
            float shaderFogEnd,
            float[] shaderFogColor,
            FogShape shaderFogShape,
            float shaderLineWidth,
            @Nullable ShaderInstance shader) {
        this.projectionMatrix = projectionMatrix;
        this.vertexSorting = vertexSorting;
        this.modelViewMatrix = modelViewMatrix;
        this.modelViewStackClone = modelViewStackClone;
        this.textureMatrix = textureMatrix;
        this.shaderTextures = shaderTextures;
        this.shaderColor = shaderColor;
        this.shaderGlintAlpha = shaderGlintAlpha;
        this.shaderFogStart = shaderFogStart;
        this.shaderFogEnd = shaderFogEnd;
        this.shaderFogColor = shaderFogColor;
        this.shaderFogShape = shaderFogShape;
        this.shaderLineWidth = shaderLineWidth;
        this.shader = shader;
    }

    /** Capture a deep copy of the in-scope RenderSystem state. */
    public static RenderSystemSnapshot capture() {
        // Copied with the copy constructor so the secondary render's setProjectionMatrix call
        // cannot change the saved values.
        Matrix4f proj = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting vs = RenderSystem.getVertexSorting();

        Matrix4f mvMatrix = new Matrix4f(RenderSystem.getModelViewMatrix());
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        Matrix4fStack mvStackClone;
        try {
            // A clone keeps a separate stack object, so the pushMatrix and identity calls made
            // during the capture do not reach the saved copy.
            mvStackClone = (Matrix4fStack) mvStack.clone();
        } catch (CloneNotSupportedException e) {
            // Fallback: copy only the current matrix into a fresh stack.
            mvStackClone = new Matrix4fStack(16);
            mvStackClone.set(mvStack);
        }

        Matrix4f texMatrix = new Matrix4f(RenderSystem.getTextureMatrix());

        // Slots 0 to 11 are read here, and apply writes the same 12 slots back.
        int[] textures = new int[12];
        for (int i = 0; i < 12; i++) {
            textures[i] = RenderSystem.getShaderTexture(i);
        }

        // Cloned so the snapshot owns its own color arrays; apply reads indices 0 to 3 of each.
        float[] sc = RenderSystem.getShaderColor().clone();
        float[] fc = RenderSystem.getShaderFogColor().clone();

        return new RenderSystemSnapshot(
                proj,
                vs,
                mvMatrix,
                mvStackClone,
                texMatrix,
                textures,
                sc,
                RenderSystem.getShaderGlintAlpha(),
                RenderSystem.getShaderFogStart(),
                RenderSystem.getShaderFogEnd(),
                fc,
                RenderSystem.getShaderFogShape(),
                RenderSystem.getShaderLineWidth(),
                RenderSystem.getShader());
    }

    /**
     * Restore the captured state.
     */
    public void apply() {
        // The live stack object is written in place, so anything already holding the
        // RenderSystem.getModelViewStack() reference still sees the restored values.
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        // Copy the clone's values into the existing stack, not by reference
        mvStack.set(modelViewStackClone);

        RenderSystem.setProjectionMatrix(projectionMatrix, vertexSorting);
        // The model-view matrix is restored by writing into the matrix RenderSystem returns,
        // rather than by replacing it.
        RenderSystem.getModelViewMatrix().set(modelViewMatrix);
        RenderSystem.setTextureMatrix(textureMatrix);

        for (int i = 0; i < 12; i++) {
            RenderSystem._setShaderTexture(i, shaderTextures[i]);
        }
        RenderSystem.setShaderColor(shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
        RenderSystem.setShaderGlintAlpha(shaderGlintAlpha);
        RenderSystem.setShaderFogStart(shaderFogStart);
        RenderSystem.setShaderFogEnd(shaderFogEnd);
        RenderSystem.setShaderFogColor(shaderFogColor[0], shaderFogColor[1], shaderFogColor[2], shaderFogColor[3]);
        RenderSystem.setShaderFogShape(shaderFogShape);
        RenderSystem.lineWidth(shaderLineWidth);
        // With a null snapshot shader, no setShader call is made.
        if (shader != null) {
            RenderSystem.setShader(() -> shader);
        }
    }
}
