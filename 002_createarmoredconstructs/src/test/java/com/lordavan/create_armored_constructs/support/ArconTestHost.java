/*
 * Boots the mod once per test JVM through the stand-in loader, the way the start does: client
 * mode, so the client registrations run beside an integrated server and its overworld.
 * Tests named *WithModsTest run in a JVM of their own with the optional mods marked loaded.
 */
package com.lordavan.create_armored_constructs.support;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLauncher;

public final class ArconTestHost {

    private ArconTestHost() {
    }

    /**
     * The optional mods named in the system property arcon.test.loadedMods (the second test run)
     * are marked loaded before the boot, as if they were installed.
     */
    public static StandInLauncher.Handle boot() {
        for (String mod : System.getProperty("arcon.test.loadedMods", "").split(",")) {
            if (!mod.isBlank()) ModList.get().setLoaded(mod);
        }
        return StandInLauncher.boot(true);
    }
}
