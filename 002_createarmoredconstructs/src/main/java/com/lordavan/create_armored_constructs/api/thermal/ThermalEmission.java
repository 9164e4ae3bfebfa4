/*
 * Holds a fixed heat emitter value as a ThermalSource record, deciding activity from its three
 * numbers alone.
 */
package com.lordavan.create_armored_constructs.api.thermal;

/**
 * Immutable convenience value for external emitters. It is active only while every value is finite and
 * positive.
 */
public record ThermalEmission(
    double heatOutput,
    double radius,
    double remainingSeconds,
    boolean attachedToBlock
) implements ThermalSource {
    @Override public boolean isActive() {
        // NaN, infinite, zero or negative in any of the three fails; for example remainingSeconds
        // 0.0 makes it inactive. attachedToBlock plays no part.
        return Double.isFinite(heatOutput) && heatOutput > 0.0
            && Double.isFinite(radius) && radius > 0.0
            && Double.isFinite(remainingSeconds) && remainingSeconds > 0.0;
    }
}
