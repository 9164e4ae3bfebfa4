/*
 * The display level of a protection profile, from 1 to 32. EraRating derives it from the
 * profile's score and the level thresholds, and DynamicProtectionTierSyncPayload sends it to
 * clients as its display value. Thirty-one thresholds at most give thirty-two levels, which is why
 * the payload rejects a level count above 32.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

public enum DynamicProtectionTier {
    LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6, LEVEL_7, LEVEL_8,
    LEVEL_9, LEVEL_10, LEVEL_11, LEVEL_12, LEVEL_13, LEVEL_14, LEVEL_15, LEVEL_16,
    LEVEL_17, LEVEL_18, LEVEL_19, LEVEL_20, LEVEL_21, LEVEL_22, LEVEL_23, LEVEL_24,
    LEVEL_25, LEVEL_26, LEVEL_27, LEVEL_28, LEVEL_29, LEVEL_30, LEVEL_31, LEVEL_32;

    private static final DynamicProtectionTier[] VALUES = values();

    /**
     * The level shown to players: LEVEL_1 gives 1.
     */
    public int displayValue() {
        return this.ordinal() + 1;
    }

    /**
     * Values outside 1..32 are clamped, so a stray number read from a packet still yields a tier:
     * 0 gives LEVEL_1 and 40 gives LEVEL_32.
     */
    public static DynamicProtectionTier fromDisplayValue(int value) {
        return VALUES[Math.max(1, Math.min(VALUES.length, value)) - 1];
    }
}
