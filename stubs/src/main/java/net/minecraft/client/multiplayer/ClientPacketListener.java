// Stand-in for Minecraft's ClientPacketListener (not the real class): holds the session search trees and
// records the packets sent (nothing goes over a network).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    private final SessionSearchTrees searchTrees = new SessionSearchTrees();
    private final List<Packet<?>> sent = new ArrayList<>();

    public SessionSearchTrees searchTrees() { return searchTrees; }

    public void send(Packet<?> packet) { sent.add(packet); }

    public List<Packet<?>> getSentPackets() { return sent; }
}
