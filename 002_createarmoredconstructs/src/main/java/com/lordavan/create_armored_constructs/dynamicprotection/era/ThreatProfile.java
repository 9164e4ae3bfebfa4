/*
 * Describes one incoming threat as non-negative, finite quantities, with incidence limited to
 * 0..1. safeProduct guards every multiplication, so scaling and energy never overflow to infinity,
 * which the constructor would reject.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import net.minecraft.resources.ResourceLocation;

public record ThreatProfile(
        ResourceLocation type,
        double penetration,
        double kineticPower,
        double explosivePower,
        double shapedChargePower,
        double velocity,
        double mass,
        double incidence
) {
    public ThreatProfile {
        if (type == null || !valid(penetration) || !valid(kineticPower) || !valid(explosivePower)
                || !valid(shapedChargePower) || !valid(velocity) || !valid(mass)
                || !valid(incidence) || incidence > 1.0D) {
            throw new IllegalArgumentException("Invalid impact values");
        }
    }

    private static boolean valid(double value) { return Double.isFinite(value) && value >= 0.0D; }

    public static double safeProduct(double a, double b) {
        if (a < 0.0D || b < 0.0D || !Double.isFinite(a) || !Double.isFinite(b)) {
            throw new IllegalArgumentException("Invalid impact factor");
        }
        if (a == 0.0D || b == 0.0D) return 0.0D;
        // Comparing against MAX_VALUE / b before multiplying saturates instead of overflowing;
        // e.g. 1e200 times 1e200 returns Double.MAX_VALUE.
        return a > Double.MAX_VALUE / b ? Double.MAX_VALUE : a * b;
    }

    public static double kineticEnergy(double mass, double velocity) {
        return safeProduct(safeProduct(mass, 0.5D), safeProduct(velocity, velocity));
    }

    public double magnitude() {
        // kineticPower is left out, so only penetration, explosive and shaped-charge power decide
        // activation and overmatch.
        return Math.max(penetration, Math.max(explosivePower, shapedChargePower));
    }

    public ThreatProfile scale(double ratio) {
        // Power and mass values are scaled while velocity and incidence are kept; ratio must be
        // finite and non-negative or safeProduct throws.
        return new ThreatProfile(type, safeProduct(penetration, ratio), safeProduct(kineticPower, ratio),
                safeProduct(explosivePower, ratio), safeProduct(shapedChargePower, ratio),
                velocity, safeProduct(mass, ratio), incidence);
    }
}
