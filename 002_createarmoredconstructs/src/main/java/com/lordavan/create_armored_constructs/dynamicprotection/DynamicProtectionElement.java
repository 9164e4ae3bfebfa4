/*
 * Names the kinds of plain element that can fill a slot of a platform holding the default
 * profile. NONE stands for a slot with no element model, SNOW for the snow element. The serialized
 * name builds the element's ids: item arcon:dynamic_protection_element_<name> and slot model
 * arcon:block/dynamic_protection_slot_<n>_<name>. The old desert and forest elements survive only
 * as item aliases of the snow one, so no constant exists for them.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import net.minecraft.util.StringRepresentable;

public enum DynamicProtectionElement implements StringRepresentable {
    NONE("none"),
    SNOW("snow");

    private final String name;

    DynamicProtectionElement(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
