// Stand-in for DataFixerUpper's Codec (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {

    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        @Override public <T> DataResult<Boolean> read(final DynamicOps<T> ops, final T input) { return ops.getBooleanValue(input); }
        @Override public <T> T write(final DynamicOps<T> ops, final Boolean value) { return ops.createBoolean(value); }
        @Override public String toString() { return "Bool"; }
    };

    PrimitiveCodec<Byte> BYTE = new PrimitiveCodec<>() {
        @Override public <T> DataResult<Byte> read(final DynamicOps<T> ops, final T input) { return ops.getNumberValue(input).map(Number::byteValue); }
        @Override public <T> T write(final DynamicOps<T> ops, final Byte value) { return ops.createByte(value); }
        @Override public String toString() { return "Byte"; }
    };

    PrimitiveCodec<Short> SHORT = new PrimitiveCodec<>() {
        @Override public <T> DataResult<Short> read(final DynamicOps<T> ops, final T input) { return ops.getNumberValue(input).map(Number::shortValue); }
        @Override public <T> T write(final DynamicOps<T> ops, final Short value) { return ops.createShort(value); }
        @Override public String toString() { return "Short"; }
    };

    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        @Override public <T> DataResult<Integer> read(final DynamicOps<T> ops, final T input) { return ops.getNumberValue(input).map(Number::intValue); }
        @Override public <T> T write(final DynamicOps<T> ops, final Integer value) { return ops.createInt(value); }
        @Override public String toString() { return "Int"; }
    };

    PrimitiveCodec<Long> LONG = new PrimitiveCodec<>() {
        @Override public <T> DataResult<Long> read(final DynamicOps<T> ops, final T input) { return ops.getNumberValue(input).map(Number::longValue); }
        @Override public <T> T write(final DynamicOps<T> ops, final Long value) { return ops.createLong(value); }
        @Override public String toString() { return "Long"; }
    };

    PrimitiveCodec<Float> FLOAT = new PrimitiveCodec<>() {
        @Override public <T> DataResult<Float> read(final DynamicOps<T> ops, final T input) { return ops.getNumberValue(input).map(Number::floatValue); }
        @Override public <T> T write(final DynamicOps<T> ops, final Float value) { return ops.createFloat(value); }
        @Override public String toString() { return "Float"; }
    };

    PrimitiveCodec<Double> DOUBLE = new PrimitiveCodec<>() {
        @Override public <T> DataResult<Double> read(final DynamicOps<T> ops, final T input) { return ops.getNumberValue(input).map(Number::doubleValue); }
        @Override public <T> T write(final DynamicOps<T> ops, final Double value) { return ops.createDouble(value); }
        @Override public String toString() { return "Double"; }
    };

    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override public <T> DataResult<String> read(final DynamicOps<T> ops, final T input) { return ops.getStringValue(input); }
        @Override public <T> T write(final DynamicOps<T> ops, final String value) { return ops.createString(value); }
        @Override public String toString() { return "String"; }
    };

    PrimitiveCodec<IntStream> INT_STREAM = new PrimitiveCodec<>() {
        @Override public <T> DataResult<IntStream> read(final DynamicOps<T> ops, final T input) { return ops.getIntStream(input); }
        @Override public <T> T write(final DynamicOps<T> ops, final IntStream value) { return ops.createIntList(value); }
        @Override public String toString() { return "IntStream"; }
    };

    PrimitiveCodec<LongStream> LONG_STREAM = new PrimitiveCodec<>() {
        @Override public <T> DataResult<LongStream> read(final DynamicOps<T> ops, final T input) { return ops.getLongStream(input); }
        @Override public <T> T write(final DynamicOps<T> ops, final LongStream value) { return ops.createLongList(value); }
        @Override public String toString() { return "LongStream"; }
    };

    PrimitiveCodec<ByteBuffer> BYTE_BUFFER = new PrimitiveCodec<>() {
        @Override public <T> DataResult<ByteBuffer> read(final DynamicOps<T> ops, final T input) { return ops.getByteBuffer(input); }
        @Override public <T> T write(final DynamicOps<T> ops, final ByteBuffer value) { return ops.createByteList(value); }
        @Override public String toString() { return "ByteBuffer"; }
    };

    static <A> Codec<A> of(final Encoder<A> encoder, final Decoder<A> decoder) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(final A input, final DynamicOps<T> ops, final T prefix) { return encoder.encode(input, ops, prefix); }
            @Override public <T> DataResult<Pair<A, T>> decode(final DynamicOps<T> ops, final T input) { return decoder.decode(ops, input); }
        };
    }

    static <A> Codec<A> unit(final A value) { return unit(() -> value); }

    static <A> Codec<A> unit(final Supplier<A> value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<A> lazyInitialized(final Supplier<Codec<A>> supplier) { return CodecImpl.lazy(supplier); }

    static <E> Codec<List<E>> list(final Codec<E> elementCodec) { return CodecImpl.list(elementCodec, 0, Integer.MAX_VALUE); }

    static <E> Codec<List<E>> list(final Codec<E> elementCodec, final int minSize, final int maxSize) {
        return CodecImpl.list(elementCodec, minSize, maxSize);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(final Codec<K> keyCodec, final Codec<V> elementCodec) {
        return CodecImpl.unboundedMap(keyCodec, elementCodec);
    }

    static <F, S> Codec<Either<F, S>> either(final Codec<F> first, final Codec<S> second) { return CodecImpl.either(first, second); }

    static <A> Codec<A> withAlternative(final Codec<A> primary, final Codec<? extends A> alternative) {
        return either(primary, alternative).xmap(e -> e.map(Function.identity(), Function.identity()), Either::left);
    }

    static Codec<Integer> intRange(final int min, final int max) { return CodecImpl.range(INT, min, max); }

    static Codec<Float> floatRange(final float min, final float max) { return CodecImpl.range(FLOAT, min, max); }

    static Codec<Double> doubleRange(final double min, final double max) { return CodecImpl.range(DOUBLE, min, max); }

    static Codec<String> string(final int minSize, final int maxSize) {
        return STRING.validate(s -> s.length() < minSize || s.length() > maxSize
                ? DataResult.error(() -> "String \"" + s + "\" length is outside of [" + minSize + ", " + maxSize + "]", s)
                : DataResult.success(s));
    }

    default Codec<List<A>> listOf() { return list(this); }

    default Codec<List<A>> listOf(final int minSize, final int maxSize) { return list(this, minSize, maxSize); }

    default <S> Codec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(final Function<? super A, ? extends DataResult<? extends S>> to, final Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> flatXmap(final Function<? super A, ? extends DataResult<? extends S>> to, final Function<? super S, ? extends DataResult<? extends A>> from) {
        return CodecImpl.flatXmap(this, to, from);
    }

    default Codec<A> validate(final Function<A, DataResult<A>> checker) { return flatXmap(checker, checker); }

    default MapCodec<A> fieldOf(final String name) { return CodecImpl.field(name, this); }

    default MapCodec<Optional<A>> optionalFieldOf(final String name) { return CodecImpl.optionalField(name, this, false); }

    default MapCodec<A> optionalFieldOf(final String name, final A defaultValue) {
        return CodecImpl.withDefault(CodecImpl.optionalField(name, this, false), defaultValue);
    }

    default MapCodec<Optional<A>> lenientOptionalFieldOf(final String name) { return CodecImpl.optionalField(name, this, true); }

    default MapCodec<A> lenientOptionalFieldOf(final String name, final A defaultValue) {
        return CodecImpl.withDefault(CodecImpl.optionalField(name, this, true), defaultValue);
    }

    default Codec<A> orElse(final A value) { return orElseGet(() -> value); }

    default Codec<A> orElseGet(final Supplier<? extends A> value) {
        final Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(final A input, final DynamicOps<T> ops, final T prefix) { return self.encode(input, ops, prefix); }
            @Override public <T> DataResult<Pair<A, T>> decode(final DynamicOps<T> ops, final T input) {
                final DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(Pair.of(value.get(), input));
            }
        };
    }

    /**
     * Returns this codec unchanged, so results carry no lifecycle, unlike DataFixerUpper, where
     * stable() marks every result with a stable lifecycle.
     */
    default Codec<A> stable() { return this; }

    /**
     * The since argument is ignored and this codec is returned as is, unlike DataFixerUpper, which
     * marks results with a deprecated lifecycle for that version.
     */
    default Codec<A> deprecated(final int since) { return this; }

    default <E> Codec<E> dispatch(final Function<? super E, ? extends A> type, final Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> Codec<E> dispatch(final String typeKey, final Function<? super E, ? extends A> type, final Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> MapCodec<E> dispatchMap(final String typeKey, final Function<? super E, ? extends A> type, final Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return CodecImpl.dispatch(typeKey, this, type, codec);
    }
}
