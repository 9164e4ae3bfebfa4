/*
 * Lets a camouflage part hold its own thermal record through a getter and setter.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

/** Optional per-camo-part damage persistence supplied by mixins. */
public interface CamoDamageCarrier {
    ArmorThermalRecord arcon$getThermalDamage();
    void arcon$setThermalDamage(ArmorThermalRecord damage);
}
