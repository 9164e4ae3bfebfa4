/*
 * Turns an incident's fuel, remaining ammunition, pressure, venting and confinement into a clamped
 * explosion strength. Both strength overloads compute a base from fuel energy, weighting remaining
 * ammo so the weight runs from 0.35 when none is left to 1.0 when all of it is left. Both then
 * pass the base to finish, which applies the shared pressure, confinement, venting and
 * seeded-variance factors.
 */
package com.lordavan.create_armored_constructs.cookoff;

import java.util.Random;

/**
 * Converts incident fuel, pressure and confinement into a final explosion strength.
 */
public final class CookoffExplosionCalculator {
    /**
     * Example: explosive 25 with half the ammo left gives 25 × 0.675 = 16.875, so the base is 0.8
     * + 0.32 × √16.875 ≈ 2.11. When fuel ammo is zero or less the result is 0.
     */
    public static double strength(AmmoCookoffIncident i, double multiplier, double confinementMultiplier, double cap) {
        double remainingFraction = i.fuel.ammo() > 0 ? i.remainingAmmo / i.fuel.ammo() : 0.0;
        double effective = i.fuel.explosive() * (0.35 + 0.65 * remainingFraction);
        double base = 0.8 + 0.32 * Math.sqrt(Math.max(0.0, effective));
        if (i.fuel.ammo() <= 0.0) return 0.0;
        return finish(i, base, multiplier, confinementMultiplier, cap);
    }

    /** Configurable curve mapping propellant and explosive energy to explosion strength. */
    public record Balance(double propellantDamage, double energyScale, double exponent, double minimum, double curveScale) {}

    public static double strength(
            AmmoCookoffIncident i, double multiplier, double confinementMultiplier, double cap, Balance balance) {
        // The fraction is clamped to [0,1], and propellant pressure adds to energy at the
        // propellantDamage weight. Non-positive or non-finite energy returns 0 before Math.pow is
        // reached.
        double fraction = i.fuel.ammo() > 0 ? Math.clamp(i.remainingAmmo / i.fuel.ammo(), 0.0, 1.0) : 0.0;
        double energy = (i.fuel.explosive() + balance.propellantDamage * i.fuel.pressure())
                * (0.35 + 0.65 * fraction) * balance.energyScale;
        if (i.fuel.ammo() <= 0.0 || energy <= 0.0 || !Double.isFinite(energy)) return 0.0;
        double base = balance.minimum + balance.curveScale * Math.pow(energy, balance.exponent);
        return finish(i, base, multiplier, confinementMultiplier, cap);
    }

    private static double finish(AmmoCookoffIncident i, double base, double multiplier, double confinementMultiplier, double cap) {
        // Seconds since ignition at 20 ticks each, at least 1. Venting history over that time
        // gives a fraction that cuts strength by up to 35%.
        double elapsed = Math.max(1.0, (i.age - i.ignitionTicks) / 20.0);
        double ventingFraction = Math.clamp(i.ventingHistory / elapsed, 0.0, 1.0);
        // Seeding with the incident's seed gives the same ±10% variance on every call. Pressure
        // counts only up to 18, adding at most 45%. Confinement 0 leaves the factor at 1, and full
        // confinement applies confinementMultiplier.
        double variance = 0.90 + new Random(i.randomSeed).nextDouble() * 0.20;
        double pressureFactor = 1.0 + Math.min(i.pressure, 18.0) * 0.025;
        double confinementFactor = 1.0 + (confinementMultiplier - 1.0) * i.confinement;
        return Math.clamp(base * pressureFactor * confinementFactor
                * (1.0 - ventingFraction * 0.35) * variance * multiplier, 0.0, cap);
    }

    private CookoffExplosionCalculator() {}
}
