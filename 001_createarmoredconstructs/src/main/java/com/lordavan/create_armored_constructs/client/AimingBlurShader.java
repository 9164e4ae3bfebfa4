/*
 * Supplies render types for drawing an aiming overlay from a texture, either through a blur shader
 * or as plain solid-color quads. The shader arrives through setInstance and the blur strength
 * through setRadius. Both sit in static fields that the shader suppliers read each time the state
 * is applied, so they must be set before drawing, or the supplier yields null. Textured types are
 * memoized per texture id. Their suppliers also push a wrapping time value, the thermal-vision
 * flag from AimingModeManager and a texture-alpha switch.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.client.aiming.AimingModeManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class AimingBlurShader {
    
    /**
     * Null until setInstance runs; each supplier below checks for null and then skips all uniform
     * updates.
     */
    @Nullable
    private static ShaderInstance instance;
    private AimingBlurShader() {}
    
    /**
     * Volatile, so a radius set on another thread is seen when the blur supplier reads it. Nothing
     * here resets it, so the last value set persists.
     */
    private static volatile float currentRadius = 0F;
    
    public static void setInstance(ShaderInstance s) {
        instance = s;
    }
    
    public static @Nullable ShaderInstance getInstance() {
        return instance;
    }
    
    public static void setRadius(float r) {
        currentRadius = r;
    }
    
    public static final VertexFormat VERTEX_FORMAT = DefaultVertexFormat.POSITION_TEX_COLOR;
    
    /**
     * Util.memoize caches one RenderType per texture id, so repeated renderType calls with the
     * same id return the same object. The id is part of the name so that each cached type stays
     * distinct.
     */
    private static final Function<ResourceLocation, RenderType> RENDER_TYPE =
            Util.memoize(texId -> RenderType.create(
                    "arcon_aiming_blur_" + texId,
                    VERTEX_FORMAT,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    false,
                    RenderType.CompositeState.builder()
                            .setShaderState(new RenderStateShard.ShaderStateShard(() -> {
                                // Each uniform is looked up by name and skipped if the loaded
                                // shader does not declare it, so a shader lacking one still
                                // renders.
                                ShaderInstance s = getInstance();
                                if (s != null) {
                                    Uniform u = s.getUniform("BlurRadius");
                                    if (u != null) u.set(currentRadius);
                                    Uniform t = s.getUniform("Time");
                                    // Milliseconds modulo 100000, divided by 1000, give seconds
                                    // from 0 to just under 100, wrapping every 100 s; e.g. a clock
                                    // ending in 123456 ms yields 23456 ms, so 23.456. Keeping the
                                    // value small preserves float precision.
                                    if (t != null) t.set((System.currentTimeMillis() % 100000L) / 1000F);
                                    Uniform tv = s.getUniform("ThermalVisionActive");
                                    if (tv != null) tv.set(AimingModeManager.get().isThermalVisionActive() ? 1.0F : 0.0F);
                                    Uniform ua = s.getUniform("UseTextureAlpha");
                                    // This flag is zero here and one in the no-blur type; it and
                                    // the radius are the only differences between the two shader
                                    // suppliers.
                                    if (ua != null) ua.set(0.0F);
                                }
                                return s;
                            }))
                            .setTextureState(new RenderStateShard.TextureStateShard(texId, false, false))
                            .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                            .setCullState(RenderStateShard.NO_CULL)
                            .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                            .createCompositeState(false)
            ));

    public static RenderType renderType(ResourceLocation fboTextureId) {
        return RENDER_TYPE.apply(fboTextureId);
    }
    
    private static final Function<ResourceLocation, RenderType> RENDER_TYPE_NO_BLUR =
            Util.memoize(texId -> RenderType.create(
                    "arcon_aiming_no_blur_" + texId,
                    VERTEX_FORMAT,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    false,
                    RenderType.CompositeState.builder()
                            .setShaderState(new RenderStateShard.ShaderStateShard(() -> {
                                ShaderInstance s = getInstance();
                                if (s != null) {
                                    Uniform u = s.getUniform("BlurRadius");
                                    // The radius is forced to zero whatever setRadius stored, so
                                    // this type draws the texture unblurred through the same
                                    // shader.
                                    if (u != null) u.set(0F);
                                    Uniform t = s.getUniform("Time");
                                    if (t != null) t.set((System.currentTimeMillis() % 100000L) / 1000F);
                                    Uniform tv = s.getUniform("ThermalVisionActive");
                                    if (tv != null) tv.set(AimingModeManager.get().isThermalVisionActive() ? 1.0F : 0.0F);
                                    Uniform ua = s.getUniform("UseTextureAlpha");
                                    if (ua != null) ua.set(1.0F);
                                }
                                return s;
                            }))
                            .setTextureState(new RenderStateShard.TextureStateShard(texId, false, false))
                            .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                            .setCullState(RenderStateShard.NO_CULL)
                            .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                            .createCompositeState(false)
            ));

    public static RenderType renderTypeNoBlur(ResourceLocation textureId) {
        return RENDER_TYPE_NO_BLUR.apply(textureId);
    }
    
    /**
     * Built once rather than per texture, from position-color quads with sort-on-upload enabled,
     * no depth test and color-only writes. These quads blend over whatever is already drawn and
     * leave the depth buffer untouched.
     */
    private static final RenderType SOLID_COLOR_TYPE = RenderType.create(
            "arcon_solid_color",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorShader))
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false)
    );

    public static RenderType solidColor() {
        return SOLID_COLOR_TYPE;
    }
}
