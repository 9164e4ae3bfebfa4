// Stand-in for Minecraft's PackRepository (not the real class): keeps the available and selected packs.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackRepository {
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<Pack> selected = new ArrayList<>();

    public PackRepository() {}

    public void addPack(Pack pack) { available.put(pack.getId(), pack); }

    public Collection<Pack> getAvailablePacks() { return List.copyOf(available.values()); }
    public Collection<String> getAvailableIds() { return List.copyOf(available.keySet()); }
    public Pack getPack(String id) { return available.get(id); }
    public boolean isAvailable(String id) { return available.containsKey(id); }

    /**
     * Unlike Minecraft, no missing required pack is added here; given ids keep their order and
     * unknown ones are dropped.
     */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) {
            Pack p = available.get(id);
            if (p != null) selected.add(p);
        }
    }

    public Collection<Pack> getSelectedPacks() { return List.copyOf(selected); }
    public Collection<String> getSelectedIds() { return selected.stream().map(Pack::getId).toList(); }
}
