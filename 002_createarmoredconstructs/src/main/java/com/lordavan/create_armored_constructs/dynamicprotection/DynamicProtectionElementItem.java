/*
 * The item of a plain (snow) protection element, unpainted or in one paint colour. Using it on a
 * platform fills the clicked slot with a section of the default profile, and the platform stores
 * the item's paint code for that slot. Paint codes: 0 is unpainted, 1..16 is the dye id plus one,
 * and 17..20 are the special colours named in ArconPaintPalette.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import com.lordavan.create_armored_constructs.registry.ArconPaintPalette;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;

public class DynamicProtectionElementItem extends Item {
    private final int paintCode;

    /**
     * The unpainted element.
     */
    public DynamicProtectionElementItem(Item.Properties properties) {
        super(properties);
        this.paintCode = 0;
    }

    /**
     * An element painted in a special colour such as "spruce"; a name the palette does not know
     * gives code 0, unpainted.
     */
    public DynamicProtectionElementItem(Item.Properties properties, String specialColor) {
        super(properties);
        this.paintCode = specialPaintCode(specialColor);
    }

    /**
     * An element painted in a dye colour.
     */
    public DynamicProtectionElementItem(DyeColor color, Item.Properties properties) {
        super(properties);
        this.paintCode = dyePaintCode(color);
    }

    /**
     * The code the platform stores for a slot filled with this item.
     */
    public int paintCode() {
        return this.paintCode;
    }

    /**
     * Dye id plus one, so that 0 stays free for unpainted: RED (id 14) gives 15.
     */
    static int dyePaintCode(DyeColor color) {
        return color.getId() + 1;
    }

    static int specialPaintCode(String color) {
        return ArconPaintPalette.specialPaintCode(color);
    }
}
