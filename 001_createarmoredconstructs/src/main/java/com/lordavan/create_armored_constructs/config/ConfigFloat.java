package com.lordavan.create_armored_constructs.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Typed wrapper around a {@link ModConfigSpec.DoubleValue} that exposes the
 * value as {@code float}.
 */
public final class ConfigFloat {

    private final ModConfigSpec.DoubleValue value;

    ConfigFloat(ModConfigSpec.DoubleValue value) {
        this.value = value;
    }

    public float get() {
        return value.get().floatValue();
    }

    public ModConfigSpec.DoubleValue raw() {
        return value;
    }
}
