// Stand-in for Create's RecipeFinder (not the real class): a cache of recipe lookups, cleared on reload.
package com.simibubi.create.foundation.recipe;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

public class RecipeFinder {
    private static final Map<Object, List<RecipeHolder<?>>> CACHED_SEARCHES = new ConcurrentHashMap<>();
    private static int reloads;

    public static final ResourceManagerReloadListener LISTENER = new ResourceManagerReloadListener() {
        @Override
        public void onResourceManagerReload(ResourceManager resourceManager) {
            CACHED_SEARCHES.clear();
            reloads++;
        }
    };

    /** All recipes of the level matching the predicate, cached under the key. */
    public static List<RecipeHolder<?>> get(Object cacheKey, Level level, Predicate<RecipeHolder<?>> conditions) {
        // A null key gives an empty list here, whereas Create runs the search without caching it.
        if (cacheKey == null || level.getRecipeManager() == null)
            return List.of();
        return CACHED_SEARCHES.computeIfAbsent(cacheKey, k -> level.getRecipeManager().getRecipes().stream()
                .filter(conditions).map(h -> (RecipeHolder<?>) h).collect(java.util.stream.Collectors.<RecipeHolder<?>>toList()));
    }

    public static int cachedSearches() {
        return CACHED_SEARCHES.size();
    }

    public static int reloadCount() {
        return reloads;
    }
}
