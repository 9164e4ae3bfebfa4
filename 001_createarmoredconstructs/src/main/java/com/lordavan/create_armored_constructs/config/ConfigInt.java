/*
 * Wraps a NeoForge int config handle created by defineInt. get() reads the live value, so callers
 * see reloads without needing to be refreshed.
 */
package com.lordavan.create_armored_constructs.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Typed wrapper around a {@link ModConfigSpec.IntValue}. */
public final class ConfigInt {

    private final ModConfigSpec.IntValue value;

    ConfigInt(ModConfigSpec.IntValue value) {
        this.value = value;
    }

    public int get() {
        return value.get();
    }

    public ModConfigSpec.IntValue raw() {
        return value;
    }
}
