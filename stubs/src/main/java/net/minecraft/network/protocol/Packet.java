// Stand-in for Minecraft's Packet (not the real class): only what the arcon mod uses.
package net.minecraft.network.protocol;

public interface Packet<T extends PacketListener> {
    void handle(T listener);

    default boolean isSkippable() { return false; }
}
