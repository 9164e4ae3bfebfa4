// Stand-in for Minecraft's HolderLookup (not the real class): only what the arcon mod uses.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();
    Stream<HolderSet.Named<T>> listTags();

    default Stream<ResourceKey<T>> listElementIds() { return listElements().map(Holder.Reference::key); }
    default Stream<TagKey<T>> listTagIds() { return listTags().map(HolderSet.Named::key); }

    interface RegistryLookup<T> extends HolderLookup<T>, HolderOwner<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {
        Stream<ResourceKey<? extends Registry<?>>> listRegistries();
        <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Registry " + key.location() + " not found"));
        }

        default Stream<RegistryLookup<?>> listRegistryLookups() {
            return listRegistries().map(k -> (RegistryLookup<?>) lookupOrThrow((ResourceKey) k));
        }

        static Provider create(Stream<RegistryLookup<?>> lookups) {
            // Registry keys that appear twice keep the first lookup. The game's create collects
            // into an unmodifiable map and throws on a duplicate key.
            Map<ResourceKey<? extends Registry<?>>, RegistryLookup<?>> map = lookups.collect(
                Collectors.toMap(l -> (ResourceKey<? extends Registry<?>>) l.key(), l -> l, (a, b) -> a, java.util.LinkedHashMap::new));
            return new Provider() {
                @Override public Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return map.keySet().stream(); }
                @SuppressWarnings("unchecked")
                @Override public <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                    return Optional.ofNullable((RegistryLookup<T>) map.get(key));
                }
            };
        }
    }
}
