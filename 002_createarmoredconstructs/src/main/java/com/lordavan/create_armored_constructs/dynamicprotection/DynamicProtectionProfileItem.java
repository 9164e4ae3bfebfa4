/*
 * The item of a protection profile section, such as ARAT-1 or Kontakt-5, unpainted or in one
 * paint colour. It carries the id of the profile it places (arcon:arat_1 for every colour of the
 * ARAT-1 item), which DynamicProtectionData resolves when the item is used on a platform. The
 * paint code follows the same encoding as DynamicProtectionElementItem.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class DynamicProtectionProfileItem extends Item {
    private final ResourceLocation profileId;
    private final int paintCode;

    /**
     * The unpainted profile item.
     */
    public DynamicProtectionProfileItem(ResourceLocation profileId, Item.Properties properties) {
        super(properties);
        this.profileId = profileId;
        this.paintCode = 0;
    }

    /**
     * A profile item painted in a special colour such as "sage".
     */
    public DynamicProtectionProfileItem(ResourceLocation profileId, Item.Properties properties, String specialColor) {
        super(properties);
        this.profileId = profileId;
        this.paintCode = DynamicProtectionElementItem.specialPaintCode(specialColor);
    }

    /**
     * A profile item painted in a dye colour.
     */
    public DynamicProtectionProfileItem(ResourceLocation profileId, DyeColor color, Item.Properties properties) {
        super(properties);
        this.profileId = profileId;
        this.paintCode = DynamicProtectionElementItem.dyePaintCode(color);
    }

    public int paintCode() {
        return this.paintCode;
    }

    /**
     * The profile id carried by the stack's item, or null when the stack holds anything else,
     * element items included.
     */
    @Nullable
    public static ResourceLocation profileId(ItemStack stack) {
        return stack.getItem() instanceof DynamicProtectionProfileItem item ? item.profileId : null;
    }
}
