/*
 * Client-wide singleton that drives a thermal-vision post-processing pass. Callers set the target
 * state through setActive, and each tick call moves activationProgress toward that target.
 * renderPostProcess reads the progress both to decide whether to run and as a shader uniform, so
 * nothing is drawn until ticks have raised it and setShaderInstance has supplied a shader. Each
 * pass copies the main target's colour into a same-size intermediate framebuffer created on
 * demand. It then draws a full-screen quad back into the main target with the shader sampling that
 * copy, and restores the global render state it changed.
 */
package com.lordavan.create_armored_constructs.client.shader;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL30;

/**
 * 热成像视觉效果管理器 — 客户端单例.
 *
 * <p>
 * 后处理流程: 先把 mainTarget 颜色缓冲 blit 到中间 FBO,
 * 再以中间 FBO 为输入用热成像着色器绘制全屏四边形回 mainTarget.
 *
 * <p>
 * 激活状态 {@link #thermalActive} 由 {@link #setActive} 赋值.
 * 视觉过渡由本类 {@link #tick()} 推进渐变进度 {@link #activationProgress},
 * {@link #renderPostProcess} 以 uniform 向着色器传入混合系数.
 */
public final class ThermalShaderManager {

    private static final String THERMAL_SHADER_NAME = "thermal_vision";

    /** 每 tick 的激活/关闭渐变步长: activationProgress 向 thermalActive 渐变. */
    private static final float ACTIVATION_RATE = 0.05F;
    /**
     * Fading out is faster than fading in. From 1, progress reaches 0 after 13 ticks (12.5 steps
     * rounded up), against about 20 ticks to fade in at 0.05.
     */
    private static final float DEACTIVATION_RATE = 0.08F;

    private static final ThermalShaderManager INSTANCE = new ThermalShaderManager();

    /** 目标激活状态. */
    private boolean thermalActive;
    /** 0→1 渐变, 由 tick() 推进; 渲染 uniform 与接入门槛基于此. */
    private float activationProgress;
    /**
     * Stays null until setShaderInstance is called, and renderPostProcess does nothing while it is
     * null.
     */
    @Nullable
    private ShaderInstance shaderInstance;
    /**
     * Created on the first pass and recreated whenever the main target's size changes.
     */
    @Nullable
    private RenderTarget intermediateFbo;

    private ThermalShaderManager() {
    }

    public static ThermalShaderManager get() {
        return INSTANCE;
    }

    // ==================== 状态设置 ====================

    public void setShaderInstance(ShaderInstance shaderInstance) {
        this.shaderInstance = shaderInstance;
    }

    /**
     * 仅在着色器名为热成像时更新激活状态.
     */
    public void setActive(String shaderName, boolean active) {
        // Calls naming any other shader are ignored, so only the thermal shader's name changes the
        // target state.
        if (THERMAL_SHADER_NAME.equals(shaderName)) {
            this.thermalActive = active;
        }
    }

    // ==================== 查询方法 ====================

    public boolean isThermalActive() {
        // 渐变进度 > 0.01 即视为激活
        return activationProgress > 0.01F;
    }

    public float getActivationProgress() {
        return activationProgress;
    }

    // ==================== 每 tick 状态渐变 ====================

    /**
     * 推进激活渐变进度.
     */
    public void tick() {
        float target = this.thermalActive ? 1.0F : 0.0F;
        // Math.min and Math.max stop the step at the target, so progress lands exactly on 0 or 1
        // and never overshoots. When progress already equals the target, nothing changes.
        if (this.activationProgress < target) {
            this.activationProgress = Math.min(this.activationProgress + ACTIVATION_RATE, target);
        } else if (this.activationProgress > target) {
            this.activationProgress = Math.max(this.activationProgress - DEACTIVATION_RATE, target);
        }
    }

    // ==================== 后处理渲染 ====================

