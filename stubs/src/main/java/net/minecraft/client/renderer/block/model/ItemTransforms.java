// Stand-in for Minecraft's ItemTransforms (not the real class): one transform per display context.
package net.minecraft.client.renderer.block.model;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms(new EnumMap<>(ItemDisplayContext.class));
    private final Map<ItemDisplayContext, ItemTransform> transforms;

    public ItemTransforms(Map<ItemDisplayContext, ItemTransform> transforms) {
        this.transforms = transforms;
    }

    public ItemTransform getTransform(ItemDisplayContext context) {
        return transforms.getOrDefault(context, ItemTransform.NO_TRANSFORM);
    }

    /**
     * Tests only that the key is present, so a context mapped to NO_TRANSFORM counts here; the
     * game instead compares the looked-up transform with NO_TRANSFORM.
     */
    public boolean hasTransform(ItemDisplayContext context) {
        return transforms.containsKey(context);
    }
}
