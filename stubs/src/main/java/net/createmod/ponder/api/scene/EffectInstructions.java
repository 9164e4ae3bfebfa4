// Stand-in for Ponder's EffectInstructions (not the real interface): only what the arcon mod uses.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.api.ParticleEmitter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

public interface EffectInstructions {
    void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles);

    <T extends ParticleOptions> ParticleEmitter simpleParticleEmitter(T data, Vec3 motion);

    <T extends ParticleOptions> ParticleEmitter particleEmitterWithinBlockSpace(T data, Vec3 motion);

    void indicateSuccess(BlockPos pos);

    void indicateRedstone(BlockPos pos);
}
