/*
 * Stores two free-text names on an item stack's custom data: a signature and a manufacturer. Every
 * write goes through normalize, so stored names are trimmed, contain at most 48 code points and
 * exclude control characters, DEL and the section sign. Reads return an empty string when the
 * stack has no custom data or the key is absent.
 */
package com.lordavan.create_armored_constructs.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class BrandedTagData {
    private static final String SIGNATURE = "arcon_branded_tag_signature";
    private static final String MANUFACTURER = "arcon_manufacturer";
    public static final int MAX_LENGTH = 48;

    private BrandedTagData() {
    }

    public static String signature(ItemStack stack) {
        return read(stack, SIGNATURE);
    }

    public static String manufacturer(ItemStack stack) {
        return read(stack, MANUFACTURER);
    }

    public static void sign(ItemStack stack, String name) {
        write(stack, SIGNATURE, name);
    }

    public static void brand(ItemStack stack, String name) {
        write(stack, MANUFACTURER, name);
    }

    /**
     * A null name becomes an empty string. The filter drops code points below 32, 127 and 167, and
     * the limit counts only the code points that survive the filter. Trimming happens last, so the
     * result can be shorter than 48. For example, "  §aAcme " becomes "  aAcme ", which trims to
     * "aAcme".
     */
    public static String normalize(String name) {
        if (name == null) return "";
        StringBuilder clean = new StringBuilder();
        name.codePoints()
                .filter(code -> code >= 32 && code != 127 && code != 167)
                .limit(MAX_LENGTH)
                .forEach(clean::appendCodePoint);
        return clean.toString().trim();
    }

    private static String read(ItemStack stack, String key) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // copyTag works on a copy, so reading never alters the stack.
        return data == null ? "" : data.copyTag().getString(key);
    }

    private static void write(ItemStack stack, String key, String value) {
        // update rewrites only this key and leaves other custom data entries in place.
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putString(key, normalize(value)));
    }
}
