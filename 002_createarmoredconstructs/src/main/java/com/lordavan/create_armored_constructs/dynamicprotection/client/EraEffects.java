/*
 * Plays an explosion particle and an explosion sound at a position, each controlled by the
 * client's era config.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.client;

import com.lordavan.create_armored_constructs.config.ArconClientConfig;
import com.lordavan.create_armored_constructs.config.ArconConfigs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class EraEffects {
    private EraEffects() {
    }

    public static void play(Vec3 position) {
        ClientLevel level = Minecraft.getInstance().level;
        // Positions with NaN or infinite coordinates are dropped before any particle or sound is
        // made.
        if (level == null || !Double.isFinite(position.x) || !Double.isFinite(position.y) || !Double.isFinite(position.z)) return;
        ArconClientConfig.EraCategory settings = ArconConfigs.client().era;
        if (settings.particles.get()) level.addParticle(ParticleTypes.EXPLOSION, position.x, position.y, position.z, 0.0, 0.0, 0.0);
        // A volume of 0 turns the sound off; the pitch is fixed at 1.3, and false plays it with no
        // distance delay.
        if (settings.volume.get() > 0.0) {
            level.playLocalSound(position.x, position.y, position.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS,
                    (float) settings.volume.get(), 1.3f, false);
        }
    }
}
