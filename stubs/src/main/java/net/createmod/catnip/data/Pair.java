// Stand-in for Catnip's Pair (not the real class): a mutable pair with value equality.
package net.createmod.catnip.data;

import java.util.Objects;

public class Pair<F, S> {
    private F first;
    private S second;

    protected Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() { return first; }
    public S getSecond() { return second; }
    public void setFirst(F first) { this.first = first; }
    public void setSecond(S second) { this.second = second; }

    public Pair<F, S> copy() { return of(first, second); }
    public Pair<S, F> swap() { return of(second, first); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pair<?, ?> p && Objects.equals(first, p.first) && Objects.equals(second, p.second);
    }

    @Override
    public int hashCode() { return Objects.hash(first, second); }

    @Override
    public String toString() { return "(" + first + ", " + second + ")"; }
}
