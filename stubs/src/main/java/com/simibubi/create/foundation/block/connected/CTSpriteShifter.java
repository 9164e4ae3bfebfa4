// Stand-in for Create's CTSpriteShifter (not the real class): one cached entry per type and texture pair.
package com.simibubi.create.foundation.block.connected;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class CTSpriteShifter {
    private static final Map<String, SpriteShiftEntry> ENTRY_CACHE = new ConcurrentHashMap<>();

    public static CTSpriteShiftEntry getCT(CTType type, ResourceLocation blockTexture, ResourceLocation connectedTexture) {
        String key = type.getId() + ":" + blockTexture + "->" + connectedTexture;
        return (CTSpriteShiftEntry) ENTRY_CACHE.computeIfAbsent(key, k -> {
            CTSpriteShiftEntry entry = new CTSpriteShiftEntry(type);
            entry.set(blockTexture, connectedTexture);
            return entry;
        });
    }

    public static Map<String, SpriteShiftEntry> getAllEntries() {
        return Map.copyOf(ENTRY_CACHE);
    }
}
