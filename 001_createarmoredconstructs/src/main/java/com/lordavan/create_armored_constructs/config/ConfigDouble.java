/*
 * Wraps a NeoForge double config handle. get() reads the current value from the handle on every
 * call, and instances come from defineDouble in this package.
 */
package com.lordavan.create_armored_constructs.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Typed wrapper around a {@link ModConfigSpec.DoubleValue}. */
public final class ConfigDouble {

    private final ModConfigSpec.DoubleValue value;

    ConfigDouble(ModConfigSpec.DoubleValue value) {
        this.value = value;
    }

    /**
     * The value was range-checked against the bounds given to defineDouble.
     */
    public double get() {
        return value.get();
    }

    public ModConfigSpec.DoubleValue raw() {
        return value;
    }
}
