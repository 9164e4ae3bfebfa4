// Stand-in for NeoForge's PacketDistributor (not the real class): sends payloads in-process. Each
// payload is recorded, round-tripped through its registered stream codec and handed to the other
// side's handler.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    /** One sent payload: its direction, the payload and the target (client-bound) or sender (server-bound). */
    public record SentPayload(PacketFlow flow, CustomPacketPayload payload, Player player) {
    }

    private static final List<SentPayload> SENT = new CopyOnWriteArrayList<>();

    /**
     * The player that sends server-bound payloads (the client's player). A client setup or a test
     * sets it; common code never touches client classes.
     */
    public static volatile Supplier<? extends Player> clientPlayer = () -> null;

    /** Whether payloads are handed to the receiving side's handlers (they are always recorded). */
    public static volatile boolean deliver = true;

    private PacketDistributor() {
    }

    public static List<SentPayload> getSent() {
        return Collections.unmodifiableList(SENT);
    }

    public static void clearSent() {
        SENT.clear();
    }

    /**
     * The handler runs on this thread before the call returns, with the sender taken from
     * clientPlayer, possibly null; NeoForge sends over the client's connection instead.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player sender = clientPlayer.get();
        for (CustomPacketPayload p : all(payload, payloads)) {
            SENT.add(new SentPayload(PacketFlow.SERVERBOUND, p, sender));
            if (deliver) {
                NetworkRegistry.deliver(PacketFlow.SERVERBOUND, p, sender, sender);
            }
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) {
            toClient(player, p);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendToAll(new ArrayList<>(level.players()), all(payload, payloads));
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
                                         CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<ServerPlayer> targets = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player != excluded && player.distanceToSqr(x, y, z) < radius * radius) {
                targets.add(player);
            }
        }
        sendToAll(targets, all(payload, payloads));
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // No server means nothing is sent or recorded; NeoForge fails there instead.
        if (server != null) {
            sendToAll(new ArrayList<>(server.getPlayerList().getPlayers()), all(payload, payloads));
        }
    }

    /** Players in the entity's level other than the entity itself (the stand-in tracks everyone in the level). */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof ServerLevel level) {
            List<ServerPlayer> targets = new ArrayList<>();
            for (ServerPlayer player : level.players()) {
                if (player != entity) {
                    targets.add(player);
                }
            }
            sendToAll(targets, all(payload, payloads));
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof ServerLevel level) {
            sendToAll(new ArrayList<>(level.players()), all(payload, payloads));
        }
    }

    /** Players in the level within 10 chunks of the chunk. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<ServerPlayer> targets = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.chunkPosition();
            // NeoForge picks players whose view distance covers the chunk, not a fixed 10-chunk
            // square.
            if (Math.max(Math.abs(at.x - chunkPos.x), Math.abs(at.z - chunkPos.z)) <= 10) {
                targets.add(player);
            }
        }
        sendToAll(targets, all(payload, payloads));
    }

    /**
     * Each payload goes out alone; NeoForge bundles the payloads of one call into one packet.
     */
    private static void sendToAll(List<ServerPlayer> players, List<CustomPacketPayload> list) {
        for (ServerPlayer player : players) {
            for (CustomPacketPayload p : list) {
                toClient(player, p);
            }
        }
    }

    private static void toClient(ServerPlayer target, CustomPacketPayload payload) {
        SENT.add(new SentPayload(PacketFlow.CLIENTBOUND, payload, target));
        if (deliver) {
            Player local = clientPlayer.get();
            // The client handler is given clientPlayer, or the target ServerPlayer if that is
            // null, not a client-side player as in NeoForge.
            NetworkRegistry.deliver(PacketFlow.CLIENTBOUND, payload, local != null ? local : target, target);
        }
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> list = new ArrayList<>(1 + payloads.length);
        list.add(payload);
        Collections.addAll(list, payloads);
        return list;
    }
}
