// Stand-in for Minecraft's GsonHelper (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.io.StringReader;

/** Typed reads from JSON objects; missing or mistyped members throw JsonSyntaxException unless a default is given. */
public final class GsonHelper {
    private GsonHelper() {}

    public static boolean isValidNode(final JsonObject json, final String member) {
        return json != null && json.get(member) != null && !json.get(member).isJsonNull();
    }

    public static boolean isStringValue(final JsonObject json, final String member) {
        return isValidNode(json, member) && json.get(member) instanceof JsonPrimitive p && p.isString();
    }

    public static boolean isNumberValue(final JsonObject json, final String member) {
        return isValidNode(json, member) && json.get(member) instanceof JsonPrimitive p && p.isNumber();
    }

    public static boolean isBooleanValue(final JsonObject json, final String member) {
        return isValidNode(json, member) && json.get(member) instanceof JsonPrimitive p && p.isBoolean();
    }

    public static boolean isArrayNode(final JsonObject json, final String member) {
        return isValidNode(json, member) && json.get(member).isJsonArray();
    }

    public static boolean isObjectNode(final JsonObject json, final String member) {
        return isValidNode(json, member) && json.get(member).isJsonObject();
    }

    private static JsonElement require(final JsonObject json, final String member, final String expected) {
        if (json.has(member)) return json.get(member);
        throw new JsonSyntaxException("Missing " + member + ", expected to find " + expected);
    }

    /**
     * Describes the element only by its first ten characters plus "..."; Minecraft's message also
     * names its kind (array, object, number, string and so on) and shortens the text in the
     * middle.
     */
    private static String type(final JsonElement element) {
        final String s = String.valueOf(element);
        return s.length() > 10 ? s.substring(0, 10) + "..." : s;
    }

    public static String convertToString(final JsonElement element, final String name) {
        if (element instanceof JsonPrimitive p) return p.getAsString();
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + type(element));
    }

    public static float convertToFloat(final JsonElement element, final String name) {
        if (element instanceof JsonPrimitive p && p.isNumber()) return p.getAsFloat();
        throw new JsonSyntaxException("Expected " + name + " to be a Float, was " + type(element));
    }

    public static double convertToDouble(final JsonElement element, final String name) {
        if (element instanceof JsonPrimitive p && p.isNumber()) return p.getAsDouble();
        throw new JsonSyntaxException("Expected " + name + " to be a Double, was " + type(element));
    }

    public static int convertToInt(final JsonElement element, final String name) {
        if (element instanceof JsonPrimitive p && p.isNumber()) return p.getAsInt();
        throw new JsonSyntaxException("Expected " + name + " to be a Int, was " + type(element));
    }

    public static long convertToLong(final JsonElement element, final String name) {
        if (element instanceof JsonPrimitive p && p.isNumber()) return p.getAsLong();
        throw new JsonSyntaxException("Expected " + name + " to be a Long, was " + type(element));
    }

    public static boolean convertToBoolean(final JsonElement element, final String name) {
        if (element instanceof JsonPrimitive p) return p.getAsBoolean();
        throw new JsonSyntaxException("Expected " + name + " to be a Boolean, was " + type(element));
    }

    public static JsonObject convertToJsonObject(final JsonElement element, final String name) {
        if (element != null && element.isJsonObject()) return element.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + type(element));
    }

    public static JsonArray convertToJsonArray(final JsonElement element, final String name) {
        if (element != null && element.isJsonArray()) return element.getAsJsonArray();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + type(element));
    }

    public static String getAsString(final JsonObject json, final String member) {
        return convertToString(require(json, member, "a string"), member);
    }

    public static String getAsString(final JsonObject json, final String member, final String fallback) {
        return json.has(member) ? convertToString(json.get(member), member) : fallback;
    }

    public static float getAsFloat(final JsonObject json, final String member) {
        return convertToFloat(require(json, member, "a Float"), member);
    }

    public static float getAsFloat(final JsonObject json, final String member, final float fallback) {
        return json.has(member) ? convertToFloat(json.get(member), member) : fallback;
    }

    public static double getAsDouble(final JsonObject json, final String member) {
        return convertToDouble(require(json, member, "a Double"), member);
    }

    public static double getAsDouble(final JsonObject json, final String member, final double fallback) {
        return json.has(member) ? convertToDouble(json.get(member), member) : fallback;
    }

    public static int getAsInt(final JsonObject json, final String member) {
        return convertToInt(require(json, member, "a Int"), member);
    }

    public static int getAsInt(final JsonObject json, final String member, final int fallback) {
        return json.has(member) ? convertToInt(json.get(member), member) : fallback;
    }

    public static long getAsLong(final JsonObject json, final String member) {
        return convertToLong(require(json, member, "a Long"), member);
    }

    public static long getAsLong(final JsonObject json, final String member, final long fallback) {
        return json.has(member) ? convertToLong(json.get(member), member) : fallback;
    }

    public static boolean getAsBoolean(final JsonObject json, final String member) {
        return convertToBoolean(require(json, member, "a Boolean"), member);
    }

    public static boolean getAsBoolean(final JsonObject json, final String member, final boolean fallback) {
        return json.has(member) ? convertToBoolean(json.get(member), member) : fallback;
    }

    public static JsonObject getAsJsonObject(final JsonObject json, final String member) {
        return convertToJsonObject(require(json, member, "a JsonObject"), member);
    }

    public static JsonObject getAsJsonObject(final JsonObject json, final String member, final JsonObject fallback) {
        return json.has(member) ? convertToJsonObject(json.get(member), member) : fallback;
    }

    public static JsonArray getAsJsonArray(final JsonObject json, final String member) {
        return convertToJsonArray(require(json, member, "a JsonArray"), member);
    }

    public static JsonArray getAsJsonArray(final JsonObject json, final String member, final JsonArray fallback) {
        return json.has(member) ? convertToJsonArray(json.get(member), member) : fallback;
    }

    /** Parses a JSON object leniently (comments and unquoted names are accepted). */
    public static JsonObject parse(final Reader reader) { return parse(reader, true); }

    public static JsonObject parse(final Reader reader, final boolean lenient) {
        final JsonReader jsonReader = new JsonReader(reader);
        jsonReader.setStrictness(lenient ? Strictness.LENIENT : Strictness.LEGACY_STRICT);
        return convertToJsonObject(JsonParser.parseReader(jsonReader), "top element");
    }

    /**
     * Goes through the Reader overload, which reads leniently here; Minecraft's parse(String) and
     * parse(Reader) read strictly by default.
     */
    public static JsonObject parse(final String text) { return parse(new StringReader(text)); }

    public static JsonArray parseArray(final Reader reader) {
        return convertToJsonArray(JsonParser.parseReader(reader), "top element");
    }
}
