/*
 * Holds the paint colours as opaque RGB values: one table for vanilla dye colours and one for four
 * extra named colours. It also converts each extra colour name to and from a small integer code.
 * rgb returns an ARGB int ready for tinting.
 */
package com.lordavan.create_armored_constructs.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.DyeColor;

public final class ArconPaintPalette {
    private ArconPaintPalette() {
    }

    /** RGB paint colors for the supported Minecraft dye colors. */
    public static final Map<DyeColor, Integer> COLORS = new LinkedHashMap<>();
    /** Extra paint colors that do not exist as Minecraft DyeColors. */
    public static final Map<String, Integer> SPECIAL_COLORS = Map.of(
        "spruce", 0x7C917E,
        "desert", 0xFFF6C9,
        "sage",   0xA7B38E,
        "swamp",  0x717759
    );

    static {
        // The insertion order of this LinkedHashMap is the order in which painted content is
        // registered for dye colours; WHITE is never added.
        COLORS.put(DyeColor.RED,        0xEC5245);
        COLORS.put(DyeColor.ORANGE,     0xFF872A);
        COLORS.put(DyeColor.LIGHT_GRAY, 0xB8BEB8);
        COLORS.put(DyeColor.GRAY,       0x838581);
        COLORS.put(DyeColor.BLACK,      0x3C3D3B);
        COLORS.put(DyeColor.BROWN,      0xAF885D);
        COLORS.put(DyeColor.YELLOW,     0xFFDE4C);
        COLORS.put(DyeColor.GREEN,      0x819575);
        COLORS.put(DyeColor.LIME,       0xB6C88A);
        COLORS.put(DyeColor.CYAN,       0x8ADCCE);
        COLORS.put(DyeColor.LIGHT_BLUE, 0x77D3E8);
        COLORS.put(DyeColor.BLUE,       0x4F72C3);
        COLORS.put(DyeColor.PURPLE,     0xB670DF);
        COLORS.put(DyeColor.MAGENTA,    0xD9A4E6);
        COLORS.put(DyeColor.PINK,       0xFFC5FD);
    }

    public static int rgb(DyeColor color) {
        // A null dye and any dye not in COLORS, such as WHITE, both fall back to 0xFFFFFF.
        int value = color == null
            ? 0xFFFFFF
            : COLORS.getOrDefault(color, 0xFFFFFF);
        // & binds before |, so the value is masked to 24 bits and then given full alpha: RED's
        // 0xEC5245 becomes 0xFFEC5245.
        return 0xFF000000 | value & 0x00FF_FFFF;
    }

    /**
     * Codes 17 to 20 mirror specialPaintName, so specialPaintName(specialPaintCode("sage")) gives
     * "sage"; unknown names give 0, and a null name throws, because a switch on a null String
     * does.
     */
    public static int specialPaintCode(String color) {
        return switch (color) {
            case "spruce" -> 17;
            case "desert" -> 18;
            case "sage" -> 19;
            case "swamp" -> 20;
            default -> 0;
        };
    }

    public static String specialPaintName(int code) {
        return switch (code) {
            case 17 -> "spruce";
            case 18 -> "desert";
            case 19 -> "sage";
            case 20 -> "swamp";
            default -> null;
        };
    }
}
