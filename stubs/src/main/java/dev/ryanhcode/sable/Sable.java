// Stand-in for Sable's main class (not the real class): only the shared helper the mod uses.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.companion.SableCompanion;

public final class Sable {
    public static final String MOD_ID = "sable";
    public static final SableCompanion HELPER = new SableCompanion();

    private Sable() {
    }
}
