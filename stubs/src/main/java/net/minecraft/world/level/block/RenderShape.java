// Stand-in for Minecraft's RenderShape (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
