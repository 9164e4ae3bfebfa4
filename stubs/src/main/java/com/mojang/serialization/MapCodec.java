// Stand-in for DataFixerUpper's MapCodec (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.LinkedHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    public abstract <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    public Codec<A> codec() { return new MapCodecCodec<>(this); }

    public <T> DataResult<T> encodeMap(final A input, final DynamicOps<T> ops) {
        return encode(input, ops, ops.mapBuilder()).build(ops.emptyMap());
    }

    public <O> RecordCodecBuilder<O, A> forGetter(final Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public MapCodec<A> fieldOf(final String name) { return codec().fieldOf(name); }

    public <S> MapCodec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public <S> MapCodec<S> flatXmap(final Function<? super A, ? extends DataResult<? extends S>> to, final Function<? super S, ? extends DataResult<? extends A>> from) {
        final MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<S> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                return self.decode(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }
            @Override public <T> RecordBuilder<T> encode(final S input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                final DataResult<? extends A> a = from.apply(input);
                if (a instanceof DataResult.Error<? extends A> e) return prefix.withErrorsFrom(e);
                return self.encode(a.getOrThrow(), ops, prefix);
            }
            @Override public String toString() { return self + "[xmapped]"; }
        };
    }

    public MapCodec<A> validate(final Function<A, DataResult<A>> checker) { return flatXmap(checker, checker); }

    public MapCodec<A> orElse(final A value) {
        final MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final DataResult<A> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(value);
            }
            @Override public <T> RecordBuilder<T> encode(final A input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    /**
     * In this stub stable() and deprecated(since) return the codec unchanged. DataFixerUpper wraps
     * it so that its results carry the stable or deprecated lifecycle.
     */
    public MapCodec<A> stable() { return this; }

    public MapCodec<A> deprecated(final int since) { return this; }

    public static <A> MapCodec<A> unit(final A value) { return unit(() -> value); }

    public static <A> MapCodec<A> unit(final Supplier<A> value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(final DynamicOps<T> ops, final MapLike<T> input) { return DataResult.success(value.get()); }
            @Override public <T> RecordBuilder<T> encode(final A input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) { return prefix; }
            @Override public String toString() { return "UnitCodec[" + value.get() + "]"; }
        };
    }

    /** Treats a codec that writes maps as a MapCodec (its output entries are merged into the record). */
    public static <A> MapCodec<A> assumeMapUnsafe(final Codec<A> codec) {
        if (codec instanceof MapCodecCodec<A> mapCodecCodec) return mapCodecCodec.codec();
        return new MapCodec<>() {
            // This stub never checks ops.compressMaps(). When the ops compress maps,
            // DataFixerUpper's version reads and writes the whole value under a single "value" key
            // instead of merging its entries into the record.
            @Override public <T> DataResult<A> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final Map<T, T> map = new LinkedHashMap<>();
                input.entries().forEach(p -> map.put(p.getFirst(), p.getSecond()));
                return codec.parse(ops, ops.createMap(map));
            }
            @Override public <T> RecordBuilder<T> encode(final A input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                final DataResult<T> encoded = codec.encodeStart(ops, input);
                if (encoded instanceof DataResult.Error<T> e) return prefix.withErrorsFrom(e);
                final DataResult<MapLike<T>> map = ops.getMap(encoded.getOrThrow());
                if (map instanceof DataResult.Error<MapLike<T>> e) return prefix.withErrorsFrom(e);
                map.getOrThrow().entries().forEach(p -> prefix.add(p.getFirst(), p.getSecond()));
                return prefix;
            }
        };
    }

    /** The Codec view of a MapCodec: reads and writes a whole map. */
    public record MapCodecCodec<A>(MapCodec<A> codec) implements Codec<A> {
        @Override
        public <T> DataResult<Pair<A, T>> decode(final DynamicOps<T> ops, final T input) {
            return ops.getMap(input).flatMap(map -> codec.decode(ops, map)).map(a -> Pair.of(a, input));
        }

        @Override
        public <T> DataResult<T> encode(final A input, final DynamicOps<T> ops, final T prefix) {
            return codec.encode(input, ops, ops.mapBuilder()).build(prefix);
        }

        @Override
        public String toString() { return codec.toString(); }
    }
}
