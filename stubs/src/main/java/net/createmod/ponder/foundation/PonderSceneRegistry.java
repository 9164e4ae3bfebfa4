// Stand-in for Ponder's scene registry (not the real class): keeps the registered storyboards by
// component id, in registration order.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.StoryBoardEntry;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistry {
    private final Map<ResourceLocation, List<StoryBoardEntry>> scenes = new LinkedHashMap<>();

    public synchronized void addStoryBoard(StoryBoardEntry entry) {
        scenes.computeIfAbsent(entry.component(), k -> new ArrayList<>()).add(entry);
    }

    public synchronized Map<ResourceLocation, List<StoryBoardEntry>> getRegisteredEntries() {
        Map<ResourceLocation, List<StoryBoardEntry>> copy = new LinkedHashMap<>();
        scenes.forEach((k, v) -> copy.put(k, List.copyOf(v)));
        return Collections.unmodifiableMap(copy);
    }

    public synchronized List<StoryBoardEntry> getStoryBoards(ResourceLocation component) {
        return List.copyOf(scenes.getOrDefault(component, List.of()));
    }

    public synchronized boolean doScenesExistForId(ResourceLocation component) {
        return scenes.containsKey(component);
    }

    public synchronized void clear() {
        scenes.clear();
    }

    public PonderSceneRegistrationHelper<ResourceLocation> helperFor(String namespace) {
        return new Helper<>(namespace, Function.identity());
    }

    private class Helper<T> implements PonderSceneRegistrationHelper<T> {
        private final String namespace;
        private final Function<T, ResourceLocation> keyGen;

        Helper(String namespace, Function<T, ResourceLocation> keyGen) {
            this.namespace = namespace;
            this.keyGen = keyGen;
        }

        @Override
        public <S> PonderSceneRegistrationHelper<S> withKeyFunction(Function<S, T> keyGen) {
            return new Helper<>(namespace, keyGen.andThen(this.keyGen));
        }

        @Override
        public StoryBoardEntry addStoryBoard(T component, ResourceLocation schematicLocation, PonderStoryBoard storyBoard, ResourceLocation... tags) {
            StoryBoardEntry entry = new StoryBoardEntry(storyBoard, namespace, schematicLocation, keyGen.apply(component), List.of(tags));
            PonderSceneRegistry.this.addStoryBoard(entry);
            return entry;
        }

        @Override
        public StoryBoardEntry addStoryBoard(T component, String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags) {
            return addStoryBoard(component, asLocation(schematicPath), storyBoard, tags);
        }

        @Override
        @SafeVarargs
        public final MultiSceneBuilder forComponents(T... components) {
            return forComponents(List.of(components));
        }

        @Override
        public MultiSceneBuilder forComponents(Iterable<? extends T> components) {
            List<T> list = new ArrayList<>();
            components.forEach(list::add);
            return new MultiSceneBuilder() {
                @Override
                public MultiSceneBuilder addStoryBoard(ResourceLocation schematicLocation, PonderStoryBoard storyBoard) {
                    return addStoryBoard(schematicLocation, storyBoard, new ResourceLocation[0]);
                }

                @Override
                public MultiSceneBuilder addStoryBoard(ResourceLocation schematicLocation, PonderStoryBoard storyBoard, ResourceLocation... tags) {
                    for (T component : list) Helper.this.addStoryBoard(component, schematicLocation, storyBoard, tags);
                    return this;
                }

                @Override
                public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
                    return addStoryBoard(asLocation(schematicPath), storyBoard);
                }

                @Override
                public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags) {
                    return addStoryBoard(asLocation(schematicPath), storyBoard, tags);
                }
            };
        }

        @Override
        public ResourceLocation asLocation(String path) {
            return ResourceLocation.fromNamespaceAndPath(namespace, path);
        }
    }
}
