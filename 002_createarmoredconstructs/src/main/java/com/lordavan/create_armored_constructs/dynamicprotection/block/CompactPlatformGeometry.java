/*
 * Splits a compact platform face into a grid of parts numbered row-major, so part = row * columns
 * + column. It gives each part's UV bounds, maps a UV point to a part, and lists which profile
 * slots fit inside a part.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.block;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;

public enum CompactPlatformGeometry {
    ONE_BY_FOUR(1, 2),
    ONE_BY_TWO(2, 2);

    private static final float EPSILON = 1.0E-5F;

    private final int columns;
    private final int rows;

    CompactPlatformGeometry(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public int partCount() {
        return columns * rows;
    }

    public int columns() {
        return columns;
    }

    public int rows() {
        return rows;
    }

    /**
     * UV bounds come from the part's column and row. In the 2 by 2 grid, part 3 is column 1, row
     * 1, spanning u and v from 0.5 to 1.0.
     */
    public float minU(int part) {
        return (float) (part % columns) / columns;
    }

    public float maxU(int part) {
        return (float) ((part % columns) + 1) / columns;
    }

    public float minV(int part) {
        return (float) (part / columns) / rows;
    }

    public float maxV(int part) {
        return (float) ((part / columns) + 1) / rows;
    }

    /**
     * Non-finite input yields -1. Other values are clamped, so u of exactly 1.0 lands in the last
     * column rather than past it.
     */
    public int partAt(float u, float v) {
        if (!Float.isFinite(u) || !Float.isFinite(v)) return -1;
        int column = Math.min(columns - 1, Math.max(0, (int) (u * columns)));
        int row = Math.min(rows - 1, Math.max(0, (int) (v * rows)));
        return row * columns + column;
    }

    /**
     * Builds a bitmask of slot indices whose rectangle lies inside the part's bounds, with EPSILON
     * tolerance at float edges. An out-of-range part or a null profile gives 0.
     */
    public int allowedSlots(int part, DynamicProtectionData.DynamicProtectionProfileSpec profile) {
        if (part < 0 || part >= partCount() || profile == null) return 0;
        int mask = 0;
        for (DynamicProtectionData.SlotSpec slot : profile.slotLayout().slots()) {
            if (slot.minU() + EPSILON >= minU(part) && slot.maxU() <= maxU(part) + EPSILON
                    && slot.minV() + EPSILON >= minV(part) && slot.maxV() <= maxV(part) + EPSILON) {
                mask |= 1 << slot.index();
            }
        }
        return mask;
    }
}
