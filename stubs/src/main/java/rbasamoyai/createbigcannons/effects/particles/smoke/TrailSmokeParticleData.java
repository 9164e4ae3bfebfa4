// Stand-in for CBC's TrailSmokeParticleData (not the real class).
package rbasamoyai.createbigcannons.effects.particles.smoke;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import rbasamoyai.createbigcannons.index.CBCParticleTypes;

public record TrailSmokeParticleData(int lifetime) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return CBCParticleTypes.TRAIL_SMOKE;
    }
}
