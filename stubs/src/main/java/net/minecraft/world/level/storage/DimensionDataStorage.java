// Stand-in for Minecraft's DimensionDataStorage (not the real class): keeps one SavedData per name in memory; loading reads tags a host handed in.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> stored = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = stored.remove(name);
            if (tag != null) {
                data = factory.deserializer().apply(tag.getCompound("data"), registries);
                cache.put(name, data);
            }
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Hands in a previously saved tag (as written by save) for the data of that name. */
    public void putSavedTag(String name, CompoundTag tag) { stored.put(name, tag); }

    /** Writes every dirty data; returns the tags by name. */
    public Map<String, CompoundTag> save() {
        Map<String, CompoundTag> out = new LinkedHashMap<>();
        cache.forEach((name, data) -> {
            if (data != null && data.isDirty()) {
                CompoundTag tag = data.save(registries);
                stored.put(name, tag);
                out.put(name, tag);
            }
        });
        return out;
    }
}
