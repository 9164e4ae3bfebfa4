/*
 * Boots the mod once per test JVM through the stand-in loader, the way the start does: client
 * mode, so the client registrations run beside an integrated server and its overworld.
 */
package com.lordavan.create_armored_constructs.support;

import net.neoforged.fml.loading.StandInLauncher;

public final class ArconTestHost {

    private ArconTestHost() {
    }

    public static StandInLauncher.Handle boot() {
        return StandInLauncher.boot(true);
    }
}
