// Stand-in for CBC's ShellExplosionSmokeParticle (not the real class): a drifting smoke puff.
package rbasamoyai.createbigcannons.effects.particles.smoke;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

public class ShellExplosionSmokeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    public ShellExplosionSmokeParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.sprites = sprites;
        this.lifetime = 40;
    }

    public SpriteSet getSprites() {
        return sprites;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<ShellExplosionSmokeParticleData> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ShellExplosionSmokeParticleData data, ClientLevel level, double x, double y, double z,
                                       double dx, double dy, double dz) {
            ShellExplosionSmokeParticle particle = new ShellExplosionSmokeParticle(level, x, y, z, dx, dy, dz, sprites);
            particle.setLifetime(data.lifetime());
            return particle;
        }
    }
}
