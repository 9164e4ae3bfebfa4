/*
 * Decides how a protection platform responds to one hit, and picks a stable sector when the hit
 * point gives none. resolve runs a fixed ladder: activation gates, then sector coverage, then
 * catastrophic overmatch, then the interception formula. It returns the outcome together with the
 * residual threat that gets through. fallbackSector hashes the impact position, projectile id and
 * fingerprint, so the same impact always maps to the same piece.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import java.util.UUID;

public final class EraResolver {
    private EraResolver() {}

    public record Settings(
            boolean enabled,
            double effectiveness,
            boolean destroyPlatforms,
            double catastrophicMultiplier
    ) {}

    public static ImpactResolution resolve(
            EraRules rules,
            int occupiedPieces,
            int sector,
            ThreatProfile threat,
            Settings settings
    ) {
        EraRules.Interaction interaction = rules.interactions().get(threat.type());
        // EraRules only allows a slotCost that divides 8, so capacity is 8, 4, 2 or 1 pieces;
        // validMask keeps just those bits, e.g. slotCost 2 gives capacity 4 and validMask 0b1111.
        int capacity = 8 / rules.slotCost();
        int validMask = (1 << capacity) - 1;
        int mask = occupiedPieces & validMask;
        if (!settings.enabled()
                || mask == 0
                || interaction == null
                || threat.magnitude() < rules.minimumThreat()
                || settings.effectiveness() <= 0.0D
                || interaction.reduction() == 0.0D && interaction.effectiveness() == 0.0D) {
            return new ImpactResolution(ImpactResolution.Outcome.NO_ACTIVATION, threat, false, false);
        }
        // A fully occupied platform covers every sector, so the sector is only checked when some
        // piece is missing; e.g. mask 0b0101 with sector 1 misses, and an out-of-range sector also
        // misses.
        if (mask != validMask && (sector < 0 || sector >= capacity || (mask & (1 << sector)) == 0)) {
            return new ImpactResolution(ImpactResolution.Outcome.MISS_UNCOVERED_AREA, threat, false, false);
        }

        double primary = threat.magnitude();
        // maxThreat is strictly positive by EraRules validation, so this division is defined;
        // overmatch above 1 means the threat exceeds what the interaction is rated for.
        double overmatch = primary / interaction.maxThreat();
        if (overmatch > rules.catastrophicRatio() * settings.catastrophicMultiplier()) {
            return new ImpactResolution(
                    ImpactResolution.Outcome.CATASTROPHIC_OVERMATCH,
                    threat,
                    true,
                    settings.destroyPlatforms() && rules.destroyOnCatastrophe()
            );
        }

        // Interception is a flat reduction plus a share of the threat, scaled by settings and
        // divided by overmatch; e.g. reduction 10, effectiveness 0.5, settings 1, primary 40,
        // maxThreat 50 gives 30 intercepted, ratio 0.25 and DEGRADED.
        double intercepted = (interaction.reduction() + primary * interaction.effectiveness())
                * settings.effectiveness()
                / Math.max(1.0D, overmatch);
        // A zero-magnitude threat keeps ratio 1 to avoid dividing by zero; the clamp at 0 stops
        // over-interception from producing a negative residual.
        double ratio = primary == 0.0D ? 1.0D : Math.max(0.0D, 1.0D - intercepted / primary);
        ImpactResolution.Outcome outcome = overmatch > 1.0D
                ? ImpactResolution.Outcome.OVERMATCHED
                : ratio == 0.0D
                ? ImpactResolution.Outcome.INTERCEPTED
                : ImpactResolution.Outcome.DEGRADED;
        return new ImpactResolution(outcome, threat.scale(ratio), true, false);
    }

    public static int fallbackSector(
            long impactPosition,
            UUID projectile,
            long impactFingerprint,
            int pieceCount
    ) {
        long mixed = impactPosition
                ^ projectile.getMostSignificantBits()
                ^ Long.rotateLeft(projectile.getLeastSignificantBits(), 21)
                ^ impactFingerprint;
        // SplitMix64-style finalizer to spread the inputs evenly over the pieces
        mixed = (mixed ^ (mixed >>> 30)) * 0xbf58476d1ce4e5b9L;
        mixed = (mixed ^ (mixed >>> 27)) * 0x94d049bb133111ebL;
        mixed ^= mixed >>> 31;
        // floorMod keeps the result in 0..pieceCount-1 even for a negative hash; pieceCount must
        // be positive, since zero throws ArithmeticException.
        return Math.floorMod(mixed, pieceCount);
    }
}
