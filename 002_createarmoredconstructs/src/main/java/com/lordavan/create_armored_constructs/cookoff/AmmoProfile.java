/*
 * Describes the per-unit reactive facets of one kind of ammunition, with fixed archetypes per type
 * and helpers that mark a profile damp or fold a charge into it.
 */
package com.lordavan.create_armored_constructs.cookoff;

/** Physical ammunition facets. */
public record AmmoProfile(AmmoType type, double units, double sensitivity, double burn, double pressure, double explosive, boolean damp) {
    public static final AmmoProfile NONE = new AmmoProfile(AmmoType.NONE, 0, 0, 0, 0, 0, false);

    public static AmmoProfile of(AmmoType type) {
        return switch (type) {
            case PROPELLANT -> new AmmoProfile(type, 1, 1.40, 1.50, 1.70, 0.80, false);
            case EXPLOSIVE_SHELL -> new AmmoProfile(type, 1, 1.10, 1.00, 1.20, 2.00, false);
            case CARTRIDGE, AUTOCANNON_AMMO -> new AmmoProfile(type, 1, 1.00, 0.80, 0.80, 0.65, false);
            // Projectiles carry a unit but no burn, pressure or explosive, so reactive() is false
            // for them.
            case PROJECTILE -> new AmmoProfile(type, 1, 0.15, 0, 0, 0, false);
            default -> NONE;
        };
    }

    public AmmoProfile moist() { return new AmmoProfile(type, units, sensitivity, burn, pressure, explosive, true); }
    public boolean reactive() { return units > 0 && (burn > 0 || pressure > 0 || explosive > 0); }

    public AmmoProfile withCharge(AmmoType chargeType) {
        AmmoProfile charge = AmmunitionProfiles.archetype(chargeType);
        // The combined round becomes a single CARTRIDGE unit: sensitivity takes the higher of the
        // two values, the other facets add, and damp is kept from this profile.
        return new AmmoProfile(AmmoType.CARTRIDGE, 1, Math.max(sensitivity, charge.sensitivity()), burn + charge.burn(), pressure + charge.pressure(), explosive + charge.explosive(), damp);
    }
}
