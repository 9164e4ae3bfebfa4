// Stand-in for Create's RecipeTrieFinder (not the real class): only the cache reset on reload.
package com.simibubi.create.foundation.recipe.trie;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class RecipeTrieFinder {
    private static int reloads;

    public static final ResourceManagerReloadListener LISTENER = new ResourceManagerReloadListener() {
        @Override
        public void onResourceManagerReload(ResourceManager resourceManager) {
            reloads++;
        }
    };

    public static int reloadCount() {
        return reloads;
    }
}
