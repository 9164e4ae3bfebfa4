/*
 * A smoke particle that forwards every argument unchanged to the flame particle constructor,
 * passing true as its final flag.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

final class CookoffSmokeParticle extends CookoffFlameParticle {
    CookoffSmokeParticle(Vec3 position, Vec3 velocity, Vec3 vehicleVelocity, UUID parent, long seed, int lifetime, int phase, float diameter, float roll) {
        super(position, velocity, vehicleVelocity, parent, seed, lifetime, phase, diameter, roll, true);
    }
}
