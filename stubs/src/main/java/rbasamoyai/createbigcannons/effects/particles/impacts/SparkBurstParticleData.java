// Stand-in for CBC's SparkBurstParticleData (not the real class).
package rbasamoyai.createbigcannons.effects.particles.impacts;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import rbasamoyai.createbigcannons.index.CBCParticleTypes;

public record SparkBurstParticleData(float red, float green, float blue, boolean deflected, int count) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return CBCParticleTypes.SPARK_BURST;
    }
}
