/*
 * Holds the client's chosen platform rotation index, which is sent to the server, along with the
 * target and displayed angles the ghost preview eases between.
 */
package com.lordavan.create_armored_constructs.client;

/**
 * The player's currently-desired platform orientation as seen by the client.
 *
 * <p>This is only meaningful while the player is holding a platform; it defaults
 * to 0. It is stepped by +90° when the player presses the rotate keybind.
 */
public final class ClientRotationState {

    /** Orientation about the face normal: 0..3 (0° / 90° / 180° / 270°). */
    public static int rotation = 0;

    /**
     * Target angle (degrees) about the face normal; the ghost preview eases
     * {@link #displayAngleDeg} toward it each frame.
     */
    public static float targetAngleDeg = 0f;
    /**
     * The angle currently drawn, which trails targetAngleDeg.
     */
    public static float displayAngleDeg = 0f;

    private ClientRotationState() {
    }

    public static void reset() {
        rotation = 0;
        targetAngleDeg = 0f;
        displayAngleDeg = 0f;
    }

    /** Called by {@link ClientEventHandler} when the rotate keybind fires. */
    public static void cycleClockwise() {
        // floorMod keeps the index in 0..3 (3 goes to 0), while the angle keeps growing, so the
        // easing never sweeps backward.
        rotation = Math.floorMod(rotation + 1, 4);
        targetAngleDeg += 90f;
    }

    /** Steps the orientation back by one quarter turn. */
    public static void cycleCounterClockwise() {
        // floorMod turns 0 - 1 into 3.
        rotation = Math.floorMod(rotation - 1, 4);
        targetAngleDeg -= 90f;
    }
}
