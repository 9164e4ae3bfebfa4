/*
 * Converts lists of registry id strings between newline text, JSON arrays and Java lists,
 * rejecting any input whose size exceeds fixed caps or whose entries fail
 * ResourceLocation.tryParse. All three entry points finish in validate, so a returned list always
 * holds at most 1024 parseable ids.
 */
package com.lordavan.create_armored_constructs.config;

/** Strict small-array codec for registry-id configuration lists. */
public final class ConfigIdListCodec {
    public static final int MAX_TEXT = 32767;
    public static final int MAX_ENTRIES = 1024;
    private ConfigIdListCodec() {}

    /** Parses one registry ID per line, skipping blank lines; throws on oversized or invalid input. */
    public static java.util.List<String> fromLines(String text) {
        // The length cap is checked on the raw text before splitting, so blank lines and padding
        // count toward it.
        if (text.length() > MAX_TEXT) throw new IllegalArgumentException("List too long");
        java.util.List<String> result = new java.util.ArrayList<>();
        // \R splits on any line break, including \r\n, \n and \r.
        for (String line : text.split("\\R")) {
            String id = line.trim();
            if (!id.isEmpty()) result.add(id);
        }
        validate(result);
        return result;
    }

    /**
     * Takes List<?> so encode can reject non-String elements before its cast.
     */
    private static void validate(java.util.List<?> values) {
        if (values.size() > MAX_ENTRIES) throw new IllegalArgumentException("Too many entries");
        for (Object value : values) {
            if (!(value instanceof String id) || net.minecraft.resources.ResourceLocation.tryParse(id) == null) {
                throw new IllegalArgumentException("Invalid registry ID");
            }
        }
    }

    /** Encodes registry identifier strings without validating against (or enumerating) any registry. */
    public static String encode(java.util.List<?> values) {
        validate(values);
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        values.forEach(value -> array.add((String) value));
        String json = array.toString();
        // Checked again after serialising because quotes, commas and escapes add characters;
        // ["a:b"] is 7 characters for a 3-character id.
        if (json.length() > MAX_TEXT) throw new IllegalArgumentException("List too long");
        return json;
    }

    public static java.util.List<String> decode(String json) {
        if (json.length() > MAX_TEXT) throw new IllegalArgumentException("List too long");
        // Malformed JSON makes Gson throw its own JsonParseException, not
        // IllegalArgumentException.
        com.google.gson.JsonElement root = com.google.gson.JsonParser.parseString(json);
        if (!root.isJsonArray()) throw new IllegalArgumentException("Expected array");
        java.util.List<String> result = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement element : root.getAsJsonArray()) {
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException("Expected registry ID string");
            }
            result.add(element.getAsString());
        }
        validate(result);
        return result;
    }
}
