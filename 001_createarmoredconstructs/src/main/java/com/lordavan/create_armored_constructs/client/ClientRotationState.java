/*
 * Client-side placement rotation. rotation is a wrapped quarter-turn index from 0 to 3 that is
 * sent to the server. targetAngleDeg keeps growing or shrinking by 90 without wrapping, so the
 * eased displayAngleDeg always moves one short step.
 */
package com.lordavan.create_armored_constructs.client;

public final class ClientRotationState {
    public static int rotation = 0;
    public static float targetAngleDeg = 0f;
    public static float displayAngleDeg = 0f;

    private ClientRotationState() {
    }

    public static void cycleClockwise() {
        rotation = Math.floorMod(rotation + 1, 4);
        targetAngleDeg += 90f;
    }

    public static void cycleCounterClockwise() {
        // floorMod wraps 0 − 1 to 3 instead of −1.
        rotation = Math.floorMod(rotation - 1, 4);
        targetAngleDeg -= 90f;
    }
}
