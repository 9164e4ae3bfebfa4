/*
 * Scores every threat kind from an observation, picks the highest, and builds a ThreatProfile for
 * it. Flags such as explosive, kinetic, armored and directed come from comparing the observation
 * with thresholds in the settings; each rule adds a weight to one kind, and weights for the same
 * kind add up. The result falls back to UNKNOWN with no profile when the best score is under
 * threshold, when a shaped or sabot kind lacks high confidence, or when the profile's magnitude is
 * too small.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era.unknown;

import com.lordavan.create_armored_constructs.dynamicprotection.era.ThreatProfile;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class UnknownProjectileThreatAnalyzer {
    private UnknownProjectileThreatAnalyzer() {
    }

    public static ThreatClassification analyze(ProjectileObservation observation, AnalyzerSettings settings) {
        EnumMap<ThreatClassification.Kind, Double> scores = new EnumMap<>(ThreatClassification.Kind.class);
        // directed means a directional burst that is moving, has fragments, spreads no wider than
        // narrowSpread, and penetrates at least minimumJetPenetration.
        boolean explosive = observation.explosive() > 0, kinetic = observation.mass() > 0 && observation.speed() > 0,
                armored = observation.penetration() >= settings.armorPenetration(),
                directed = observation.directional() && observation.burstSpeed() > 0 && observation.burstCount() > 0
                        && observation.burstSpread() <= settings.narrowSpread()
                        && observation.burstPenetration() >= settings.minimumJetPenetration();
        // HE and GENERIC_KINETIC exclude each other: an explosive round scores HE, and a moving
        // round with mass and no explosive scores GENERIC_KINETIC.
        if (explosive) add(scores, ThreatClassification.Kind.HE, settings.explosiveScore());
        if (kinetic && !explosive) add(scores, ThreatClassification.Kind.GENERIC_KINETIC, settings.kineticScore());
        if (armored)
            add(scores, explosive ? ThreatClassification.Kind.APHE : ThreatClassification.Kind.AP,
                    settings.penetratorScore());
        // SAP needs penetration of at least sapPenetration but below armorPenetration.
        if (explosive && !armored && observation.penetration() >= settings.sapPenetration())
            add(scores, ThreatClassification.Kind.SAP, settings.penetratorScore());
        // APDS and APFSDS gain structural plus penetrator score on top of the AP or APHE
        // penetrator score. With penetratorScore 0.4 and structuralScore 0.3, a sabot AP round
        // scores AP 0.4 and APDS 0.7.
        if (observation.sabot() && armored)
            add(scores, ThreatClassification.Kind.APDS, settings.structuralScore() + settings.penetratorScore());
        if (armored && observation.speed() >= settings.advancedSpeed()
                && observation.penetration() >= settings.advancedPenetration()
                && observation.caliber() > 0 && observation.caliber() <= settings.smallCaliber()
                && observation.finStabilized())
            add(scores, ThreatClassification.Kind.APFSDS, settings.structuralScore() + settings.penetratorScore());
        boolean shaped = observation.shaped() > 0 || directed;
        // HEAP is chosen if the round is explosive and HEAT if not; a shaped value earns
        // shapedScore, while a directed burst alone earns directionalScore.
        if (shaped)
            add(scores, explosive ? ThreatClassification.Kind.HEAP : ThreatClassification.Kind.HEAT,
                    observation.shaped() > 0 ? settings.shapedScore() : settings.directionalScore());
        // Fragmentation comes from the flag or from a burst that is both numerous and wide, and
        // never from a directed burst.
        if ((observation.fragmentation() || observation.burstCount() >= settings.minimumFragments() && observation.burstSpread() >= settings.fragmentSpread()) && !directed)
            add(scores, ThreatClassification.Kind.FRAGMENTATION, settings.structuralScore() + settings.explosiveScore());
        String name = observation.name().toLowerCase(Locale.ROOT);
        // The name bonus only adds to APFSDS once it has scored, and APDS needs both armored and
        // sabot.
        if (scores.containsKey(ThreatClassification.Kind.APFSDS) && name.contains("apfsds"))
            add(scores, ThreatClassification.Kind.APFSDS, settings.nameScore());
        if (armored && name.contains("apds") && observation.sabot())
            add(scores, ThreatClassification.Kind.APDS, settings.nameScore());
        ThreatClassification.Kind best = ThreatClassification.Kind.UNKNOWN;
        double score = 0;
        // EnumMap iterates in declaration order and replaces only on a strictly greater score, so
        // ties go to the earlier kind; with no scores the kind stays UNKNOWN at 0.
        for (Map.Entry<ThreatClassification.Kind, Double> entry : scores.entrySet())
            if (entry.getValue() > score) {
                best = entry.getKey();
                score = entry.getValue();
            }
        // Summed scores can exceed 1, so confidence is capped at 1.
        double confidence = Math.min(1D, score);
        if (confidence < settings.threshold()) return new ThreatClassification(ThreatClassification.Kind.UNKNOWN, confidence, null);
        // These four kinds also need highConfidence, not just threshold.
        if ((best == ThreatClassification.Kind.HEAT || best == ThreatClassification.Kind.HEAP
                || best == ThreatClassification.Kind.APFSDS || best == ThreatClassification.Kind.APDS)
                && confidence < settings.highConfidence())
            return new ThreatClassification(ThreatClassification.Kind.UNKNOWN, confidence, null);

        double blast = ThreatProfile.safeProduct(observation.explosive(), settings.blastScale()), jet = observation.shaped();
        // For a directed burst, jet is the larger of shaped and the safeProduct chain of
        // burstPenetration, burstSpeed, burstCount raised to jetCountExponent, and jetScale.
        if (directed)
            jet = Math.max(jet, ThreatProfile.safeProduct(ThreatProfile.safeProduct(observation.burstPenetration(),
                    observation.burstSpeed()), ThreatProfile.safeProduct(Math.pow(observation.burstCount(), settings.jetCountExponent()),
                    settings.jetScale())));
        // HEAT and HEAP share "heat"; GENERIC_KINETIC and any other kind fall to
        // "generic_kinetic".
        String type = switch (best) {
            case HE -> "he";
            case HEAT, HEAP -> "heat";
            case AP -> "ap";
            case APHE -> "aphe";
            case SAP -> "sap";
            case APDS -> "apds";
            case APFSDS -> "apfsds";
            case FRAGMENTATION -> "fragmentation";
            default -> "generic_kinetic";
        };
        // HE, HEAT and HEAP pass 0 in place of the incoming value.
        double incoming = best == ThreatClassification.Kind.HE || best == ThreatClassification.Kind.HEAT || best == ThreatClassification.Kind.HEAP
                ? 0D
                : observation.incoming();
        ThreatProfile threat = new ThreatProfile(ResourceLocation.fromNamespaceAndPath("arcon", type), incoming,
                ThreatProfile.kineticEnergy(observation.mass(), observation.speed()), blast, jet, observation.speed(),
                observation.mass(), observation.incidence());
        // A profile that is too weak still falls back, but the computed confidence is kept.
        if (threat.magnitude() < settings.minimumThreat())
            return new ThreatClassification(ThreatClassification.Kind.UNKNOWN, confidence, null);
        return new ThreatClassification(best, confidence, threat);
    }

    private static void add(EnumMap<ThreatClassification.Kind, Double> scores, ThreatClassification.Kind kind, double score) {
        // merge with sum is what lets several rules add up for one kind.
        scores.merge(kind, score, Double::sum);
    }
}
