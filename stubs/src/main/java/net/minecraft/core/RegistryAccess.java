// Stand-in for Minecraft's RegistryAccess (not the real class): built-in registries plus data pack registries made on demand.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<RegistryEntry<?>> registries();

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return registries().map(RegistryEntry::key); }

    default Frozen freeze() { return this instanceof Frozen f ? f : new ImmutableRegistryAccess(this); }

    /** The shared access used by levels and servers: built-in registries, plus a registry per data pack key. */
    Frozen BUILT_IN = fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    /**
     * EMPTY is the same object as BUILT_IN, so it holds every built-in registry and makes new ones
     * on demand. The game's EMPTY holds no registries.
     */
    Frozen EMPTY = BUILT_IN;

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> root) {
        return new ImmutableRegistryAccess(null) {
            private final Map<ResourceLocation, Registry<?>> extra = new ConcurrentHashMap<>();
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> r = root.get(key.location());
                // A key missing from the root gets a new empty MappedRegistry that is kept for
                // later calls. So registry() never gives empty and registryOrThrow never throws
                // here, unlike the game, where a missing registry gives an empty Optional.
                if (r == null) r = extra.computeIfAbsent(key.location(), id -> new MappedRegistry((ResourceKey) key));
                return Optional.of((Registry<E>) r);
            }
            @Override public Stream<RegistryEntry<?>> registries() {
                return Stream.concat(root.stream(), extra.values().stream()).map(RegistryEntry::of);
            }
        };
    }

    interface Frozen extends RegistryAccess {}

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        static <T> RegistryEntry<T> of(Registry<T> r) { return new RegistryEntry<>(r.key(), r); }
    }

    class ImmutableRegistryAccess implements Frozen {
        private final RegistryAccess delegate;
        public ImmutableRegistryAccess(RegistryAccess delegate) { this.delegate = delegate; }
        @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return delegate == null ? Optional.empty() : delegate.registry(key);
        }
        @Override public Stream<RegistryEntry<?>> registries() { return delegate == null ? Stream.empty() : delegate.registries(); }
    }
}
