// Stand-in for Catnip's ServerboundConfigPacket (not the real class): carries a config change as
// text and applies it to the matching config value.
package net.createmod.catnip.net.packets;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerboundConfigPacket<T> {
    private final String modID;
    private final String path;
    private final String value;

    public ServerboundConfigPacket(String modID, String path, T value) {
        this.modID = modID;
        this.path = path;
        this.value = serialize(value);
    }

    public String modID() { return modID; }
    public String path() { return path; }
    public String value() { return value; }

    /** Sets the given config value (the one at this packet's path) from the carried text. */
    @SuppressWarnings("unchecked")
    public void handle(ModConfigSpec.ConfigValue<?> configValue) {
        Object parsed = deserialize(configValue.get(), value);
        ((ModConfigSpec.ConfigValue<Object>) configValue).set(parsed);
    }

    private String serialize(T value) {
        if (value instanceof Enum<?> e) return e.name();
        return String.valueOf(value);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object deserialize(Object type, String sValue) {
        if (type instanceof Boolean) return Boolean.parseBoolean(sValue);
        if (type instanceof Enum<?> e) return Enum.valueOf((Class) e.getDeclaringClass(), sValue);
        if (type instanceof Float) return Float.parseFloat(sValue);
        if (type instanceof Double) return Double.parseDouble(sValue);
        if (type instanceof Integer) return Integer.parseInt(sValue);
        if (type instanceof Long) return Long.parseLong(sValue);
        return sValue;
    }
}
