// Stand-in for Ponder's PonderIndex (not the real class): keeps plugins and, on registerAll, the
// scenes and tags they register.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderPlugin;

public class PonderIndex {
    private static final List<PonderPlugin> plugins = new ArrayList<>();
    private static final PonderSceneRegistry SCENES = new PonderSceneRegistry();
    private static final PonderTagRegistry TAGS = new PonderTagRegistry();

    public static synchronized void addPlugin(PonderPlugin plugin) {
        plugins.add(plugin);
    }

    public static synchronized List<PonderPlugin> getPlugins() {
        return List.copyOf(plugins);
    }

    /** Clears and re-runs every plugin's scene and tag registration. */
    public static synchronized void registerAll() {
        SCENES.clear();
        TAGS.clear();
        for (PonderPlugin plugin : plugins) {
            plugin.registerTags(TAGS.helper());
            plugin.registerScenes(SCENES.helperFor(plugin.getModId()));
        }
    }

    public static PonderSceneRegistry getSceneAccess() {
        return SCENES;
    }

    public static PonderTagRegistry getTagAccess() {
        return TAGS;
    }
}
