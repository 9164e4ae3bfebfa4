// Stand-in for Registrate's RegistryEntry (not the real class): a lazily created object that is
// registered into its Minecraft registry the first time it is asked for.
package com.tterrag.registrate.util.entry;

import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryEntry<R, T extends R> implements NonNullSupplier<T> {
    private final Registry<R> registry;
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    public RegistryEntry(Registry<R> registry, ResourceLocation id, Supplier<? extends T> factory) {
        this.registry = registry;
        this.id = id;
        this.factory = factory;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T get() {
        if (value == null) {
            R existing = registry.containsKey(id) ? registry.get(id) : null;
            if (existing != null) {
                value = (T) existing;
            } else {
                value = Objects.requireNonNull(factory.get(), "factory returned null for " + id);
                if (registry instanceof MappedRegistry<R> mapped)
                    mapped.register(ResourceKey.create(registry.key(), id), value);
                onCreated(value);
            }
        }
        return value;
    }

    /** Called once after the value was created and registered. */
    protected void onCreated(T value) {
    }

    public boolean is(Object other) {
        return other != null && other == get();
    }
}
