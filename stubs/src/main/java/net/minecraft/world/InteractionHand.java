// Stand-in for Minecraft's InteractionHand (not the real class): only what the arcon mod uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
