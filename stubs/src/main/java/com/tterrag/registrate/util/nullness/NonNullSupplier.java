// Stand-in for Registrate's NonNullSupplier (not the real class): only what the arcon mod uses.
package com.tterrag.registrate.util.nullness;

import java.util.function.Supplier;

@FunctionalInterface
public interface NonNullSupplier<T> extends Supplier<T> {
    @Override
    T get();
}
