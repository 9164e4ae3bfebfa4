/*
 * Client particle for a faint dust puff that rises, widens and fades over 24 to 36 ticks. The
 * constructor fixes motion, tint, base size and a peak opacity for each particle. tick then
 * recomputes upward speed, roll, size and alpha from the particle's age. The nested Provider
 * cycles through three sprite variants, so successive puffs differ.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/** Low-alpha dust particle that drifts upward, grows and fades. */
public final class ArmorImpactDustParticle extends TextureSheetParticle {
    private final float baseSize;
    private final float opacity;

    private ArmorImpactDustParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double dx,
            double dy,
            double dz,
            SpriteSet sprites,
            int variant
    ) {
        super(level, x, y, z, dx, dy, dz);
        // Replace the randomized start velocity with the given sideways motion and an upward drift.
        xd = dx;
        // Upward speed starts at 0.045 plus 55% of |dy|, e.g. dy = -0.1 gives 0.1; from the first
        // tick on, tick caps it at 0.055.
        yd = 0.045 + Math.abs(dy) * 0.55;
        zd = dz;
        hasPhysics = true;
        friction = 0.9F;
        gravity = 0.0F;
        lifetime = 24 + random.nextInt(13);
        baseSize = 0.18F + random.nextFloat() * 0.11F;
        quadSize = baseSize;
        opacity = 0.32F + random.nextFloat() * 0.12F;
        // Starts invisible; tick fades it in.
        alpha = 0.0F;
        rCol = 0.96F;
        gCol = 0.97F;
        bCol = 1.0F;
        roll = oRoll = (random.nextFloat() - 0.5F) * 0.7F;
        // The variant is passed as an age out of 2, so variants 0, 1 and 2 take the start, middle
        // and end of the sprite set.
        setSprite(sprites.get(variant, 2));
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick can remove the particle once its age reaches the lifetime, and then there is
        // nothing to update.
        if (!isAlive()) {
            return;
        }

        yd = Math.min(0.055, yd + 0.003);
        oRoll = roll;
        roll += 0.004F;
        // Worked example: at life 0.5 the size is 1.85 times baseSize and alpha is opacity times
        // 0.25; the age / 3 term ramps alpha in over the first three ticks.
        float life = (float) age / (float) lifetime;
        quadSize = baseSize * (1.0F + life * 1.7F);
        alpha = opacity * Math.min(1.0F, age / 3.0F) * Mth.square(1.0F - life);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        /**
         * Rotating index shared by every particle this provider creates: 0, 1, 2, 0, and so on.
         */
        private int variant;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double dx,
                double dy,
                double dz
        ) {
            int selected = variant;
            variant = (variant + 1) % 3;
            return new ArmorImpactDustParticle(level, x, y, z, dx, dy, dz, sprites, selected);
        }
    }
}
