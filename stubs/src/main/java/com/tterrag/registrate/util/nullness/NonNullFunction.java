// Stand-in for Registrate's NonNullFunction (not the real class): only what the arcon mod uses.
package com.tterrag.registrate.util.nullness;

import java.util.function.Function;

@FunctionalInterface
public interface NonNullFunction<T, R> extends Function<T, R> {
    @Override
    R apply(T t);
}
