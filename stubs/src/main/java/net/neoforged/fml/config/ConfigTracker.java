// Stand-in for FML's ConfigTracker (not the real class): loads a mod's configs (from maps or TOML
// text) and posts the ModConfigEvents on the mod's bus.
package net.neoforged.fml.config;

import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;

public final class ConfigTracker {
    private ConfigTracker() {
    }

    /** Loads the config from the data (missing values get defaults) and posts ModConfigEvent.Loading. */
    public static int load(ModConfig config, Map<String, ?> data) {
        int corrected = config.getSpec().load(data);
        post(config, new ModConfigEvent.Loading(config));
        return corrected;
    }

    /** Loads new data into an already loaded config and posts ModConfigEvent.Reloading. */
    public static int reload(ModConfig config, Map<String, ?> data) {
        int corrected = config.getSpec().load(data);
        post(config, new ModConfigEvent.Reloading(config));
        return corrected;
    }

    public static void unload(ModConfig config) {
        post(config, new ModConfigEvent.Unloading(config));
    }

    /** Loads every config of the container with its defaults (posting Loading for each). */
    public static void loadDefaults(ModContainer container) {
        for (ModConfig config : container.getConfigs()) {
            load(config, Map.of());
        }
    }

    /** Parses TOML text into values keyed by dotted path (arrays become lists). */
    public static Map<String, Object> readToml(String toml) {
        TomlParseResult result = Toml.parse(toml);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : result.dottedKeySet()) {
            Object value = result.get(key);
            out.put(key, value instanceof TomlArray array ? array.toList() : value);
        }
        return out;
    }

    private static void post(ModConfig config, ModConfigEvent event) {
        if (config.getContainer() != null) {
            config.getContainer().getEventBus().post(event);
        }
    }
}
