// Stand-in for Minecraft's Language (not the real class): a settable key -> text table (empty by default).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public abstract class Language {
    public static final String DEFAULT = "en_us";
    private static volatile Language instance = fromMap(Map.of());

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }

    public static Language fromMap(Map<String, String> table) {
        Map<String, String> copy = Map.copyOf(table);
        return new Language() {
            @Override public String getOrDefault(String key, String fallback) { return copy.getOrDefault(key, fallback); }
            @Override public boolean has(String key) { return copy.containsKey(key); }
        };
    }

    /** Reads a lang json (flat "key": "text" object) into output. */
    public static void loadFromJson(InputStream stream, BiConsumer<String, String> output) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        // Each value is passed on unchanged, whereas Minecraft's loader rewrites %d and %f style
        // format specifiers to %s before storing them.
        for (Map.Entry<String, JsonElement> e : json.entrySet()) output.accept(e.getKey(), e.getValue().getAsString());
    }

    /** Loads assets/<ns>/lang/en_us.json of the given namespaces from the class path. */
    public static Language loadDefault(String... namespaces) {
        Map<String, String> table = new HashMap<>();
        for (String ns : namespaces) {
            try (InputStream in = Language.class.getResourceAsStream("/assets/" + ns + "/lang/" + DEFAULT + ".json")) {
                if (in != null) loadFromJson(in, table::put);
            } catch (Exception ignored) {
            }
        }
        return fromMap(table);
    }

    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public abstract String getOrDefault(String key, String fallback);
    public abstract boolean has(String key);
    public boolean isDefaultRightToLeft() { return false; }
}
