/*
 * Stores the chosen armor variant, one of four, as an integer in the custom data of hull armor
 * item stacks. get and set both ignore non-armor stacks and pass every value through normalize, so
 * stored and returned variants always lie in 0 to 3.
 */
package com.lordavan.create_armored_constructs.armor;

import com.lordavan.create_armored_constructs.block.HullArmorBlock;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Stores the selected armor variant in the custom data of hull armor item stacks. */
public final class ArmorVariantSelection {
    public static final int VARIANT_COUNT = 4;
    public static final String TAG_VARIANT = "ArconArmorVariant";

    private ArmorVariantSelection() {}

    public static boolean isArmor(ItemStack stack) {
        return !stack.isEmpty()
            && stack.getItem() instanceof BlockItem blockItem
            && blockItem.getBlock() instanceof HullArmorBlock;
    }

    public static int get(ItemStack stack) {
        // Empty or non-armor stacks report variant 0.
        if (!isArmor(stack)) return 0;
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        // A missing tag reads as 0, so an untouched armor stack is variant 0.
        return normalize(tag.getInt(TAG_VARIANT));
    }

    public static void set(ItemStack stack, int variant) {
        if (!isArmor(stack)) return;
        int normalized = normalize(variant);
        // Writes through CustomData.update, which stores the edited tag back on the stack as its
        // custom data.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(TAG_VARIANT, normalized));
    }

    /**
     * floorMod keeps results non-negative: normalize(5) is 1 and normalize(-1) is 3.
     */
    public static int normalize(int variant) { return Math.floorMod(variant, VARIANT_COUNT); }
}
