// Stand-in for Create's SimpleRegistry (not the real class): values registered per key, with
// provider functions asked for keys that have no direct registration.
package com.simibubi.create.api.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.state.BlockState;

public class SimpleRegistry<K, V> {
    private final Map<K, V> registrations = new HashMap<>();
    private final List<Provider<K, V>> providers = new ArrayList<>();
    private final Map<K, Optional<V>> providedCache = new HashMap<>();

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    public synchronized void register(K key, V value) {
        if (registrations.containsKey(key))
            throw new IllegalArgumentException("Key already registered: " + key);
        registrations.put(key, value);
    }

    public synchronized void registerProvider(Provider<K, V> provider) {
        providers.add(0, provider);
        providedCache.clear();
    }

    public synchronized void invalidate() {
        providedCache.clear();
    }

    public synchronized V get(K key) {
        V registered = registrations.get(key);
        if (registered != null) return registered;
        return providedCache.computeIfAbsent(key, k -> {
            for (Provider<K, V> provider : providers) {
                V value = provider.get(k);
                if (value != null) return Optional.of(value);
            }
            return Optional.empty();
        }).orElse(null);
    }

    @SuppressWarnings("unchecked")
    public V get(BlockState state) {
        return get((K) state.getBlock());
    }

    @FunctionalInterface
    public interface Provider<K, V> {
        V get(K object);
    }
}
