// Stand-in for Ponder's tag registry (not the real class): keeps tags and their components.
package net.createmod.ponder.foundation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public class PonderTagRegistry {
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new LinkedHashMap<>();

    public synchronized Set<ResourceLocation> getItems(ResourceLocation tag) {
        return Collections.unmodifiableSet(tags.getOrDefault(tag, Set.of()));
    }

    public synchronized Set<ResourceLocation> getTags() {
        return Set.copyOf(tags.keySet());
    }

    public synchronized void clear() {
        tags.clear();
    }

    public PonderTagRegistrationHelper<ResourceLocation> helper() {
        return new Helper<>(Function.identity());
    }

    private class Helper<T> implements PonderTagRegistrationHelper<T> {
        private final Function<T, ResourceLocation> keyGen;

        Helper(Function<T, ResourceLocation> keyGen) {
            this.keyGen = keyGen;
        }

        @Override
        public <S> PonderTagRegistrationHelper<S> withKeyFunction(Function<S, T> keyGen) {
            return new Helper<>(keyGen.andThen(this.keyGen));
        }

        @Override
        public void registerTag(ResourceLocation tag) {
            synchronized (PonderTagRegistry.this) {
                tags.computeIfAbsent(tag, k -> new LinkedHashSet<>());
            }
        }

        @Override
        public void addTagToComponent(T component, ResourceLocation tag) {
            synchronized (PonderTagRegistry.this) {
                tags.computeIfAbsent(tag, k -> new LinkedHashSet<>()).add(keyGen.apply(component));
            }
        }

        @Override
        @SafeVarargs
        public final void addToTag(ResourceLocation tag, T... components) {
            for (T component : components) addTagToComponent(component, tag);
        }
    }
}
