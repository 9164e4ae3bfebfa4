// Stand-in for DataFixerUpper's JsonOps (not the real class): DynamicOps over gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JsonOps implements DynamicOps<JsonElement> {
    /**
     * This stub has no compressed mode. DataFixerUpper's JsonOps also offers a COMPRESSED instance
     * whose compressMaps() is true, while here compressMaps() keeps the default false.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override public JsonElement createNumeric(final Number value) { return new JsonPrimitive(value); }

    @Override public JsonElement createString(final String value) { return new JsonPrimitive(value); }

    @Override public JsonElement createBoolean(final boolean value) { return new JsonPrimitive(value); }

    @Override public JsonElement createList(final Stream<JsonElement> input) {
        final JsonArray array = new JsonArray();
        input.forEach(array::add);
        return array;
    }

    @Override public JsonElement createMap(final Stream<Pair<JsonElement, JsonElement>> map) {
        final JsonObject object = new JsonObject();
        map.forEach(p -> object.add(p.getFirst().getAsString(), p.getSecond()));
        return object;
    }

    @Override public DataResult<Number> getNumberValue(final JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<Boolean> getBooleanValue(final JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override public DataResult<String> getStringValue(final JsonElement input) {
        if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber())) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(final JsonElement input) {
        if (input instanceof JsonObject object) {
            return DataResult.success(object.entrySet().stream()
                    .map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue() instanceof JsonNull ? null : e.getValue())));
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override public DataResult<MapLike<JsonElement>> getMap(final JsonElement input) {
        if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a JSON object: " + input);
        return DataResult.success(new MapLike<>() {
            @Override public JsonElement get(final JsonElement key) { return get(key.getAsString()); }
            @Override public JsonElement get(final String key) {
                final JsonElement e = object.get(key);
                return e instanceof JsonNull ? null : e;
            }
            @Override public Stream<Pair<JsonElement, JsonElement>> entries() {
                return object.entrySet().stream().map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue()));
            }
            @Override public String toString() { return "MapLike[" + object + "]"; }
        });
    }

    @Override public DataResult<Stream<JsonElement>> getStream(final JsonElement input) {
        if (input instanceof JsonArray array) {
            return DataResult.success(StreamSupport.stream(array.spliterator(), false).map(e -> e instanceof JsonNull ? null : e));
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override public DataResult<JsonElement> mergeToList(final JsonElement list, final java.util.List<JsonElement> values) {
        if (!(list instanceof JsonArray) && list != empty()) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        final JsonArray result = new JsonArray();
        if (list instanceof JsonArray array) result.addAll(array);
        values.forEach(result::add);
        return DataResult.success(result);
    }

    @Override public DataResult<JsonElement> mergeToMap(final JsonElement map, final java.util.Map<JsonElement, JsonElement> values) {
        if (!(map instanceof JsonObject) && map != empty()) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        final JsonObject result = new JsonObject();
        if (map instanceof JsonObject object) object.entrySet().forEach(e -> result.add(e.getKey(), e.getValue()));
        for (final var e : values.entrySet()) {
            if (!(e.getKey() instanceof JsonPrimitive p) || !p.isString()) {
                return DataResult.error(() -> "key is not a string: " + e.getKey(), map);
            }
            result.add(p.getAsString(), e.getValue());
        }
        return DataResult.success(result);
    }

    @Override public <U> U convertTo(final DynamicOps<U> outOps, final JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isString()) return outOps.createString(p.getAsString());
            if (p.isBoolean()) return outOps.createBoolean(p.getAsBoolean());
            // Smallest fitting type: whole numbers become byte/short/int/long, others float or double.
            final java.math.BigDecimal value = p.getAsBigDecimal();
            try {
                final long l = value.longValueExact();
                if ((byte) l == l) return outOps.createByte((byte) l);
                if ((short) l == l) return outOps.createShort((short) l);
                if ((int) l == l) return outOps.createInt((int) l);
                return outOps.createLong(l);
            } catch (final ArithmeticException e) {
                final double d = value.doubleValue();
                return (float) d == d ? outOps.createFloat((float) d) : outOps.createDouble(d);
            }
        }
        return DynamicOps.super.convertTo(outOps, input);
    }

    @Override public JsonElement remove(final JsonElement input, final String key) {
        if (input instanceof JsonObject object) {
            final JsonObject result = object.deepCopy();
            result.remove(key);
            return result;
        }
        return input;
    }

    @Override public String toString() { return "JSON"; }
}
