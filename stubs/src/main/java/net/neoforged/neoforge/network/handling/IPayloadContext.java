// Stand-in for NeoForge's IPayloadContext (not the real class): what a payload handler is given.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sending player; on the client the local player. */
    Player player();

    /** The direction the payload travelled (SERVERBOUND when handled by the server). */
    PacketFlow flow();

    /** Sends a payload back to the other side. */
    void reply(CustomPacketPayload payload);

    /** Runs the work at once (the stand-in has no separate network thread). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);
}
