/*
 * Spreads a debris cluster's gas-pressure impulse over ticks and caps the velocity change it may
 * add.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import net.minecraft.world.phys.Vec3;

/** Impulsive gas-pressure envelope for one detached subassembly. */
public final class DebrisPressurePulse {
    private DebrisPressurePulse() {}

    /** Immediate force followed by a short linear wake, with an exact total of one. */
    public static double fraction(int age, int ticks) {
        if (ticks <= 0 || age < 0 || age >= ticks)
            return 0.0;
        if (ticks == 1)
            return 1.0;
        if (age == 0)
            return 0.70;
        int wakeTicks = ticks - 1;
        // Ages 1 to ticks-1 share the remaining 0.30 linearly; with ticks at 4 they get 0.15, 0.10
        // and 0.05.
        return 0.60 * (ticks - age) / (wakeTicks * (wakeTicks + 1.0));
    }

    /** Clips the requested delta along its direction so the resulting speed stays within the limit. */
    public static Vec3 boundedDelta(Vec3 existing, Vec3 requested, double limit) {
        double amount = requested.length();
        double load = existing.lengthSqr();
        if (!Double.isFinite(amount + load + limit) || amount <= 0 || limit <= 0 || load >= limit * limit)
            return Vec3.ZERO;
        Vec3 normal = requested.scale(1.0 / amount);
        double blocked = existing.dot(normal);
        // This is the positive root of |existing + t*normal| = limit; existing (3,0,0), requested
        // (10,0,0) and limit 5 give room 2 and a final speed of 5.
        double room = Math.max(0.0, -blocked + Math.sqrt(blocked * blocked + limit * limit - load));
        return normal.scale(Math.min(amount, room));
    }
}
