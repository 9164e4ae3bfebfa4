// Stand-in for Minecraft's TagLoader (not the real class): reads tag json files and resolves them (elements and #tags).
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagLoader<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);
    private final Function<ResourceLocation, Optional<? extends T>> idToValue;
    private final String directory;

    public TagLoader(Function<ResourceLocation, Optional<? extends T>> idToValue, String directory) {
        this.idToValue = idToValue;
        this.directory = directory;
    }

    /** Reads every <directory>/<name>.json of every pack (lowest priority first; "replace": true drops earlier entries). */
    public Map<ResourceLocation, List<EntryWithSource>> load(ResourceManager manager) {
        Map<ResourceLocation, List<EntryWithSource>> result = new HashMap<>();
        String prefix = directory + "/";
        manager.listResourceStacks(directory, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                path.substring(prefix.length(), path.length() - ".json".length()));
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<EntryWithSource> list = result.computeIfAbsent(id, k -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) list.clear();
                    // A file without "values" adds no entries here, while Minecraft's tag file
                    // format requires "values", so such a file fails to load there and is logged.
                    JsonArray values = json.has("values") ? json.getAsJsonArray("values") : new JsonArray();
                    for (JsonElement v : values) list.add(new EntryWithSource(parseEntry(v), resource.sourcePackId()));
                } catch (Exception e) {
                    LOGGER.error("Couldn't read tag list {} from {} in data pack {}", id, file, resource.sourcePackId(), e);
                }
            }
        });
        return result;
    }

    private static TagEntry parseEntry(JsonElement v) {
        String raw;
        boolean required = true;
        if (v.isJsonObject()) {
            raw = v.getAsJsonObject().get("id").getAsString();
            if (v.getAsJsonObject().has("required")) required = v.getAsJsonObject().get("required").getAsBoolean();
        } else {
            raw = v.getAsString();
        }
        boolean tag = raw.startsWith("#");
        ResourceLocation id = ResourceLocation.parse(tag ? raw.substring(1) : raw);
        return tag ? (required ? TagEntry.tag(id) : TagEntry.optionalTag(id))
            : (required ? TagEntry.element(id) : TagEntry.optionalElement(id));
    }

    /** Resolves the entries; a tag with a missing required entry (or in a cycle) is left out and logged. */
    public Map<ResourceLocation, Collection<T>> build(Map<ResourceLocation, List<EntryWithSource>> builders) {
        Map<ResourceLocation, Collection<T>> done = new HashMap<>();
        Set<ResourceLocation> failed = new HashSet<>();
        for (ResourceLocation id : builders.keySet()) resolve(id, builders, done, failed, new LinkedHashSet<>());
        Map<ResourceLocation, Collection<T>> ordered = new LinkedHashMap<>();
        for (ResourceLocation id : builders.keySet()) if (done.containsKey(id)) ordered.put(id, done.get(id));
        return ordered;
    }

    private Collection<T> resolve(ResourceLocation id, Map<ResourceLocation, List<EntryWithSource>> builders,
        Map<ResourceLocation, Collection<T>> done, Set<ResourceLocation> failed, Set<ResourceLocation> visiting) {
        if (done.containsKey(id)) return done.get(id);
        if (failed.contains(id) || !builders.containsKey(id)) return null;
        if (!visiting.add(id)) {
            LOGGER.error("Tag cycle through {}", id);
            return null;
        }
        Set<T> values = new LinkedHashSet<>();
        List<String> missing = new ArrayList<>();
        for (EntryWithSource e : builders.get(id)) {
            boolean ok = e.entry().build(
                el -> idToValue.apply(el).orElse(null),
                t -> resolve(t, builders, done, failed, visiting),
                values::add);
            if (!ok) missing.add(e.toString());
        }
        visiting.remove(id);
        if (!missing.isEmpty()) {
            LOGGER.error("Couldn't load tag {} as it is missing following references: {}", id, String.join(", ", missing));
            failed.add(id);
            return null;
        }
        List<T> list = List.copyOf(values);
        done.put(id, list);
        return list;
    }

    public Map<ResourceLocation, Collection<T>> loadAndBuild(ResourceManager manager) { return build(load(manager)); }

    public record EntryWithSource(TagEntry entry, String source) {
        @Override public String toString() { return entry + " (from " + source + ")"; }
    }
}
