// Stand-in for Minecraft's Position (not the real class): only what the arcon mod uses.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
