// Stand-in for CBC's ShellExplosionCloudParticle (not the real class): an invisible emitter that puffs smoke for a few ticks.
package rbasamoyai.createbigcannons.effects.particles.explosions;

import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import rbasamoyai.createbigcannons.CBCClientCommon;
import rbasamoyai.createbigcannons.effects.particles.smoke.ShellExplosionSmokeParticleData;

public class ShellExplosionCloudParticle extends NoRenderParticle {
    private final float power;
    private final boolean blast;

    public ShellExplosionCloudParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                                       float power, boolean blast) {
        super(level, x, y, z, dx, dy, dz);
        this.power = power;
        this.blast = blast;
        this.lifetime = Math.max(1, (int) Math.ceil(power));
    }

    public float getPower() {
        return power;
    }

    /** Each tick: one column puff (unless particles are minimal) and, for blasts, one spread puff; dies after its lifetime. */
    @Override
    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        if (CBCClientCommon.getParticleStatus() != ParticleStatus.MINIMAL) {
            level.addParticle(new ShellExplosionSmokeParticleData(40, power), true, x, y + age * 0.1, z, 0.0, 0.05, 0.0);
        }
        if (blast && CBCClientCommon.getParticleStatus() == ParticleStatus.ALL) {
            double spread = power * 0.05;
            level.addParticle(new ShellExplosionSmokeParticleData(30, power * 0.5f), true, x, y, z,
                (random.nextDouble() - 0.5) * spread, random.nextDouble() * spread, (random.nextDouble() - 0.5) * spread);
        }
    }

    public static class Provider implements ParticleProvider<ShellExplosionCloudParticleData> {
        public Provider() {
        }

        @Override
        public Particle createParticle(ShellExplosionCloudParticleData data, ClientLevel level, double x, double y, double z,
                                       double dx, double dy, double dz) {
            return new ShellExplosionCloudParticle(level, x, y, z, dx, dy, dz, data.scale(), data.plume());
        }
    }
}
