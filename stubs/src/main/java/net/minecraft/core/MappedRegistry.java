// Stand-in for Minecraft's MappedRegistry (not the real class): a registry that really stores its entries and tags.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new Lookup();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Adds (or replaces) an entry; usable by a loader. */
    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Registration is never refused, whereas the game's registry throws once it is frozen. A
        // key registered again keeps its holder and numeric id and only swaps the value. For
        // example, key a with X and then with Y leaves get(a) giving Y, getId(Y) at 0 and getId(X)
        // at -1.
        if (value == null) throw new NullPointerException("value for " + entryKey);
        Holder.Reference<T> ref = byKey.get(entryKey);
        int id;
        if (ref == null) {
            ref = Holder.Reference.createStandAlone(lookup, entryKey);
            byKey.put(entryKey, ref);
            byLocation.put(entryKey.location(), ref);
            id = byId.size();
            byId.add(ref);
        } else {
            id = byId.indexOf(ref);
            if (ref.isBound()) {
                byValue.remove(ref.value());
                toId.remove(ref.value());
            }
        }
        ref.bindValue(value);
        byValue.put(value, ref);
        toId.put(value, id);
        onRegister(entryKey, value);
        return ref;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) { return register(entryKey, value); }

    protected void onRegister(ResourceKey<T> entryKey, T value) {}

    @Override public synchronized void addAlias(ResourceLocation from, ResourceLocation to) {
        if (!from.equals(to)) aliases.put(from, to);
    }

    private ResourceLocation resolve(ResourceLocation id) {
        for (int i = 0; i < 16 && id != null && !byLocation.containsKey(id) && aliases.containsKey(id); i++) id = aliases.get(id);
        return id;
    }

    private Holder.Reference<T> refByLocation(ResourceLocation id) { return id == null ? null : byLocation.get(resolve(id)); }

    private Holder.Reference<T> refByKey(ResourceKey<T> k) {
        if (k == null) return null;
        Holder.Reference<T> ref = byKey.get(k);
        return ref != null ? ref : refByLocation(k.location());
    }

    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }
    @Override public int getId(T value) { Integer i = toId.get(value); return i == null ? -1 : i; }
    @Override public T byId(int id) {
        return id >= 0 && id < byId.size() && byId.get(id).isBound() ? byId.get(id).value() : null;
    }
    @Override public int size() { return byKey.size(); }

    @Override public T get(ResourceLocation id) {
        Holder.Reference<T> ref = refByLocation(id);
        return ref == null || !ref.isBound() ? null : ref.value();
    }
    @Override public T get(ResourceKey<T> k) {
        Holder.Reference<T> ref = refByKey(k);
        return ref == null || !ref.isBound() ? null : ref.value();
    }
    @Override public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }
    @Override public Optional<T> getOptional(ResourceKey<T> k) { return Optional.ofNullable(get(k)); }
    @Override public boolean containsKey(ResourceLocation id) { return refByLocation(id) != null; }
    @Override public boolean containsKey(ResourceKey<T> k) { return refByKey(k) != null; }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<ResourceKey<T>> registryKeySet() { return Collections.unmodifiableSet(byKey.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> m = new LinkedHashMap<>();
        byKey.forEach((k, r) -> { if (r.isBound()) m.put(k, r.value()); });
        return Collections.unmodifiableSet(m.entrySet());
    }
    @Override public Stream<T> stream() { return byId.stream().filter(Holder.Reference::isBound).map(Holder.Reference::value); }
    @Override public Iterator<T> iterator() { return stream().toList().iterator(); }

    @Override public Optional<Holder.Reference<T>> getHolder(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(refByLocation(id)); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(refByKey(k)); }
    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }
    @Override public Stream<Holder.Reference<T>> holders() { return byId.stream(); }

    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    @Override public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, t -> new HolderSet.Named<>(lookup, t));
    }
    @Override public Stream<Pair<TagKey<T>, HolderSet.Named<T>>> getTags() {
        return new ArrayList<>(tags.entrySet()).stream().map(e -> Pair.of(e.getKey(), e.getValue()));
    }
    @Override public Stream<TagKey<T>> getTagNames() { return new ArrayList<>(tags.keySet()).stream(); }

    /** Replaces all tag contents; each holder learns the tags it is in. Usable by a loader. */
    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        for (Holder.Reference<T> ref : byKey.values()) perHolder.put(ref, new ArrayList<>());
        newTags.forEach((tag, holders) -> {
            for (Holder<T> h : holders) {
                // Holders that match no entry of this registry are left out of the per-holder tag
                // lists, yet the bind below still puts them into the tag's contents. The game
                // throws for a holder from outside the registry or a direct holder in a tag.
                Holder.Reference<T> ref = h instanceof Holder.Reference<T> r && byKey.get(r.key()) == r ? r
                    : h.unwrapKey().map(byKey::get).orElse(h.isBound() ? byValue.get(h.value()) : null);
                if (ref != null) perHolder.computeIfAbsent(ref, r -> new ArrayList<>()).add(tag);
            }
        });
        Set<TagKey<T>> stale = new LinkedHashSet<>(tags.keySet());
        stale.removeAll(newTags.keySet());
        for (TagKey<T> t : stale) tags.get(t).bind(List.of());
        newTags.forEach((tag, holders) -> getOrCreateTag(tag).bind(holders));
        perHolder.forEach(Holder.Reference::bindTags);
    }

    @Override public synchronized void resetTags() {
        tags.values().forEach(s -> s.bind(List.of()));
        byKey.values().forEach(r -> r.bindTags(Set.of()));
    }

    @Override public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }

    @Override public Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(
            id -> {
                Optional<Holder.Reference<T>> h = getHolder(id).filter(Holder.Reference::isBound);
                return h.isPresent() ? DataResult.success(h.get().value()) : DataResult.error(() -> "Unknown registry key in " + key + ": " + id);
            },
            v -> {
                ResourceLocation id = getKey(v);
                if (id == null) throw new IllegalStateException("Unknown registry element in " + key + ": " + v);
                return id;
            });
    }

    @Override public Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(
            id -> {
                Optional<Holder.Reference<T>> h = getHolder(id);
                return h.isPresent() ? DataResult.success((Holder<T>) h.get())
                    : DataResult.error(() -> "Unknown registry key in " + key + ": " + id);
            },
            h -> h.unwrapKey().map(ResourceKey::location)
                .orElseGet(() -> { ResourceLocation id = getKey(h.value()); if (id == null) throw new IllegalStateException("Unregistered holder in " + key + ": " + h); return id; }));
    }

    @Override public String toString() { return "Registry[" + key + " (" + size() + ")]"; }

    private final class Lookup implements HolderLookup.RegistryLookup<T> {
        @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k); }
        @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return getTag(tag); }
        @Override public Stream<Holder.Reference<T>> listElements() { return holders(); }
        @Override public Stream<HolderSet.Named<T>> listTags() { return new ArrayList<>(tags.values()).stream(); }
        @Override public String toString() { return "RegistryLookup[" + key + "]"; }
    }
}
