// Stand-in for Minecraft's DefaultedMappedRegistry (not the real class): unknown ids give the default entry (once registered).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private T defaultValue;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override protected void onRegister(ResourceKey<T> entryKey, T value) {
        if (defaultKey.equals(entryKey.location())) defaultValue = value;
    }

    @Override public ResourceLocation getDefaultKey() { return defaultKey; }

    @Override public T get(ResourceLocation id) {
        T v = super.get(id);
        return v == null ? defaultValue : v;
    }
    @Override public T get(ResourceKey<T> k) {
        T v = super.get(k);
        return v == null ? defaultValue : v;
    }
    @Override public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(super.get(id)); }
    @Override public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id == null ? defaultKey : id;
    }
    @Override public int getId(T value) {
        int id = super.getId(value);
        return id == -1 && defaultValue != null ? super.getId(defaultValue) : id;
    }
    @Override public T byId(int id) {
        T v = super.byId(id);
        return v == null ? defaultValue : v;
    }
}
