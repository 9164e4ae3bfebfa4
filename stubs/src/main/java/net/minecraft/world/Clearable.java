// Stand-in for Minecraft's Clearable (not the real class): only what the arcon mod uses.
package net.minecraft.world;

public interface Clearable {
    void clearContent();

    static void tryClear(Object object) {
        if (object instanceof Clearable clearable) clearable.clearContent();
    }
}
