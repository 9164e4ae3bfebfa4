// Stand-in for DataFixerUpper's Decoder (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.function.Function;

public interface Decoder<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(final DynamicOps<T> ops, final T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<A> parse(final Dynamic<T> input) { return parse(input.getOps(), input.getValue()); }

    default <T> DataResult<Pair<A, T>> decode(final Dynamic<T> input) { return decode(input.getOps(), input.getValue()); }

    default <B> Decoder<B> map(final Function<? super A, ? extends B> function) {
        final Decoder<A> self = this;
        return new Decoder<>() {
            @Override public <T> DataResult<Pair<B, T>> decode(final DynamicOps<T> ops, final T input) {
                return self.decode(ops, input).map(p -> p.mapFirst(function));
            }
        };
    }
}
