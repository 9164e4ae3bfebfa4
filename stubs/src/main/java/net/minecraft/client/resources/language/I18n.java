// Stand-in for Minecraft's I18n (not the real class): looks keys up in a settable language map; an
// unknown key is returned as it is (like the real game).
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class I18n {
    private static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    /** Replaces the loaded translations (for a host or test). */
    public static void setLanguage(Map<String, String> translations) {
        LANGUAGE.clear();
        LANGUAGE.putAll(translations);
    }

    public static String get(String key, Object... args) {
        String format = LANGUAGE.getOrDefault(key, key);
        if (args.length == 0) return format;
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + format;
        }
    }

    public static boolean exists(String key) {
        return LANGUAGE.containsKey(key);
    }
}
