// Stand-in for Minecraft's ParticleRenderType (not the real class): named sheet kinds; begin hands out a
// list-backed BufferBuilder.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.texture.TextureManager;
import org.jetbrains.annotations.Nullable;

public interface ParticleRenderType {
    ParticleRenderType TERRAIN_SHEET = new Simple("TERRAIN_SHEET", false);
    ParticleRenderType PARTICLE_SHEET_OPAQUE = new Simple("PARTICLE_SHEET_OPAQUE", false);
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new Simple("PARTICLE_SHEET_TRANSLUCENT", true);
    ParticleRenderType PARTICLE_SHEET_LIT = new Simple("PARTICLE_SHEET_LIT", false);
    ParticleRenderType CUSTOM = new Simple("CUSTOM", false) {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) { return null; }
    };
    ParticleRenderType NO_RENDER = new Simple("NO_RENDER", false) {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) { return null; }
    };

    @Nullable
    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

    default boolean isTranslucent() { return true; }

    class Simple implements ParticleRenderType {
        private final String name;
        private final boolean translucent;

        Simple(String name, boolean translucent) {
            this.name = name;
            this.translucent = translucent;
        }

        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            // Only begins quads in the particle format; Minecraft's types also set blending and
            // bind their atlas texture here.
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override public boolean isTranslucent() { return translucent; }
        @Override public String toString() { return name; }
    }
}
