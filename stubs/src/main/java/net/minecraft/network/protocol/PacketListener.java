// Stand-in for Minecraft's PacketListener (not the real class): only what the arcon mod uses.
package net.minecraft.network.protocol;

public interface PacketListener {
    default boolean isAcceptingMessages() { return true; }
}
