/*
 * Carries one hit's result: the outcome, the threat left after the platform, whether a piece
 * fired, and whether the platform should be destroyed.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

public record ImpactResolution(
        Outcome outcome,
        ThreatProfile residual,
        boolean activated,
        boolean destroyPlatform
) {
    public enum Outcome {
        NO_ACTIVATION,
        MISS_UNCOVERED_AREA,
        INTERCEPTED,
        DEGRADED,
        OVERMATCHED,
        CATASTROPHIC_OVERMATCH
    }
}
