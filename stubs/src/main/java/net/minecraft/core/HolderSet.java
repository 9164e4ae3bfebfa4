// Stand-in for Minecraft's HolderSet (not the real class): only what the arcon mod uses.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();
    int size();
    Holder<T> get(int index);
    boolean contains(Holder<T> holder);
    Optional<TagKey<T>> unwrapKey();

    default boolean isBound() { return true; }

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }
    static <T> Direct<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }
    @SafeVarargs
    static <E, T> Direct<T> direct(Function<E, Holder<T>> f, E... values) {
        List<Holder<T>> l = new ArrayList<>();
        for (E e : values) l.add(f.apply(e));
        return new Direct<>(l);
    }
    static <T> Named<T> emptyNamed(HolderOwner<T> owner, TagKey<T> key) { return new Named<>(owner, key); }

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();
        @Override public Stream<Holder<T>> stream() { return contents().stream(); }
        @Override public int size() { return contents().size(); }
        @Override public Holder<T> get(int index) { return contents().get(index); }
        @Override public Iterator<Holder<T>> iterator() { return contents().iterator(); }
        /**
         * Matches an entry that is the same holder or holds the identical value. It calls value()
         * on each entry, so an unbound reference throws here. In the game, a named set's contains
         * instead asks the holder whether it carries that tag.
         */
        @Override public boolean contains(Holder<T> holder) {
            for (Holder<T> h : contents()) if (h == holder || h.value() == holder.value()) return true;
            return false;
        }
    }

    final class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;
        Direct(List<Holder<T>> contents) { this.contents = contents; }
        @Override protected List<Holder<T>> contents() { return contents; }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public String toString() { return "DirectSet" + contents; }
    }

    class Named<T> extends ListBacked<T> {
        private final HolderOwner<T> owner;
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        public Named(HolderOwner<T> owner, TagKey<T> key) { this.owner = owner; this.key = key; }

        public void bind(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }
        public TagKey<T> key() { return key; }
        @Override protected List<Holder<T>> contents() { return contents; }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}
