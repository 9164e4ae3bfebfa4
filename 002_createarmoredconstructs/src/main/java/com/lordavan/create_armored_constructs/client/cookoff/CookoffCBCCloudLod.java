/*
 * Marks cloud spawns as owned by cook-off code through a counter and picks a minimum quality for
 * distant clouds. begin and end must be paired, as spawn does in a try/finally; the counter keeps
 * nested spawns marked until the outermost end.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

/**
 * Tracks when a cook-off CBC cloud is being spawned (between {@link #begin} and {@link #end})
 * and picks a reduced quality for distant clouds.
 */
public final class CookoffCBCCloudLod {
    private static int spawning;

    private CookoffCBCCloudLod() {}

    public static void begin() {
        spawning++;
    }

    public static void end() {
        spawning--;
    }

    /** True while a cook-off cloud is being spawned. */
    public static boolean ownedSpawn() {
        return spawning > 0;
    }

    /**
     * @param requested the requested quality level
     * @param distance  distance to the cloud surface
     * @param full      distance up to which the requested quality is kept
     * @return the requested quality within {@code full}, at least 1 beyond it and at least 2
     *         beyond twice that distance
     */
    public static int quality(int requested, double distance, double full) {
        if (distance <= full) {
            return requested;
        }
        // Example with full 32: distance 50 gives max(requested, 1) and distance 70 gives
        // max(requested, 2), so a requested value that is already higher is kept.
        return Math.max(requested, distance > full * 2.0 ? 2 : 1);
    }
}
