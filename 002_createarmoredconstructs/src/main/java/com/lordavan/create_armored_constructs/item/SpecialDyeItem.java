/*
 * An item with default properties whose display name is drawn in an RGB color fixed at
 * construction. getName copies the usual name component and only adds the color, so the translated
 * text is kept.
 */
package com.lordavan.create_armored_constructs.item;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SpecialDyeItem extends Item {
    private final int rgb;

    public SpecialDyeItem(int rgb) {
        super(new Properties());
        this.rgb = rgb;
    }

    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy()
                .withStyle(style -> style.withColor(TextColor.fromRgb(rgb)));
    }
}
