// Stand-in for the vanilla and NeoForge data packs' tags (not a Minecraft class): the few tags the arcon mod's rules read, over the stand-in content.
package net.minecraft.tags;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class VanillaTags {
    private static final Map<ResourceKey<? extends Registry<?>>, Map<String, List<String>>> TAGS = Map.of(
        Registries.BLOCK, Map.of(
            "minecraft:fire", List.of("minecraft:fire", "minecraft:soul_fire"),
            "minecraft:doors", List.of("minecraft:oak_door", "minecraft:iron_door"),
            "minecraft:trapdoors", List.of("minecraft:oak_trapdoor", "minecraft:iron_trapdoor"),
            "minecraft:sand", List.of("minecraft:sand", "minecraft:red_sand"),
            "c:glass_blocks", List.of("minecraft:glass")));

    private VanillaTags() {}

    /** The registry's vanilla tags: tag id to its entries (elements). */
    public static Map<ResourceLocation, List<TagEntry>> of(ResourceKey<? extends Registry<?>> registry) {
        Map<ResourceLocation, List<TagEntry>> out = new LinkedHashMap<>();
        TAGS.getOrDefault(registry, Map.of()).forEach((id, values) ->
            out.put(ResourceLocation.parse(id), values.stream().map(v -> TagEntry.element(ResourceLocation.parse(v))).toList()));
        return out;
    }
}
