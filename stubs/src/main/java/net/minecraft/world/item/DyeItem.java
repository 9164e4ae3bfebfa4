// Stand-in for Minecraft's DyeItem (not the real class): a dye that knows its colour.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

public class DyeItem extends Item {
    private static final Map<DyeColor, DyeItem> ITEM_BY_COLOR = new EnumMap<>(DyeColor.class);
    private final DyeColor dyeColor;

    public DyeItem(DyeColor dyeColor, Properties properties) {
        super(properties);
        this.dyeColor = dyeColor;
        ITEM_BY_COLOR.putIfAbsent(dyeColor, this);
    }

    public DyeColor getDyeColor() {
        return dyeColor;
    }

    public static DyeItem byColor(DyeColor color) {
        if (ITEM_BY_COLOR.isEmpty()) java.util.Objects.requireNonNull(Items.WHITE_DYE); // makes the vanilla dyes exist
        return ITEM_BY_COLOR.get(color);
    }
}
