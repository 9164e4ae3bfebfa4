// Stand-in for Registrate's ItemEntry (not the real class): only what the arcon mod uses.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemEntry<T extends Item> extends RegistryEntry<Item, T> {
    public ItemEntry(ResourceLocation id, Supplier<? extends T> factory) {
        // This stub creates the item and registers it in the built-in item registry on the first
        // get(), whereas Registrate registers entries during the registry event.
        super(BuiltInRegistries.ITEM, id, factory);
    }

    public ItemStack asStack() {
        return new ItemStack(get());
    }

    public ItemStack asStack(int count) {
        return new ItemStack(get(), count);
    }

    public boolean isIn(ItemStack stack) {
        return stack.is(get());
    }

    public Item asItem() {
        return get();
    }
}
