// Stand-in for Catnip's RegisteredObjectsHelper (not the real class): looks ids up in the
// built-in registries.
package net.createmod.catnip.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public class RegisteredObjectsHelper {
    public static <V> ResourceLocation getKeyOrThrow(Registry<V> registry, V value) {
        ResourceLocation key = registry.getKey(value);
        if (key == null)
            throw new IllegalArgumentException("Could not get key for value " + value + "!");
        return key;
    }

    public static ResourceLocation getKeyOrThrow(Block value) {
        return getKeyOrThrow(BuiltInRegistries.BLOCK, value);
    }

    public static ResourceLocation getKeyOrThrow(Item value) {
        return getKeyOrThrow(BuiltInRegistries.ITEM, value);
    }

    public static ResourceLocation getKeyOrThrow(Fluid value) {
        return getKeyOrThrow(BuiltInRegistries.FLUID, value);
    }

    public static ResourceLocation getKeyOrThrow(BlockEntityType<?> value) {
        return getKeyOrThrow(BuiltInRegistries.BLOCK_ENTITY_TYPE, value);
    }
}
