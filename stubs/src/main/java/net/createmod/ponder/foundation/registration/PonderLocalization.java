// Stand-in for Ponder's PonderLocalization (not the real class): keeps scene titles and lines.
package net.createmod.ponder.foundation.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class PonderLocalization {
    private final Map<ResourceLocation, String> shared = new HashMap<>();
    private final Map<ResourceLocation, Map<String, String>> specific = new HashMap<>();

    public void registerShared(ResourceLocation key, String enUS) {
        shared.put(key, enUS);
    }

    public void registerSpecific(ResourceLocation sceneId, String key, String enUS) {
        specific.computeIfAbsent(sceneId, k -> new HashMap<>()).put(key, enUS);
    }

    public String getShared(ResourceLocation key) {
        return shared.getOrDefault(key, key.toString());
    }

    public String getSpecific(ResourceLocation sceneId, String key) {
        return specific.getOrDefault(sceneId, Map.of()).getOrDefault(key, key);
    }
}
