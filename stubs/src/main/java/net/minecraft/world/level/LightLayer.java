// Stand-in for Minecraft's LightLayer (not the real class): only what the arcon mod uses.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
