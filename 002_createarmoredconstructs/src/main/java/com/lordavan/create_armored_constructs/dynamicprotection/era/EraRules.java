/*
 * Holds the validated rules for one protection profile: slots per piece, the activation threshold,
 * per-threat-type interactions and the catastrophic overmatch cutoff. Both constructors reject bad
 * values up front, so EraResolver can divide by slotCost and maxThreat without further checks.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record EraRules(
        int slotCost,
        double minimumThreat,
        Map<ResourceLocation, Interaction> interactions,
        double catastrophicRatio,
        boolean destroyOnCatastrophe
) {
    public EraRules(
            int slotCost,
            double minimumThreat,
            Map<ResourceLocation, Interaction> interactions,
            double catastrophicRatio,
            boolean destroyOnCatastrophe
    ) {
        // Only 1, 2, 4 and 8 pass, which keeps capacity 8 / slotCost a whole number of pieces.
        if (slotCost < 1 || slotCost > 8 || 8 % slotCost != 0) {
            throw new IllegalArgumentException("slot_cost must divide capacity 8");
        }
        // catastrophicRatio must be at least 1, so before the settings multiplier is applied the
        // catastrophic cutoff sits at or above ordinary overmatch.
        if (!Double.isFinite(minimumThreat) || minimumThreat < 0.0D
                || !Double.isFinite(catastrophicRatio) || catastrophicRatio < 1.0D) {
            throw new IllegalArgumentException("activation/overmatch thresholds are invalid");
        }
        // Map.copyOf makes an unmodifiable copy and throws on null keys or values, so later
        // changes to the caller's map cannot alter these rules.
        interactions = Map.copyOf(interactions);
        this.slotCost = slotCost;
        this.minimumThreat = minimumThreat;
        this.interactions = interactions;
        this.catastrophicRatio = catastrophicRatio;
        this.destroyOnCatastrophe = destroyOnCatastrophe;
    }

    public record Interaction(
            double reduction,
            double effectiveness,
            double maxThreat,
            double scoreWeight
    ) {
        public Interaction(double reduction, double effectiveness, double maxThreat, double scoreWeight) {
            // effectiveness is a fraction of the threat, so it is limited to 0..1; maxThreat must
            // be strictly positive because it is the divisor of the overmatch ratio.
            if (!Double.isFinite(reduction) || reduction < 0.0D
                    || !Double.isFinite(effectiveness) || effectiveness < 0.0D || effectiveness > 1.0D
                    || !Double.isFinite(maxThreat) || maxThreat <= 0.0D
                    || !Double.isFinite(scoreWeight) || scoreWeight < 0.0D) {
                throw new IllegalArgumentException(
                        "interaction requires finite reduction>=0, effectiveness 0..1, max_threat>0, score_weight>=0");
            }
            this.reduction = reduction;
            this.effectiveness = effectiveness;
            this.maxThreat = maxThreat;
            this.scoreWeight = scoreWeight;
        }
    }
}
