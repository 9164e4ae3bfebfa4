// Stand-in for DataFixerUpper's DynamicOps (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    DataResult<Stream<T>> getStream(T input);

    default T emptyMap() { return createMap(Stream.empty()); }

    default T emptyList() { return createList(Stream.empty()); }

    default T createByte(final byte value) { return createNumeric(value); }

    default T createShort(final short value) { return createNumeric(value); }

    default T createInt(final int value) { return createNumeric(value); }

    default T createLong(final long value) { return createNumeric(value); }

    default T createFloat(final float value) { return createNumeric(value); }

    default T createDouble(final double value) { return createNumeric(value); }

    default T createBoolean(final boolean value) { return createByte((byte) (value ? 1 : 0)); }

    default T createMap(final Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default Number getNumberValue(final T input, final Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    default DataResult<Boolean> getBooleanValue(final T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    default DataResult<MapLike<T>> getMap(final T input) {
        return getMapValues(input).map(stream -> {
            // A key that appears twice keeps its last value in this stub. DataFixerUpper collects
            // the pairs into a map and reports an error when a key repeats.
            final Map<T, T> map = new LinkedHashMap<>();
            stream.forEach(p -> map.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(map, this);
        });
    }

    default DataResult<IntStream> getIntStream(final T input) {
        return getStream(input).flatMap(stream -> {
            final List<T> list = stream.toList();
            if (list.stream().allMatch(e -> getNumberValue(e).isSuccess())) {
                return DataResult.success(list.stream().mapToInt(e -> getNumberValue(e).getOrThrow().intValue()));
            }
            return DataResult.error(() -> "Some elements are not ints: " + input);
        });
    }

    default T createIntList(final IntStream input) { return createList(input.mapToObj(this::createInt)); }

    default DataResult<LongStream> getLongStream(final T input) {
        return getStream(input).flatMap(stream -> {
            final List<T> list = stream.toList();
            if (list.stream().allMatch(e -> getNumberValue(e).isSuccess())) {
                return DataResult.success(list.stream().mapToLong(e -> getNumberValue(e).getOrThrow().longValue()));
            }
            return DataResult.error(() -> "Some elements are not longs: " + input);
        });
    }

    default T createLongList(final LongStream input) { return createList(input.mapToObj(this::createLong)); }

    default DataResult<ByteBuffer> getByteBuffer(final T input) {
        return getStream(input).flatMap(stream -> {
            final List<T> list = stream.toList();
            if (list.stream().allMatch(e -> getNumberValue(e).isSuccess())) {
                final ByteBuffer buffer = ByteBuffer.allocate(list.size());
                for (int i = 0; i < list.size(); i++) buffer.put(i, getNumberValue(list.get(i)).getOrThrow().byteValue());
                return DataResult.success(buffer);
            }
            return DataResult.error(() -> "Some elements are not bytes: " + input);
        });
    }

    default T createByteList(final ByteBuffer input) {
        final ByteBuffer buffer = input.duplicate().clear();
        final List<T> list = new ArrayList<>();
        for (int i = 0; i < buffer.capacity(); i++) list.add(createByte(buffer.get(i)));
        return createList(list.stream());
    }

    default DataResult<T> mergeToList(final T list, final T value) { return mergeToList(list, List.of(value)); }

    default DataResult<T> mergeToList(final T list, final List<T> values) {
        if (list == null || list.equals(empty())) return DataResult.success(createList(values.stream()));
        return getStream(list).map(stream -> createList(Stream.concat(stream, values.stream())));
    }

    default DataResult<T> mergeToMap(final T map, final T key, final T value) {
        final Map<T, T> single = new LinkedHashMap<>();
        single.put(key, value);
        return mergeToMap(map, single);
    }

    default DataResult<T> mergeToMap(final T map, final Map<T, T> values) {
        if (map == null || map.equals(empty())) return DataResult.success(createMap(values));
        return getMapValues(map).map(stream -> {
            final Map<T, T> merged = new LinkedHashMap<>();
            stream.forEach(p -> merged.put(p.getFirst(), p.getSecond()));
            merged.putAll(values);
            return createMap(merged);
        });
    }

    default DataResult<T> mergeToPrimitive(final T prefix, final T value) {
        if (prefix == null || prefix.equals(empty())) return DataResult.success(value);
        return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
    }

    default DataResult<T> get(final T input, final String key) {
        return getMap(input).flatMap(map -> {
            final T value = map.get(key);
            return value == null ? DataResult.error(() -> "No element " + key + " in the map " + input) : DataResult.success(value);
        });
    }

    default T set(final T input, final String key, final T value) {
        return mergeToMap(input, createString(key), value).result().orElse(input);
    }

    default T remove(final T input, final String key) {
        final T k = createString(key);
        return getMapValues(input).map(stream -> createMap(stream.filter(p -> !p.getFirst().equals(k)))).result().orElse(input);
    }

    default RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }

    default boolean compressMaps() { return false; }

    /** Copies a value into another format: maps, lists, strings, numbers and booleans are carried over. */
    default <U> U convertTo(final DynamicOps<U> outOps, final T input) {
        // DataFixerUpper declares convertTo with no default, so each format writes its own. This
        // stub supplies one that tries map, list, string, number and boolean in that order and
        // turns anything else into outOps.empty(). A value that reads as both a string and a
        // number therefore comes out as a string.
        if (input == null || input.equals(empty())) return outOps.empty();
        final DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            return outOps.createMap(map.getOrThrow().map(p -> Pair.of(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond()))));
        }
        final DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) return outOps.createList(list.getOrThrow().map(e -> convertTo(outOps, e)));
        final DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return outOps.createString(string.getOrThrow());
        final DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) return outOps.createNumeric(number.getOrThrow());
        final DataResult<Boolean> bool = getBooleanValue(input);
        if (bool.isSuccess()) return outOps.createBoolean(bool.getOrThrow());
        return outOps.empty();
    }
}
