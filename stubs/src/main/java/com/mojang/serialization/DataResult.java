// Stand-in for DataFixerUpper's DataResult (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    static <R> DataResult<R> success(final R result) { return new Success<>(result); }

    /**
     * The lifecycle argument is dropped in this stub. DataFixerUpper instead stores it on the
     * result and combines lifecycles as results are mapped.
     */
    static <R> DataResult<R> success(final R result, final Lifecycle lifecycle) { return new Success<>(result); }

    static <R> DataResult<R> error(final Supplier<String> message) { return new Error<>(message, Optional.empty()); }

    static <R> DataResult<R> error(final Supplier<String> message, final R partial) {
        return new Error<>(message, Optional.ofNullable(partial));
    }

    /**
     * The lifecycle is ignored here as well, whereas in DataFixerUpper the error keeps it.
     */
    static <R> DataResult<R> error(final Supplier<String> message, final R partial, final Lifecycle lifecycle) {
        return error(message, partial);
    }

    Optional<R> result();

    Optional<Error<R>> error();

    Optional<R> resultOrPartial();

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    DataResult<R> mapError(UnaryOperator<String> function);

    DataResult<R> setPartial(R partial);

    default boolean isSuccess() { return this instanceof Success; }

    default boolean isError() { return this instanceof Error; }

    default Optional<R> resultOrPartial(final Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return resultOrPartial();
    }

    default DataResult<R> promotePartial(final Consumer<String> onError) {
        if (this instanceof Error<R> e) {
            onError.accept(e.message());
            return e.partialValue().<DataResult<R>>map(DataResult::success).orElse(this);
        }
        return this;
    }

    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    default <E extends Throwable> R getOrThrow(final Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) return s.value();
        throw exception.apply(((Error<R>) this).message());
    }

    default R getPartialOrThrow() {
        return resultOrPartial().orElseThrow(() -> new IllegalStateException(error().map(Error::message).orElse("")));
    }

    default DataResult<R> ifSuccess(final Consumer<? super R> consumer) {
        result().ifPresent(consumer);
        return this;
    }

    default DataResult<R> ifError(final Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    /**
     * In this stub setLifecycle does nothing and lifecycle() always gives stable(). DataFixerUpper
     * returns a copy carrying the new lifecycle and reports the stored one.
     */
    default DataResult<R> setLifecycle(final Lifecycle lifecycle) { return this; }

    default Lifecycle lifecycle() { return Lifecycle.stable(); }

    default <R2, S> DataResult<S> apply2(final BiFunction<R, R2, S> function, final DataResult<R2> second) {
        return flatMap(r1 -> second.map(r2 -> function.apply(r1, r2)));
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override public Optional<R> result() { return Optional.ofNullable(value); }
        @Override public Optional<Error<R>> error() { return Optional.empty(); }
        @Override public Optional<R> resultOrPartial() { return Optional.ofNullable(value); }
        @Override public <T> DataResult<T> map(final Function<? super R, ? extends T> f) { return new Success<>(f.apply(value)); }
        @Override public <T> DataResult<T> flatMap(final Function<? super R, ? extends DataResult<T>> f) { return f.apply(value); }
        @Override public DataResult<R> mapError(final UnaryOperator<String> f) { return this; }
        @Override public DataResult<R> setPartial(final R partial) { return this; }
        @Override public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        @Override public Optional<R> result() { return Optional.empty(); }
        @Override public Optional<Error<R>> error() { return Optional.of(this); }
        @Override public Optional<R> resultOrPartial() { return partialValue; }
        @Override public <T> DataResult<T> map(final Function<? super R, ? extends T> f) {
            return new Error<>(messageSupplier, partialValue.map(f));
        }
        @Override public <T> DataResult<T> flatMap(final Function<? super R, ? extends DataResult<T>> f) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            final DataResult<T> next = f.apply(partialValue.get());
            if (next instanceof Error<T> e) {
                return new Error<>(() -> message() + "; " + e.message(), e.partialValue());
            }
            return new Error<>(messageSupplier, next.result());
        }
        @Override public DataResult<R> mapError(final UnaryOperator<String> f) {
            return new Error<>(() -> f.apply(message()), partialValue);
        }
        @Override public DataResult<R> setPartial(final R partial) { return new Error<>(messageSupplier, Optional.ofNullable(partial)); }
        @Override public String toString() { return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]"; }
    }
}
