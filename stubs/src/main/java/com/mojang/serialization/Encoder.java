// Stand-in for DataFixerUpper's Encoder (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.serialization;

import java.util.function.Function;

public interface Encoder<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(final DynamicOps<T> ops, final A input) {
        return encode(input, ops, ops.empty());
    }

    default <B> Encoder<B> comap(final Function<? super B, ? extends A> function) {
        final Encoder<A> self = this;
        return new Encoder<>() {
            @Override public <T> DataResult<T> encode(final B input, final DynamicOps<T> ops, final T prefix) {
                return self.encode(function.apply(input), ops, prefix);
            }
        };
    }
}
