// Internal helper of the DataFixerUpper stand-in (not a real class): the codec shapes that Codec builds.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

final class CodecImpl {
    private CodecImpl() {}

    static String join(final List<String> errors) { return String.join("; ", errors); }

    static <A> Codec<A> lazy(final Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> delegate;

            private Codec<A> get() {
                if (delegate == null) delegate = supplier.get();
                return delegate;
            }

            @Override public <T> DataResult<T> encode(final A input, final DynamicOps<T> ops, final T prefix) { return get().encode(input, ops, prefix); }
            @Override public <T> DataResult<Pair<A, T>> decode(final DynamicOps<T> ops, final T input) { return get().decode(ops, input); }
        };
    }

    static <A, S> Codec<S> flatXmap(final Codec<A> codec, final Function<? super A, ? extends DataResult<? extends S>> to,
                                    final Function<? super S, ? extends DataResult<? extends A>> from) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(final S input, final DynamicOps<T> ops, final T prefix) {
                return from.apply(input).map(a -> (A) a).flatMap(a -> codec.encode(a, ops, prefix));
            }
            @Override public <T> DataResult<Pair<S, T>> decode(final DynamicOps<T> ops, final T input) {
                return codec.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }
            @Override public String toString() { return codec + "[mapped]"; }
        };
    }

    static <N extends Number & Comparable<N>> Codec<N> range(final Codec<N> codec, final N min, final N max) {
        final Function<N, DataResult<N>> check = value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
        return codec.flatXmap(check, check);
    }

    static <E> Codec<List<E>> list(final Codec<E> element, final int minSize, final int maxSize) {
        return new Codec<>() {
            @Override public <T> DataResult<Pair<List<E>, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getStream(input).flatMap(stream -> {
                    final List<E> values = new ArrayList<>();
                    final List<String> errors = new ArrayList<>();
                    stream.forEach(t -> element.parse(ops, t).resultOrPartial(errors::add).ifPresent(values::add));
                    final List<E> result = Collections.unmodifiableList(values);
                    if (!errors.isEmpty()) return DataResult.error(() -> join(errors), Pair.of(result, input));
                    if (values.size() < minSize || values.size() > maxSize) {
                        return DataResult.error(() -> "List has " + values.size() + " elements, expected " + minSize + " to " + maxSize,
                                Pair.of(result, input));
                    }
                    return DataResult.success(Pair.of(result, ops.empty()));
                });
            }

            // Encoding does not check the list size against minSize and maxSize here, unlike
            // DataFixerUpper's list codec, which gives an error for a list that is too short or
            // too long.
            @Override public <T> DataResult<T> encode(final List<E> input, final DynamicOps<T> ops, final T prefix) {
                final List<T> values = new ArrayList<>();
                final List<String> errors = new ArrayList<>();
                for (final E e : input) element.encodeStart(ops, e).resultOrPartial(errors::add).ifPresent(values::add);
                final DataResult<T> merged = ops.mergeToList(prefix, values);
                return errors.isEmpty() ? merged : DataResult.error(() -> join(errors), merged.resultOrPartial().orElse(null));
            }

            @Override public String toString() { return "ListCodec[" + element + "]"; }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(final Codec<K> keyCodec, final Codec<V> valueCodec) {
        return new Codec<>() {
            @Override public <T> DataResult<Pair<Map<K, V>, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    final Map<K, V> values = new LinkedHashMap<>();
                    final List<String> errors = new ArrayList<>();
                    stream.forEach(p -> {
                        final Optional<K> k = keyCodec.parse(ops, p.getFirst()).resultOrPartial(errors::add);
                        final Optional<V> v = valueCodec.parse(ops, p.getSecond()).resultOrPartial(errors::add);
                        if (k.isPresent() && v.isPresent()) values.put(k.get(), v.get());
                    });
                    final Map<K, V> result = Collections.unmodifiableMap(values);
                    return errors.isEmpty() ? DataResult.success(Pair.of(result, input))
                            : DataResult.error(() -> join(errors), Pair.of(result, input));
                });
            }

            @Override public <T> DataResult<T> encode(final Map<K, V> input, final DynamicOps<T> ops, final T prefix) {
                final RecordBuilder<T> builder = ops.mapBuilder();
                input.forEach((k, v) -> builder.add(keyCodec.encodeStart(ops, k), valueCodec.encodeStart(ops, v)));
                return builder.build(prefix);
            }

            @Override public String toString() { return "UnboundedMapCodec[" + keyCodec + " -> " + valueCodec + "]"; }
        };
    }

    static <F, S> Codec<Either<F, S>> either(final Codec<F> first, final Codec<S> second) {
        return new Codec<>() {
            @Override public <T> DataResult<Pair<Either<F, S>, T>> decode(final DynamicOps<T> ops, final T input) {
                final DataResult<Pair<F, T>> a = first.decode(ops, input);
                if (a.isSuccess()) return a.map(p -> p.mapFirst(Either::left));
                final DataResult<Pair<S, T>> b = second.decode(ops, input);
                if (b.isSuccess()) return b.map(p -> p.mapFirst(Either::right));
                // Partial results from both failed attempts are dropped here, unlike
                // DataFixerUpper's either codec, which returns a failed attempt's partial result
                // when one exists before falling back to this combined error.
                return DataResult.error(() -> "Failed to parse either. First: " + a.error().get().message()
                        + "; Second: " + b.error().get().message());
            }

            @Override public <T> DataResult<T> encode(final Either<F, S> input, final DynamicOps<T> ops, final T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }

            @Override public String toString() { return "EitherCodec[" + first + ", " + second + "]"; }
        };
    }

    static <A> MapCodec<A> field(final String name, final Codec<A> codec) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return codec.parse(ops, value).mapError(e -> name + ": " + e);
            }

            @Override public <T> RecordBuilder<T> encode(final A input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                return prefix.add(name, codec.encodeStart(ops, input));
            }

            @Override public String toString() { return "Field[" + name + ": " + codec + "]"; }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(final String name, final Codec<A> codec, final boolean lenient) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Optional<A>> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                final DataResult<A> parsed = codec.parse(ops, value);
                if (parsed.isError() && lenient) return DataResult.success(Optional.empty());
                return parsed.map(Optional::of).mapError(e -> name + ": " + e);
            }

            @Override public <T> RecordBuilder<T> encode(final Optional<A> input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
            }

            @Override public String toString() { return "OptionalField[" + name + ": " + codec + "]"; }
        };
    }

    static <A> MapCodec<A> withDefault(final MapCodec<Optional<A>> optional, final A defaultValue) {
        return optional.xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    @SuppressWarnings("unchecked")
    static <K, V> MapCodec<V> dispatch(final String typeKey, final Codec<K> keyCodec, final Function<? super V, ? extends K> type,
                                       final Function<? super K, ? extends MapCodec<? extends V>> codec) {
        return new MapCodec<>() {
            @Override public <T> DataResult<V> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final T typeValue = input.get(typeKey);
                if (typeValue == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                return keyCodec.parse(ops, typeValue).flatMap(k -> {
                    final MapCodec<? extends V> valueCodec = codec.apply(k);
                    if (valueCodec == null) return DataResult.error(() -> "No codec for type " + k);
                    return valueCodec.decode(ops, input).map(v -> (V) v);
                });
            }

            @Override public <T> RecordBuilder<T> encode(final V input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                final K k = type.apply(input);
                final MapCodec<V> valueCodec = (MapCodec<V>) codec.apply(k);
                if (valueCodec == null) return prefix.withErrorsFrom(DataResult.error(() -> "No codec for type " + k));
                prefix.add(typeKey, keyCodec.encodeStart(ops, k));
                return valueCodec.encode(input, ops, prefix);
            }

            @Override public String toString() { return "KeyDispatchCodec[" + keyCodec + "]"; }
        };
    }
}
