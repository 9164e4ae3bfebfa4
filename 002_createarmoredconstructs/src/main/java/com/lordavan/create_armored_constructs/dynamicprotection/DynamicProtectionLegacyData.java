/*
 * Cleans data that older versions stored on dynamic protection platform items. Paint used to be
 * kept per slot in a dp_slot_paint int array inside the stack's block entity data; paint now lives
 * on the element items and in the packed era_paint value, so the old array is dropped when a stack
 * is loaded.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class DynamicProtectionLegacyData {
    private static final String LEGACY_PAINT = "dp_slot_paint";

    private DynamicProtectionLegacyData() {
    }

    /**
     * The component is rewritten only when the legacy key is there, so stacks without it keep
     * their components untouched and still stack with equal stacks.
     */
    public static void removePaint(ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data != null && data.contains(LEGACY_PAINT)) {
            CustomData.update(DataComponents.BLOCK_ENTITY_DATA, stack, tag -> tag.remove(LEGACY_PAINT));
        }
    }
}
