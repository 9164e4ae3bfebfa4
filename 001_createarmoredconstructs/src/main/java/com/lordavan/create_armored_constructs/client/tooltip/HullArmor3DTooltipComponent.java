/*
 * Immutable holder for an item stack, a progress value and a maximum width, fixed at construction
 * and exposed through getters. Its fields mirror HullArmorTooltipComponent.
 */
package com.lordavan.create_armored_constructs.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class HullArmor3DTooltipComponent implements TooltipComponent {
    private final ItemStack stack;
    private final float progress;
    private final int maxWidth;

    public HullArmor3DTooltipComponent(ItemStack stack, float progress, int maxWidth) {
        this.stack = stack;
        this.progress = progress;
        this.maxWidth = maxWidth;
    }

    public ItemStack getStack() {
        return stack;
    }

    public float getProgress() {
        return progress;
    }

    public int getMaxWidth() {
        return maxWidth;
    }
}
