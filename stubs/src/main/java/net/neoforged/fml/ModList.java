// Stand-in for FML's ModList (not the real class): a settable set of loaded mod ids and containers.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<String, ModContainer> containers = Collections.synchronizedMap(new LinkedHashMap<>());

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Marks mod ids as present (a loader or test sets which mods "are installed"). */
    public void setLoaded(String... modIds) {
        Collections.addAll(loaded, modIds);
    }

    public void setLoaded(String modId, boolean present) {
        if (present) {
            loaded.add(modId);
        } else {
            loaded.remove(modId);
        }
    }

    public void clear() {
        loaded.clear();
        containers.clear();
    }

    public Set<String> getLoadedMods() {
        return Collections.unmodifiableSet(loaded);
    }

    /** Adds a container and marks its mod id loaded. */
    public void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
        loaded.add(container.getModId());
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public Collection<ModContainer> getContainers() {
        return Collections.unmodifiableCollection(containers.values());
    }

    public int size() {
        return loaded.size();
    }
}
