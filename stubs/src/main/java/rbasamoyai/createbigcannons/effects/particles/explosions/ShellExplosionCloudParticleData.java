// Stand-in for CBC's ShellExplosionCloudParticleData (not the real class).
package rbasamoyai.createbigcannons.effects.particles.explosions;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import rbasamoyai.createbigcannons.index.CBCParticleTypes;

public record ShellExplosionCloudParticleData(float scale, boolean plume) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return CBCParticleTypes.SHELL_EXPLOSION_CLOUD;
    }
}
