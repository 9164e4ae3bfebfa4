/*
 * Defines three fixed crosshair choices, each with a stored id, a preview texture origin and main
 * and shadow RGB colors, exposed as packed ARGB ints or as 0 to 1 floats. fromId and id give a
 * string round trip with WHITE as the fallback, and next and prev cycle through the constants in
 * declaration order.
 */
package com.lordavan.create_armored_constructs.block;

/**
 * Crosshair overlay pattern. The {@code (previewU, previewV)} origin points at the top-left
 * of an 88x26 preview slice; the color fields give the main and shadow colors.
 */
public enum CrosshairPattern {
    WHITE ("white",   0, 362, 0xFF, 0xFF, 0xFF, 0x30, 0x30, 0x30),
    GREEN ("green",   0, 335, 0x6A, 0xFF, 0x6A, 0x10, 0x55, 0x10),
    RED   ("red",    89, 335, 0xFF, 0x55, 0x55, 0x55, 0x10, 0x10);

    public static final int PREVIEW_W = 88;
    public static final int PREVIEW_H = 26;

    private final String id;
    /** Top-left corner of the 88x26 preview slice. */
    private final int previewU;
    private final int previewV;
    /** Crosshair main line color. */
    private final int mainR, mainG, mainB;
    /** Crosshair shadow color. */
    private final int shadowR, shadowG, shadowB;

    CrosshairPattern(String id, int previewU, int previewV,
                     int mainR, int mainG, int mainB,
                     int shadowR, int shadowG, int shadowB) {
        this.id = id;
        this.previewU = previewU;
        this.previewV = previewV;
        this.mainR = mainR; this.mainG = mainG; this.mainB = mainB;
        this.shadowR = shadowR; this.shadowG = shadowG; this.shadowB = shadowB;
    }

    public String id() { return id; }
    public int previewU() { return previewU; }
    public int previewV() { return previewV; }
    /**
     * Packs channels under full alpha; GREEN gives 0xFF000000 | 0x6A0000 | 0xFF00 | 0x6A =
     * 0xFF6AFF6A.
     */
    public int mainARGB() { return 0xFF000000 | (mainR << 16) | (mainG << 8) | mainB; }
    public int shadowARGB() { return 0xFF000000 | (shadowR << 16) | (shadowG << 8) | shadowB; }
    public float mainRf() { return mainR / 255f; }
    public float mainGf() { return mainG / 255f; }
    public float mainBf() { return mainB / 255f; }
    public float shadowRf() { return shadowR / 255f; }
    public float shadowGf() { return shadowG / 255f; }
    public float shadowBf() { return shadowB / 255f; }

    public static CrosshairPattern defaultPattern() { return WHITE; }

    /**
     * Null or unmatched ids return WHITE, so callers never get null.
     */
    public static CrosshairPattern fromId(String id) {
        if (id == null) return defaultPattern();
        for (CrosshairPattern p : values()) if (p.id.equals(id)) return p;
        return defaultPattern();
    }

    public CrosshairPattern next() {
        CrosshairPattern[] v = values();
        // Wraps around: RED.next() is (2 + 1) % 3 = 0, WHITE.
        return v[(ordinal() + 1) % v.length];
    }

    public CrosshairPattern prev() {
        CrosshairPattern[] v = values();
        // Adding v.length keeps the index non-negative: WHITE.prev() is (0 - 1 + 3) % 3 = 2, RED.
        return v[(ordinal() - 1 + v.length) % v.length];
    }
}
