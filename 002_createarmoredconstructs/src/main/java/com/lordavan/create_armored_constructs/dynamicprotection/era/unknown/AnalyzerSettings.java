/*
 * Bundles the thresholds, scores and scales that ImpactThreatContexts takes from the server config
 * and passes to UnknownProjectileThreatAnalyzer.analyze; it only holds values and does no
 * validation.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era.unknown;

public record AnalyzerSettings(
        double threshold, double highConfidence, double explosiveScore, double kineticScore,
        double penetratorScore, double shapedScore, double directionalScore, double structuralScore,
        double nameScore, double armorPenetration, double sapPenetration, double advancedSpeed,
        double advancedPenetration, double smallCaliber, double narrowSpread, double minimumJetPenetration,
        double alignment, double blastScale, double jetScale, double jetCountExponent,
        double minimumThreat, double fragmentSpread, int minimumFragments) {}
