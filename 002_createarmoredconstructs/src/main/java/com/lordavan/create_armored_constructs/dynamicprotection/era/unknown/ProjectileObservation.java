/*
 * Captures the measured traits of a projectile for UnknownProjectileThreatAnalyzer. The compact
 * constructor normalizes every input, so analysis never sees NaN, infinity, negatives or a null
 * name. The with methods return modified copies that pass through the same normalization.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era.unknown;

public record ProjectileObservation(
        double speed,
        double mass,
        double incoming,
        double incidence,
        double penetration,
        double toughness,
        double caliber,
        double explosive,
        double shaped,
        double burstSpread,
        int burstCount,
        double burstPenetration,
        double burstSpeed,
        boolean finStabilized,
        boolean sabot,
        boolean directional,
        boolean fragmentation,
        String name
) {
    public ProjectileObservation {
        speed = safe(speed);
        mass = safe(mass);
        incoming = safe(incoming);
        // Incidence is also capped at 1, matching the 0..1 range ThreatProfile requires.
        incidence = Math.min(1, safe(incidence));
        penetration = safe(penetration);
        toughness = safe(toughness);
        caliber = safe(caliber);
        explosive = safe(explosive);
        shaped = safe(shaped);
        burstSpread = safe(burstSpread);
        burstCount = Math.max(0, burstCount);
        burstPenetration = safe(burstPenetration);
        burstSpeed = safe(burstSpeed);
        name = name == null ? "" : name;
    }

    private static double safe(double value) {
        // Anything not finite and positive becomes 0; e.g. -3 and NaN both become 0, while 2.5
        // stays.
        return Double.isFinite(value) && value > 0 ? value : 0;
    }

    public ProjectileObservation withExplosion(double value) {
        // Keeps the larger explosive value, so a weaker later explosion never lowers what was
        // already seen.
        return new ProjectileObservation(speed, mass, incoming, incidence, penetration, toughness,
                caliber, Math.max(explosive, value), shaped, burstSpread, burstCount, burstPenetration,
                burstSpeed, finStabilized, sabot, directional, fragmentation, name);
    }

    public ProjectileObservation withBurst(
            double spread,
            int count,
            double armorPenetration,
            double armorSpeed,
            boolean directionallyAligned
    ) {
        // Replaces all burst fields and overwrites directional with the alignment result, while
        // fragmentation and the other traits stay as observed.
        return new ProjectileObservation(speed, mass, incoming, incidence, penetration, toughness,
                caliber, explosive, shaped, spread, count, armorPenetration, armorSpeed,
                finStabilized, sabot, directionallyAligned, fragmentation, name);
    }
}
