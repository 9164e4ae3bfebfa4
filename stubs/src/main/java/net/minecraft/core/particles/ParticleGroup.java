// Stand-in for Minecraft's ParticleGroup (not the real class): only what the arcon mod uses.
package net.minecraft.core.particles;

public class ParticleGroup {
    public static final ParticleGroup SPORE_BLOSSOM = new ParticleGroup(1000);
    private final int limit;

    public ParticleGroup(int limit) { this.limit = limit; }

    public int getLimit() { return limit; }
}
