// Stand-in for CBC's ShellExplosionSmokeParticleData (not the real class).
package rbasamoyai.createbigcannons.effects.particles.smoke;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import rbasamoyai.createbigcannons.index.CBCParticleTypes;

public record ShellExplosionSmokeParticleData(int lifetime, float scale) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return CBCParticleTypes.SHELL_EXPLOSION_SMOKE;
    }
}
