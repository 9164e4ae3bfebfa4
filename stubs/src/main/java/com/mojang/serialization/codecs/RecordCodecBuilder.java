// Stand-in for DataFixerUpper's RecordCodecBuilder (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * One field (or a group of fields) of a record codec: it decodes a value of type F from a map and
 * encodes its part of an object O into a record builder.
 */
public final class RecordCodecBuilder<O, F> {
    /**
     * Decodes a record by running every field's MapCodec on the same map and passing the values,
     * in field order, to the constructor function; encodes by having each part write its getter's
     * value into one shared record builder.
     */
    private final MapCodec<F> decoder;
    private final PartEncoder<O> encoder;

    private interface PartEncoder<O> {
        <T> RecordBuilder<T> encode(O object, DynamicOps<T> ops, RecordBuilder<T> builder);
    }

    private RecordCodecBuilder(final MapCodec<F> decoder, final PartEncoder<O> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(final Function<O, F> getter, final MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec, new PartEncoder<>() {
            @Override public <T> RecordBuilder<T> encode(final O object, final DynamicOps<T> ops, final RecordBuilder<T> builder) {
                return codec.encode(getter.apply(object), ops, builder);
            }
        });
    }

    public static <O, F> RecordCodecBuilder<O, F> of(final Function<O, F> getter, final String name, final Codec<F> codec) {
        return of(getter, codec.fieldOf(name));
    }

    public static <O, F> RecordCodecBuilder<O, F> point(final F value) {
        return new RecordCodecBuilder<>(MapCodec.unit(value), new PartEncoder<>() {
            @Override public <T> RecordBuilder<T> encode(final O object, final DynamicOps<T> ops, final RecordBuilder<T> builder) { return builder; }
        });
    }

    /** Joins fields: decodes all of them (collecting every error) and builds the result with the function. */
    public static <O, R> RecordCodecBuilder<O, R> combine(final List<RecordCodecBuilder<O, ?>> parts, final Function<Object[], R> function) {
        final MapCodec<R> decoder = new MapCodec<>() {
            @Override public <T> DataResult<R> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final Object[] values = new Object[parts.size()];
                final List<String> errors = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    final int index = i;
                    final DataResult<?> result = parts.get(i).decoder.decode(ops, input);
                    result.error().ifPresentOrElse(e -> errors.add(e.message()), () -> values[index] = result.result().orElse(null));
                }
                if (!errors.isEmpty()) {
                    final String message = String.join("; ", errors);
                    return DataResult.error(() -> message);
                }
                return DataResult.success(function.apply(values));
            }

            @Override public <T> RecordBuilder<T> encode(final R input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                return prefix;
            }
        };
        return new RecordCodecBuilder<>(decoder, new PartEncoder<>() {
            @Override public <T> RecordBuilder<T> encode(final O object, final DynamicOps<T> ops, final RecordBuilder<T> builder) {
                RecordBuilder<T> b = builder;
                for (final RecordCodecBuilder<O, ?> part : parts) b = part.encoder.encode(object, ops, b);
                return b;
            }
        });
    }

    public static <O> Instance<O> instance() { return new Instance<>(); }

    public static <O> Codec<O> create(final Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return build(builder.apply(new Instance<>())).codec();
    }

    public static <O> MapCodec<O> mapCodec(final Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return build(builder.apply(new Instance<>()));
    }

    public static <O> MapCodec<O> build(final RecordCodecBuilder<O, O> builder) {
        return new MapCodec<>() {
            @Override public <T> DataResult<O> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                return builder.decoder.decode(ops, input);
            }

            @Override public <T> RecordBuilder<T> encode(final O input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                return builder.encoder.encode(input, ops, prefix);
            }

            @Override public String toString() { return "RecordCodec"; }
        };
    }

    public <R> RecordCodecBuilder<O, R> map(final Function<? super F, ? extends R> function) {
        return combine(List.of(this), values -> function.apply((F) values[0]));
    }

    public <R> RecordCodecBuilder<O, R> flatMap(final Function<? super F, ? extends DataResult<R>> function) {
        final RecordCodecBuilder<O, F> self = this;
        return new RecordCodecBuilder<>(decoder.flatXmap(function, r -> DataResult.error(() -> "not encodable")), encoder);
    }

    /** The applicative instance handed to {@link #create}: groups fields into products. */
    public static final class Instance<O> {
        public <A> RecordCodecBuilder<O, A> point(final A value) { return RecordCodecBuilder.point(value); }

        /**
         * Lifecycles are not modelled here, so stable is the same as point, whereas
         * DataFixerUpper's stable also marks the value with a stable lifecycle.
         */
        public <A> RecordCodecBuilder<O, A> stable(final A value) { return RecordCodecBuilder.point(value); }

        public <T1> Products.P1<O, T1> group(final RecordCodecBuilder<O, T1> t1) { return new Products.P1<>(t1); }

        public <T1, T2> Products.P2<O, T1, T2> group(final RecordCodecBuilder<O, T1> t1, final RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(final RecordCodecBuilder<O, T1> t1, final RecordCodecBuilder<O, T2> t2,
                                                              final RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(final RecordCodecBuilder<O, T1> t1, final RecordCodecBuilder<O, T2> t2,
                                                                      final RecordCodecBuilder<O, T3> t3, final RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(
                final RecordCodecBuilder<O, T1> t1, final RecordCodecBuilder<O, T2> t2, final RecordCodecBuilder<O, T3> t3,
                final RecordCodecBuilder<O, T4> t4, final RecordCodecBuilder<O, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(
                final RecordCodecBuilder<O, T1> t1, final RecordCodecBuilder<O, T2> t2, final RecordCodecBuilder<O, T3> t3,
                final RecordCodecBuilder<O, T4> t4, final RecordCodecBuilder<O, T5> t5, final RecordCodecBuilder<O, T6> t6) {
            return new Products.P6<>(t1, t2, t3, t4, t5, t6);
        }

        public <T1, T2, T3, T4, T5, T6, T7> Products.P7<O, T1, T2, T3, T4, T5, T6, T7> group(
                final RecordCodecBuilder<O, T1> t1, final RecordCodecBuilder<O, T2> t2, final RecordCodecBuilder<O, T3> t3,
                final RecordCodecBuilder<O, T4> t4, final RecordCodecBuilder<O, T5> t5, final RecordCodecBuilder<O, T6> t6,
                final RecordCodecBuilder<O, T7> t7) {
            return new Products.P7<>(t1, t2, t3, t4, t5, t6, t7);
        }

        /**
         * Groups stop at eight fields in this stub, while DataFixerUpper's Instance offers group
         * for up to sixteen.
         */
        public <T1, T2, T3, T4, T5, T6, T7, T8> Products.P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(
                final RecordCodecBuilder<O, T1> t1, final RecordCodecBuilder<O, T2> t2, final RecordCodecBuilder<O, T3> t3,
                final RecordCodecBuilder<O, T4> t4, final RecordCodecBuilder<O, T5> t5, final RecordCodecBuilder<O, T6> t6,
                final RecordCodecBuilder<O, T7> t7, final RecordCodecBuilder<O, T8> t8) {
            return new Products.P8<>(t1, t2, t3, t4, t5, t6, t7, t8);
        }
    }
}
