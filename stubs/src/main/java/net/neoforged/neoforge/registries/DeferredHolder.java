// Stand-in for NeoForge's DeferredHolder (not the real class): a lazy holder resolved through its registry.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private volatile R value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = Objects.requireNonNull(key);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceLocation registryName, ResourceLocation valueName) {
        return create(ResourceKey.createRegistryKey(registryName), valueName);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        R current = resolve();
        if (current == null) {
            // NeoForge's value() throws a NullPointerException with this message for an unbound
            // entry; this stub throws IllegalStateException instead.
            throw new IllegalStateException("Trying to access unbound value: " + key);
        }
        return current;
    }

    /** The value if it is registered, else null (never throws). */
    private R resolve() {
        R current = value;
        if (current == null) {
            // A registry missing from BuiltInRegistries.REGISTRY just leaves the holder unbound
            // here, whereas NeoForge's value() throws an IllegalStateException saying the registry
            // is not present.
            Registry<R> registry = getRegistry();
            if (registry != null && registry.containsKey(key.location())) {
                current = registry.get(key.location());
                value = current;
            }
        }
        return current;
    }

    /** Binds the value directly (used by DeferredRegister when it registers the entry). */
    void bindValue(R registered) {
        this.value = registered;
    }

    @SuppressWarnings("unchecked")
    public Registry<R> getRegistry() {
        return (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean isBound() {
        return resolve() != null;
    }

    public Optional<T> asOptional() {
        return isBound() ? Optional.of(get()) : Optional.empty();
    }

    @Override
    public boolean is(ResourceLocation id) {
        return key.location().equals(id);
    }

    @Override
    public boolean is(ResourceKey<R> resourceKey) {
        return key.equals(resourceKey);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder<R> delegate = getDelegate();
        return delegate != null && delegate.is(tag);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder<R> delegate = getDelegate();
        return delegate == null ? Stream.empty() : delegate.tags();
    }

    @Override
    public Kind kind() {
        return Kind.REFERENCE;
    }

    @Override
    public boolean is(Holder<R> other) {
        return other == this || other != null && other.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    /** The registry's own holder for this key, or null while unregistered. */
    public Holder<R> getDelegate() {
        Registry<R> registry = getRegistry();
        return registry == null ? null : registry.getHolder(key).orElse(null);
    }

    @Override
    public String getRegisteredName() {
        return key.location().toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
