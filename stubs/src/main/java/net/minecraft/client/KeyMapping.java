// Stand-in for Minecraft's KeyMapping (not the real class): keeps its name, key, category and
// pressed/click state; tests drive it with setDown/click.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = this.key;
        this.category = category;
        ALL.put(name, this);
    }

    /** Presses the mappings bound to this key once (like a key-down event). */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : all()) {
            if (mapping.key.equals(key)) mapping.clickCount++;
        }
    }

    /** Sets the held state of the mappings bound to this key. */
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : all()) {
            if (mapping.key.equals(key)) mapping.setDown(held);
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : all()) mapping.release();
    }

    public static List<KeyMapping> all() {
        return new ArrayList<>(ALL.values());
    }

    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    /**
     * Only the held flag here; NeoForge also requires the mapping's key conflict context and
     * modifier to be active.
     */
    public boolean isDown() { return isDown; }

    /**
     * A fresh press also adds a pending click here; Minecraft's setDown only sets the held state,
     * and clicks come from the static click.
     */
    public void setDown(boolean down) {
        if (down && !isDown) clickCount++;
        this.isDown = down;
    }

    /** Adds one pending click without changing the held state. */
    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
        isDown = false;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isDefault() { return key.equals(defaultKey); }
    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }
    public boolean same(KeyMapping other) { return key.equals(other.key); }

    public boolean matches(int keysym, int scancode) {
        if (keysym == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    public String saveString() { return key.getName(); }

    /**
     * Sorts by the raw category and name strings; Minecraft orders categories by their
     * registration order and names by their translated text.
     */
    @Override
    public int compareTo(KeyMapping other) {
        int c = category.compareTo(other.category);
        return c != 0 ? c : name.compareTo(other.name);
    }

    @Override
    public String toString() { return "KeyMapping[" + name + " -> " + key.getName() + "]"; }
}
