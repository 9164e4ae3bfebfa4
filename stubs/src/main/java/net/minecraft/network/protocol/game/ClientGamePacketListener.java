// Stand-in for Minecraft's ClientGamePacketListener (not the real class): only what the arcon mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {}
}
