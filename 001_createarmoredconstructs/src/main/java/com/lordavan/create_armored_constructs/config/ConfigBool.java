/*
 * Holds a NeoForge boolean config handle and reads it through get(). The package-private
 * constructor means instances come only from ArconConfigBase.defineBool.
 */
package com.lordavan.create_armored_constructs.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Typed wrapper around a {@link ModConfigSpec.BooleanValue}. */
public final class ConfigBool {

    private final ModConfigSpec.BooleanValue value;

    ConfigBool(ModConfigSpec.BooleanValue value) {
        this.value = value;
    }

    /**
     * Reads the handle on each call, so a reloaded value is seen at once.
     */
    public boolean get() {
        return value.get();
    }

    /** Underlying NeoForge handle. */
    public ModConfigSpec.BooleanValue raw() {
        return value;
    }
}
