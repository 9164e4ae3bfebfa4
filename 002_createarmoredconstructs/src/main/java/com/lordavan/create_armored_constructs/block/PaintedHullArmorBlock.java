/*
 * Gives a hull armor block a display name built from two translation keys, a color and a base
 * name. A DyeColor is turned into the standard "color.minecraft.<name>" key, so RED yields
 * "color.minecraft.red".
 */
package com.lordavan.create_armored_constructs.block;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.DyeColor;

public class PaintedHullArmorBlock extends HullArmorBlock {
    private final String colorKey;
    private final String baseName;

    public PaintedHullArmorBlock(Properties properties, DyeColor color, String baseName) {
        this(properties, "color.minecraft." + color.getName(), baseName);
    }

    public PaintedHullArmorBlock(Properties properties, String colorKey, String baseName) {
        super(properties);
        this.colorKey = colorKey;
        this.baseName = baseName;
    }

    @Override
    public MutableComponent getName() {
        // The translated color and base name are joined with one space, for example "Red" and the
        // base name text.
        return Component.translatable(colorKey).append(" ").append(Component.translatable(baseName));
    }
}
