// Stand-in for Minecraft's (blaze3d) InputConstants (not the real class): key names and codes as the
// arcon mod uses them; "is the key down" comes from a test-settable set, no GLFW.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_0 = 48;
    public static final int KEY_A = 65;
    public static final int KEY_R = 82;
    public static final int KEY_V = 86;
    public static final int KEY_SPACE = 32;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LALT = 342;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_RALT = 346;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;

    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
    static {
        KEY_NAMES.put(-1, "unknown");
        KEY_NAMES.put(32, "space");
        KEY_NAMES.put(39, "apostrophe");
        KEY_NAMES.put(44, "comma");
        KEY_NAMES.put(45, "minus");
        KEY_NAMES.put(46, "period");
        KEY_NAMES.put(47, "slash");
        KEY_NAMES.put(59, "semicolon");
        KEY_NAMES.put(61, "equal");
        KEY_NAMES.put(91, "left.bracket");
        KEY_NAMES.put(92, "backslash");
        KEY_NAMES.put(93, "right.bracket");
        KEY_NAMES.put(96, "grave.accent");
        KEY_NAMES.put(256, "escape");
        KEY_NAMES.put(257, "enter");
        KEY_NAMES.put(258, "tab");
        KEY_NAMES.put(259, "backspace");
        KEY_NAMES.put(260, "insert");
        KEY_NAMES.put(261, "delete");
        KEY_NAMES.put(262, "right");
        KEY_NAMES.put(263, "left");
        KEY_NAMES.put(264, "down");
        KEY_NAMES.put(265, "up");
        KEY_NAMES.put(266, "page.up");
        KEY_NAMES.put(267, "page.down");
        KEY_NAMES.put(268, "home");
        KEY_NAMES.put(269, "end");
        KEY_NAMES.put(280, "caps.lock");
        KEY_NAMES.put(340, "left.shift");
        KEY_NAMES.put(341, "left.control");
        KEY_NAMES.put(342, "left.alt");
        KEY_NAMES.put(343, "left.win");
        KEY_NAMES.put(344, "right.shift");
        KEY_NAMES.put(345, "right.control");
        KEY_NAMES.put(346, "right.alt");
        KEY_NAMES.put(347, "right.win");
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    /** Keys held down, for tests ({@link #isKeyDown} reads it for every window). */
    public static final Set<Integer> PRESSED_KEYS = ConcurrentHashMap.newKeySet();

    public static void setKeyDown(int key, boolean down) {
        if (down) PRESSED_KEYS.add(key); else PRESSED_KEYS.remove(key);
    }

    /**
     * The window argument is ignored here, and every window reads the same PRESSED_KEYS set.
     * Minecraft asks GLFW whether the key is pressed in that window.
     */
    public static boolean isKeyDown(long window, int key) {
        return PRESSED_KEYS.contains(key);
    }

    public static Key getKey(int keysym, int scancode) {
        return keysym == -1 ? Type.SCANCODE.getOrCreate(scancode) : Type.KEYSYM.getOrCreate(keysym);
    }

    /**
     * Only keys created so far are in NAME_MAP here. Unmatched names go through codeFor, which
     * maps names such as "a", "f5" or "left" to codes. Minecraft parses the suffix as a number, so
     * an unparsable suffix throws NumberFormatException there but IllegalArgumentException here.
     */
    public static Key getKey(String name) {
        Key known = Key.NAME_MAP.get(name);
        if (known != null) return known;
        for (Type type : Type.values()) {
            if (name.startsWith(type.defaultPrefix)) {
                String suffix = name.substring(type.defaultPrefix.length() + 1);
                int code = type.codeFor(suffix);
                if (code != Integer.MIN_VALUE) return type.getOrCreate(code);
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new ConcurrentHashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int code) {
            return map.computeIfAbsent(code, c -> new Key(nameFor(c), this, c));
        }

        private String nameFor(int code) {
            switch (this) {
                case KEYSYM: {
                    String n = KEY_NAMES.get(code);
                    if (n == null) {
                        if (code >= 65 && code <= 90) n = String.valueOf((char) ('a' + code - 65));
                        else if (code >= 48 && code <= 57) n = String.valueOf((char) code);
                        else if (code >= 290 && code <= 314) n = "f" + (code - 289);
                        else if (code >= 320 && code <= 329) n = "keypad." + (code - 320);
                        else n = "unknown";
                    }
                    return defaultPrefix + "." + n;
                }
                case MOUSE: {
                    String n = code == 0 ? "left" : code == 1 ? "right" : code == 2 ? "middle" : String.valueOf(code + 1);
                    return defaultPrefix + "." + n;
                }
                default:
                    return defaultPrefix + "." + code;
            }
        }

        private int codeFor(String suffix) {
            switch (this) {
                case KEYSYM: {
                    for (Map.Entry<Integer, String> e : KEY_NAMES.entrySet()) {
                        if (e.getValue().equals(suffix)) return e.getKey();
                    }
                    if (suffix.length() == 1) {
                        char c = suffix.charAt(0);
                        if (c >= 'a' && c <= 'z') return 65 + (c - 'a');
                        if (c >= '0' && c <= '9') return c;
                    }
                    if (suffix.matches("f([1-9]|1[0-9]|2[0-5])")) return 289 + Integer.parseInt(suffix.substring(1));
                    if (suffix.matches("keypad\\.[0-9]")) return 320 + (suffix.charAt(7) - '0');
                    return Integer.MIN_VALUE;
                }
                case MOUSE: {
                    if (suffix.equals("left")) return 0;
                    if (suffix.equals("right")) return 1;
                    if (suffix.equals("middle")) return 2;
                    try { return Integer.parseInt(suffix) - 1; } catch (NumberFormatException e) { return Integer.MIN_VALUE; }
                }
                default:
                    try { return Integer.parseInt(suffix); } catch (NumberFormatException e) { return Integer.MIN_VALUE; }
            }
        }
    }

    public static final class Key {
        private static final Map<String, Key> NAME_MAP = new ConcurrentHashMap<>();
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
            NAME_MAP.put(name, this);
        }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }

        /**
         * The display name is always a translatable of the key's name in this stub. For keyboard
         * keys, Minecraft first uses the name GLFW reports for the current layout.
         */
        public Component getDisplayName() {
            return Component.translatable(name);
        }

        @Override public boolean equals(Object o) {
            return this == o || (o instanceof Key k && k.type == type && k.value == value);
        }
        @Override public int hashCode() { return type.hashCode() * 31 + value; }
        @Override public String toString() { return name; }
    }
}
