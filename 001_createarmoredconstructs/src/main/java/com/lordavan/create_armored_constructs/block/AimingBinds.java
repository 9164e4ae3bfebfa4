package com.lordavan.create_armored_constructs.block;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Shared constants describing the 6 remappable buttons on an aiming module.
 */
public final class AimingBinds {

    private AimingBinds() {}

    public static final String AIM_BUTTON = "button_03";
    public static final String THERMAL_BUTTON = "button_04";
    public static final String RANGEFINDER_BUTTON = "button_05";

    /** All 6 slot IDs in display order. */
    public static final List<String> IDS = List.of(
            "button_03", "button_04", "button_05",
            "button_00", "button_01", "button_02");

    /** Active slots; slot 05 is not included. */
    public static List<String> activeIds() {
        return List.of("button_03", "button_04", "button_00", "button_01", "button_02");
    }

    /** Sentinel stored for an unbound slot — same string Minecraft's InputConstants uses. */
    public static final String UNBOUND = InputConstants.UNKNOWN.getName();

    /** Default mapping for new modules: right mouse → aim, V → thermal, R → rangefinder, others unbound. */
    public static Map<String, String> defaults() {
        Map<String, String> m = new LinkedHashMap<>();
        for (String id : IDS) m.put(id, UNBOUND);
        m.put("button_03", "key.mouse.right");
        m.put("button_04", "key.keyboard.v");
        m.put("button_05", "key.keyboard.r");
        return m;
    }

    /** Human-readable label for a key-name string. Returns "--" for the unbound sentinel, "?" for unknown keys. */
    public static Component displayName(String keyName) {
        if (keyName == null || keyName.isEmpty() || keyName.equals(UNBOUND)) {
            return Component.literal("--");
        }
        try {
            InputConstants.Key k = InputConstants.getKey(keyName);
            return k.getDisplayName();
        } catch (IllegalArgumentException ex) {
            return Component.literal("?");
        }
    }
}
