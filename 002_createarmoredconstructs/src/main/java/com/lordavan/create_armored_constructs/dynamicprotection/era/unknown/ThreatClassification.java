/*
 * Holds the result of threat analysis: the chosen kind, its capped score as confidence, and a
 * threat profile that is null whenever analysis fell back.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era.unknown;

import com.lordavan.create_armored_constructs.dynamicprotection.era.ThreatProfile;

public record ThreatClassification(Kind kind, double confidence, ThreatProfile threat) {
    public enum Kind {
        HE, HEAT, HEAP, AP, APHE, SAP, APDS, APFSDS, GENERIC_KINETIC, FRAGMENTATION, UNKNOWN
    }

    public boolean usable() {
        return threat != null;
    }
}
