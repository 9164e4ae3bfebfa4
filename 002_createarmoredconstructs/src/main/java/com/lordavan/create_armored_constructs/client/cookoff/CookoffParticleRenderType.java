/*
 * The particle sheet shared by the cook-off flames, fireballs and the composited CBC smoke. Giving
 * them one render type puts them in one queue of the particle engine, which CookoffJetRenderer
 * sorts far to near, and draws them in one translucent batch with the mod's own particle shader.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

public final class CookoffParticleRenderType implements ParticleRenderType {
    /** The single instance; it is also the key of the cook-off queue in the particle engine. */
    public static final CookoffParticleRenderType INSTANCE = new CookoffParticleRenderType();
    /**
     * The arcon:cookoff_particle core shader, set by CookoffClientRegistration when shaders load.
     * It stays null until then, or if it failed to load.
     */
    public static ShaderInstance shader;

    private CookoffParticleRenderType() {}

    @Override
    public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
        // Read once, so a shader reload between the check and the call cannot pass null. Without
        // the mod's shader the particles still draw with vanilla's particle shader.
        ShaderInstance loaded = shader;
        RenderSystem.setShader(loaded != null ? () -> loaded : GameRenderer::getParticleShader);
        // Same state as vanilla's translucent particle sheet: the particle atlas, standard alpha
        // blending and depth writes (the queue is sorted far to near, so writes do not cut off
        // particles behind).
        RenderSystem.depthMask(true);
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    public String toString() {
        return "arcon:cookoff_particle";
    }
}
