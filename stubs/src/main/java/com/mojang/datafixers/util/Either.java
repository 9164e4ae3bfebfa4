// Stand-in for DataFixerUpper's Either (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(final L left, final R right, final boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(final L value) { return new Either<>(value, null, true); }

    public static <L, R> Either<L, R> right(final R value) { return new Either<>(null, value, false); }

    public Optional<L> left() { return isLeft ? Optional.ofNullable(left) : Optional.empty(); }

    public Optional<R> right() { return isLeft ? Optional.empty() : Optional.ofNullable(right); }

    public <T> T map(final Function<? super L, ? extends T> l, final Function<? super R, ? extends T> r) {
        return isLeft ? l.apply(left) : r.apply(right);
    }

    public <C> Either<C, R> mapLeft(final Function<? super L, ? extends C> f) {
        return isLeft ? left(f.apply(left)) : right(right);
    }

    public <C> Either<L, C> mapRight(final Function<? super R, ? extends C> f) {
        return isLeft ? left(left) : right(f.apply(right));
    }

    public Either<L, R> ifLeft(final Consumer<? super L> c) {
        if (isLeft) c.accept(left);
        return this;
    }

    public Either<L, R> ifRight(final Consumer<? super R> c) {
        if (!isLeft) c.accept(right);
        return this;
    }

    public Either<R, L> swap() { return isLeft ? right(left) : left(right); }

    public static <U> U unwrap(final Either<? extends U, ? extends U> either) {
        return either.map(Function.identity(), Function.identity());
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Either<?, ?> e && isLeft == e.isLeft && Objects.equals(left, e.left) && Objects.equals(right, e.right);
    }

    @Override
    public int hashCode() { return Objects.hash(isLeft, left, right); }

    @Override
    public String toString() { return (isLeft ? "Left[" + left : "Right[" + right) + "]"; }
}
