// Stand-in for Minecraft's ParticleOptions (not the real class): only what the arcon mod uses.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
