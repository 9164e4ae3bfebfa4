// Stand-in for Minecraft's DataComponentMap (not the real class): a read-only type -> value map.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
    DataComponentMap EMPTY = new Simple(Map.of());

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    default boolean has(DataComponentType<?> type) { return get(type) != null; }
    default int size() { return keySet().size(); }
    default boolean isEmpty() { return size() == 0; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    default <T> TypedDataComponent<T> getTyped(DataComponentType<T> type) {
        T v = get(type);
        return v == null ? null : new TypedDataComponent<>(type, v);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    default Iterator<TypedDataComponent<?>> iterator() {
        return keySet().stream().<TypedDataComponent<?>>map(t -> new TypedDataComponent(t, get(t))).toList().iterator();
    }

    default Stream<TypedDataComponent<?>> stream() {
        return keySet().stream().map(t -> getTyped((DataComponentType<Object>) t));
    }

    static Builder builder() { return new Builder(); }

    /** Values of the overrides win over the prototype. */
    static DataComponentMap composite(DataComponentMap prototype, DataComponentMap overrides) {
        // Copies both maps at call time, so later changes to either are not seen; Minecraft's
        // composite is a live view that reads the overrides first and falls back to the prototype.
        Map<DataComponentType<?>, Object> m = new LinkedHashMap<>();
        for (DataComponentType<?> t : prototype.keySet()) m.put(t, prototype.get(t));
        for (DataComponentType<?> t : overrides.keySet()) m.put(t, overrides.get(t));
        return new Simple(m);
    }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) map.remove(type); else map.put(type, value);
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            for (DataComponentType<?> t : other.keySet()) map.put(t, other.get(t));
            return this;
        }

        public DataComponentMap build() { return map.isEmpty() ? EMPTY : new Simple(map); }
    }

    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> map;

        Simple(Map<DataComponentType<?>, Object> map) { this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map)); }

        @SuppressWarnings("unchecked")
        @Override public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }
        @Override public Set<DataComponentType<?>> keySet() { return map.keySet(); }
        @Override public boolean equals(Object o) { return o instanceof Simple s && s.map.equals(map); }
        @Override public int hashCode() { return map.hashCode(); }
        @Override public String toString() { return map.toString(); }
    }
}
