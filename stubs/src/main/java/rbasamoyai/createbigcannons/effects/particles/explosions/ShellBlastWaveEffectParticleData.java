// Stand-in for CBC's ShellBlastWaveEffectParticleData (not the real class).
package rbasamoyai.createbigcannons.effects.particles.explosions;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import rbasamoyai.createbigcannons.index.CBCParticleTypes;

public record ShellBlastWaveEffectParticleData(float blastRadius, Holder<SoundEvent> soundEvent, SoundSource soundSource,
                                               float volume, float pitch, float airAbsorption, float power) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return CBCParticleTypes.SHELL_BLAST_WAVE;
    }
}
