/*
 * Implemented by objects that supply a thermal record for their drops.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

public interface ArmorThermalDropSource {
    ArmorThermalRecord arcon$dropRecord();
}
