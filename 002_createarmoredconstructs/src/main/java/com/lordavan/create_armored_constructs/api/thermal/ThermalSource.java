/*
 * Describes a heat emitter's current output, reach, remaining lifetime and activity.
 */
package com.lordavan.create_armored_constructs.api.thermal;

/**
 * Snapshot of a temporary heat emitter.
 */
public interface ThermalSource {
    boolean isActive();

    double heatOutput();

    double radius();

    double remainingSeconds();

    /**
     * Unless overridden, a source counts as attached to a block.
     */
    default boolean attachedToBlock() {return true;}
}
