// Stand-in for Registrate's BlockEntry (not the real class): only what the arcon mod uses.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntry<T extends Block> extends RegistryEntry<Block, T> {
    public BlockEntry(ResourceLocation id, Supplier<? extends T> factory) {
        super(BuiltInRegistries.BLOCK, id, factory);
    }

    /** Registers a plain block item for the block under the same id, as Registrate's simpleItem does. */
    @Override
    protected void onCreated(T block) {
        if (Item.BY_BLOCK.containsKey(block) || BuiltInRegistries.ITEM.containsKey(getId())) return;
        BlockItem item = new BlockItem(block, new Item.Properties());
        if (BuiltInRegistries.ITEM instanceof MappedRegistry<Item> mapped)
            mapped.register(ResourceKey.create(BuiltInRegistries.ITEM.key(), getId()), item);
    }

    public BlockState getDefaultState() {
        return get().defaultBlockState();
    }

    public boolean has(BlockState state) {
        // A null state gives false here; Registrate's version calls getBlock on the state and
        // would throw.
        return state != null && state.is(get());
    }

    public ItemStack asStack() {
        return new ItemStack(get());
    }

    public ItemStack asStack(int count) {
        return new ItemStack(get(), count);
    }
}