    /**
     * 执行热成像后处理通道.
     *
     * <p>
     * 入口处 {@code activationProgress < 0.01} 或着色器未就绪时跳过.
     */
    public void renderPostProcess(float partialTick) {
        if (this.activationProgress < 0.01F || this.shaderInstance == null) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        RenderTarget mainTarget = mc.getMainRenderTarget();
        int width = mainTarget.width;
        int height = mainTarget.height;

        ensureIntermediateFbo(width, height);
        RenderTarget sourceTarget = this.intermediateFbo;
        if (sourceTarget == null) {
            return;
        }

        // 保存渲染状态 (matrix/color 返回的是活引用, 必须复制快照,
        // 否则后续 set 会原地修改)
        Matrix4f savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting savedSorting = RenderSystem.getVertexSorting();
        Matrix4f savedModelView = new Matrix4f(RenderSystem.getModelViewMatrix());
        int savedSampler0 = RenderSystem.getShaderTexture(0);
        float[] savedShaderColor = RenderSystem.getShaderColor().clone();

        try {
            // 1. Blit mainTarget 颜色缓冲到中间 FBO
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainTarget.frameBufferId);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, sourceTarget.frameBufferId);
            // A same-size nearest copy of colour only. It gives the shader a separate texture to
            // read instead of the framebuffer it is drawing into.
            GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                    GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);

            // 2. 切回 mainTarget 写入 (同时设置视口)
            mainTarget.bindWrite(true);

            // 3. 绑定中间 FBO 颜色纹理作为输入
            RenderSystem.setShaderTexture(0, sourceTarget.getColorTextureId());
            this.shaderInstance.setSampler("Sampler0", sourceTarget.getColorTextureId());

            // 4. 传送时间/强度 uniform
            Uniform timeUniform = this.shaderInstance.getUniform("Time");
            if (timeUniform != null) {
                // Milliseconds wrap every 100 seconds before scaling, which keeps the float small.
                // For example, 123456789 ms gives 56789, so 56.789 plus partialTick times 0.05.
                timeUniform.set((System.currentTimeMillis() % 100000L) / 1000.0F + partialTick * 0.05F);
            }
            Uniform progressUniform = this.shaderInstance.getUniform("ActivationProgress");
            if (progressUniform != null) {
                progressUniform.set(this.activationProgress);
            }

            // 5. 设置正交投影
            Matrix4f ortho = new Matrix4f().setOrtho(0, width, height, 0, 1000f, 3000f);
            // The origin is top-left with y pointing down, matching the quad's pixel coordinates.
            // The model-view shift of -2000 places the z = 0 quad inside the 1000 to 3000 depth
            // range so it is not clipped.
            RenderSystem.setProjectionMatrix(ortho, VertexSorting.ORTHOGRAPHIC_Z);
            RenderSystem.getModelViewMatrix().identity().translate(0, 0, -2000f);
            RenderSystem.applyModelViewMatrix();

            // 6. 应用热成像着色器
            this.shaderInstance.apply();

            // With depth test, depth writes and blending off, the quad replaces every pixel
            // regardless of scene depth.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableBlend();

            // 7. 绘制全屏四边形
            BufferBuilder buffer = Tesselator.getInstance().begin(
                    VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            // Vertices at screen y = height get v = 0 because texture rows start at the bottom, so
            // the copied image is drawn upright.
            buffer.addVertex(0, height, 0).setUv(0, 0).setColor(255, 255, 255, 255);
            buffer.addVertex(width, height, 0).setUv(1, 0).setColor(255, 255, 255, 255);
            buffer.addVertex(width, 0, 0).setUv(1, 1).setColor(255, 255, 255, 255);
            buffer.addVertex(0, 0, 0).setUv(0, 1).setColor(255, 255, 255, 255);
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        } finally {
            // 8. 清理 + 恢复状态
            this.shaderInstance.clear();
            // This cleanup runs even if drawing throws, so the shader is cleared and the main
            // target is bound again before the saved matrices, sampler and colour are put back.
            mainTarget.bindWrite(true);
            RenderSystem.setProjectionMatrix(savedProjection, savedSorting);
            RenderSystem.getModelViewMatrix().set(savedModelView);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setShaderTexture(0, savedSampler0);
            RenderSystem.setShaderColor(savedShaderColor[0], savedShaderColor[1],
                    savedShaderColor[2], savedShaderColor[3]);
            // Depth and blend are set to fixed states (depth on and writable, blend off) rather
            // than to values read beforehand.
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
        }
    }

    // ==================== 内部工具 ====================

    /**
     * 确保中间 FBO 尺寸匹配当前主 FBO 尺寸 (尺寸变化时重建).
     * clearColor = 0 (透明背景); useDepth = false (中间 FBO 不需要深度).
     */
    private void ensureIntermediateFbo(int width, int height) {
        // The existing target is kept when both dimensions match. Otherwise the old target's GPU
        // buffers are released before the replacement is allocated, and the first call simply
        // creates one.
        if (this.intermediateFbo != null && this.intermediateFbo.width == width
                && this.intermediateFbo.height == height) {
            return;
        }
        if (this.intermediateFbo != null) {
            this.intermediateFbo.destroyBuffers();
        }
        this.intermediateFbo = new TextureTarget(width, height, false, Minecraft.ON_OSX);
        this.intermediateFbo.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    }

}
