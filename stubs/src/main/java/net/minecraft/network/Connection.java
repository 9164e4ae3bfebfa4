// Stand-in for Minecraft's Connection (not the real class): plain, no networking.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

public class Connection {
    public Connection() {}

    public void send(Packet<?> packet) {}
    public boolean isConnected() { return false; }
    public boolean isMemoryConnection() { return true; }
}
