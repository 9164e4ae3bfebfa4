/*
 * Picks a slot index for placement: either the requested target, when the profile allows it and it
 * is free, or the lowest free index. Both return -1 when nothing fits.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.block;

import java.util.function.IntPredicate;

final class DynamicProtectionSlotSelection {
    private DynamicProtectionSlotSelection() {
    }

    static int preferredTarget(int target, boolean targetAllowedByProfile, IntPredicate occupied) {
        return targetAllowedByProfile && !occupied.test(target) ? target : -1;
    }

    /**
     * Only indices below both counts are scanned, so a zero or negative count returns -1.
     */
    static int firstEmpty(int slotCount, int availableSlotProperties, IntPredicate occupied) {
        int usableSlots = Math.min(availableSlotProperties, slotCount);
        for (int i = 0; i < usableSlots; i++) {
            if (!occupied.test(i)) return i;
        }
        return -1;
    }
}
