/*
 * Lists the plate colors; id is the ordinal, so NONE is 0 and reordering constants would change
 * the color ids stored for slots. byId turns any out-of-range id into NONE, and tintRgb gives each
 * color's RGB value, using white for NONE.
 */
package com.lordavan.create_armored_constructs.block;

import net.minecraft.util.StringRepresentable;

public enum KontaktColor implements StringRepresentable {
    NONE("none"),
    BLACK("black"),
    DESERT("desert"),
    FOREST("forest"),
    GREEN("green"),
    SNOW("snow");

    private final String name;

    KontaktColor(String name) {
        this.name = name;
    }

    public int id() {
        return ordinal();
    }

    public static KontaktColor byId(int id) {
        if (id < 0 || id >= values().length) return NONE;
        return values()[id];
    }

    public int tintRgb() {
        return switch (this) {
            case BLACK -> 0x4A4A4A;
            case GREEN -> 0x5E7D3E;
            case FOREST -> 0x7E8F56;
            case DESERT -> 0xCDBB8A;
            case SNOW -> 0xECEBE4;
            default -> 0xFFFFFF;
        };
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
