/*
 * Lets a block entity under the furnace report whether it currently supplies heat.
 */
package com.lordavan.create_armored_constructs.compat.heat;

public interface ActiveFurnaceHeater {
    boolean arcon$isFurnaceHeatActive();
}
