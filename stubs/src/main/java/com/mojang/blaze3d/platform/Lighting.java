// Stand-in for Minecraft's (blaze3d) Lighting (not the real class): only what the arcon mod uses; no GL.
package com.mojang.blaze3d.platform;

public class Lighting {
    /** Which setup was last applied ("3d", "flat", "level", "entity"), for tests. */
    public static String current = "none";

    public static void setupFor3DItems() { current = "3d"; }
    public static void setupForFlatItems() { current = "flat"; }
    public static void setupForEntityInInventory() { current = "entity"; }
    public static void setupLevel() { current = "level"; }
}
