// Stand-in for DataFixerUpper's RecordBuilder (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds map-shaped values from key/value pairs; MapBuilder keeps entries in insertion order,
 * records the messages of failed keys or values, and on build merges the entries into the prefix,
 * returning an error that joins those messages with the merged map as its partial value.
 */
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(final String key, final T value) { return add(ops().createString(key), value); }

    default RecordBuilder<T> add(final String key, final DataResult<T> value) { return add(ops().createString(key), value); }

    default <E> RecordBuilder<T> add(final String key, final E value, final Encoder<E> encoder) {
        return add(key, encoder.encodeStart(ops(), value));
    }

    default DataResult<T> build(final DataResult<T> prefix) { return prefix.flatMap(this::build); }

    /** Collects entries in insertion order and merges them into the prefix map on build. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> entries = new LinkedHashMap<>();
        private final List<String> errors = new ArrayList<>();

        public MapBuilder(final DynamicOps<T> ops) { this.ops = ops; }

        @Override public DynamicOps<T> ops() { return ops; }

        @Override public RecordBuilder<T> add(final T key, final T value) {
            entries.put(key, value);
            return this;
        }

        @Override public RecordBuilder<T> add(final T key, final DataResult<T> value) {
            value.resultOrPartial(errors::add).ifPresent(v -> entries.put(key, v));
            return this;
        }

        @Override public RecordBuilder<T> add(final DataResult<T> key, final DataResult<T> value) {
            final T k = key.resultOrPartial(errors::add).orElse(null);
            final T v = value.resultOrPartial(errors::add).orElse(null);
            if (k != null && v != null) entries.put(k, v);
            return this;
        }

        @Override public RecordBuilder<T> withErrorsFrom(final DataResult<?> result) {
            result.error().ifPresent(e -> errors.add(e.message()));
            return this;
        }

        @Override public DataResult<T> build(final T prefix) {
            final DataResult<T> merged = ops.mergeToMap(prefix, entries);
            if (errors.isEmpty()) return merged;
            final String message = String.join("; ", errors);
            return DataResult.error(() -> message, merged.resultOrPartial().orElse(null));
        }
    }
}
