// Stand-in for Minecraft's HolderOwner (not the real class): only what the arcon mod uses.
package net.minecraft.core;

public interface HolderOwner<T> {
    default boolean canSerializeIn(HolderOwner<T> owner) { return owner == this; }
}
