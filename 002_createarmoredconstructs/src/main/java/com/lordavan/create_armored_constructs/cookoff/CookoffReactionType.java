/*
 * Picks how ammunition reacts to a hit, with the same seed always giving the same result.
 */
package com.lordavan.create_armored_constructs.cookoff;

import java.util.Random;

/** Reaction chosen deterministically from a seed and the given chances. */
public enum CookoffReactionType {
    NONE,
    DELAYED_COOKOFF,
    IMMEDIATE_DETONATION;

    /**
     * Two draws from one seeded Random: the first decides ignition against ignitionChance, and the
     * second splits ignition into immediate or delayed. An ignitionChance of 0 always gives NONE.
     */
    public static CookoffReactionType choose(long seed, double ignitionChance, double immediateFraction) {
        Random random = new Random(seed);
        if (random.nextDouble() >= Math.clamp(ignitionChance, 0, 1)) return NONE;
        return random.nextDouble() < Math.clamp(immediateFraction, 0, 1)
            ? IMMEDIATE_DETONATION
            : DELAYED_COOKOFF;
    }
}
