// Stand-in for Minecraft's PushReaction (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
