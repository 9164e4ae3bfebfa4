/*
 * Implementers hand out their ContraptionThermalData through one prefixed accessor.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

/** Access to a contraption's thermal data. */
public interface ContraptionThermalAccess {
    ContraptionThermalData arcon$thermalData();
}
