/*
 * Wraps a NeoForge enum config handle, created only by defineEnum in this package. That helper
 * accepts only values of the default value's declaring enum class.
 */
package com.lordavan.create_armored_constructs.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Typed wrapper around a {@link ModConfigSpec.EnumValue}. */
public final class ConfigEnum<E extends Enum<E>> {

    private final ModConfigSpec.EnumValue<E> value;

    ConfigEnum(ModConfigSpec.EnumValue<E> value) {
        this.value = value;
    }

    /**
     * Returns the current value on each call, so it follows reloads.
     */
    public E get() {
        return value.get();
    }

    public ModConfigSpec.EnumValue<E> raw() {
        return value;
    }
}
