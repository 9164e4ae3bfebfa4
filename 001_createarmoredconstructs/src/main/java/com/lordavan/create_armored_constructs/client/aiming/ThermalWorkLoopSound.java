/*
 * Looping, player-relative sound for thermal vision that starts with no delay at half volume and
 * normal pitch. On every tick it stops itself as soon as aiming mode is inactive, thermal vision
 * is off, or the client config disables the work-loop sound.
 */
package com.lordavan.create_armored_constructs.client.aiming;

import com.lordavan.create_armored_constructs.config.ArconConfigs;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class ThermalWorkLoopSound extends AbstractTickableSoundInstance {
    public ThermalWorkLoopSound(SoundEvent soundEvent) {
        super(soundEvent, SoundSource.PLAYERS, RandomSource.create());
        this.looping = true;
        this.delay = 0;
        this.volume = 0.5f;
        this.pitch = 1.0f;
        // Relative positioning keeps the sound at the listener rather than at a fixed point in the
        // world.
        this.relative = true;
    }

    @Override
    public void tick() {
        if (!AimingModeManager.get().isActive()
                || !AimingModeManager.get().isThermalVisionActive()
                || !ArconConfigs.client().thermal.workLoopSoundEnabled.get()) {
            this.stop();
        }
    }
}
