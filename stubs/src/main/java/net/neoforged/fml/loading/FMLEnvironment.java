// Stand-in for FML's FMLEnvironment (not the real class): only what the arcon mod uses.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The physical side; not final so a loader or a test can set it. */
    public static Dist dist = Dist.CLIENT;

    public static boolean production = false;

    private FMLEnvironment() {
    }
}
