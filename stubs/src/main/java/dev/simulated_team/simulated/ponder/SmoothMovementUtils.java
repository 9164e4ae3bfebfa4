// Stand-in for Simulated's SmoothMovementUtils (not the real class): easing curves for ponder animations.
package dev.simulated_team.simulated.ponder;

import java.util.function.DoubleUnaryOperator;

public final class SmoothMovementUtils {
    private SmoothMovementUtils() {
    }

    public static DoubleUnaryOperator linear() {
        return t -> t;
    }

    public static DoubleUnaryOperator smoothStep() {
        return t -> t * t * (3 - 2 * t);
    }
}
