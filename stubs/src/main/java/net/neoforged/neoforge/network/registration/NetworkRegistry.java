// Stand-in for NeoForge's NetworkRegistry (not the real class): the registered payload types with
// their codecs and handlers, and an in-process delivery that round-trips payloads through the codec.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkRegistry.class);

    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                              StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler,
                                                              String version,
                                                              boolean optional) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = Collections.synchronizedMap(new LinkedHashMap<>());

    private NetworkRegistry() {
    }

    static void register(PacketFlow flow, Registration<?> registration) {
        Map<ResourceLocation, Registration<?>> map = flow == PacketFlow.SERVERBOUND ? TO_SERVER : TO_CLIENT;
        if (map.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " is already registered for " + flow);
        }
    }

    /** The registration for payloads of this id travelling in this direction, or null. */
    public static Registration<?> get(PacketFlow flow, ResourceLocation id) {
        return (flow == PacketFlow.SERVERBOUND ? TO_SERVER : TO_CLIENT).get(id);
    }

    public static Map<ResourceLocation, Registration<?>> getRegistrations(PacketFlow flow) {
        return Collections.unmodifiableMap(flow == PacketFlow.SERVERBOUND ? TO_SERVER : TO_CLIENT);
    }

    public static void clear() {
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }

    /**
     * Encodes the payload with its registered codec, decodes a copy and hands the copy to the
     * handler of the receiving side. {@code receiver} is the player the context reports;
     * {@code replyTarget} is the player a reply is sent to or from. Returns the decoded copy, or
     * null if the payload type is not registered for that direction.
     */
    public static CustomPacketPayload deliver(PacketFlow flow, CustomPacketPayload payload, Player receiver, Player replyTarget) {
        Registration<?> registration = get(flow, payload.type().id());
        if (registration == null) {
            LOGGER.warn("Payload {} is not registered for {}; not delivered", payload.type().id(), flow);
            return null;
        }
        return deliver(registration, flow, payload, receiver, replyTarget);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T deliver(Registration<T> registration, PacketFlow flow, CustomPacketPayload payload,
                                                              Player receiver, Player replyTarget) {
        T copy = roundTrip(registration, (T) payload, registryAccess(receiver != null ? receiver : replyTarget));
        boolean handle = flow == PacketFlow.SERVERBOUND || FMLEnvironment.dist.isClient();
        if (handle) {
            registration.handler().handle(copy, new Context(flow, receiver, replyTarget));
        }
        return copy;
    }

    /** Writes the payload into a fresh buffer with the codec and reads it back. */
    public static <T extends CustomPacketPayload> T roundTrip(Registration<T> registration, T payload, RegistryAccess access) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        try {
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registration.codec();
            codec.encode(buf, payload);
            return codec.decode(buf);
        } finally {
            buf.release();
        }
    }

    private static RegistryAccess registryAccess(Player player) {
        if (player != null && player.level() != null) {
            return player.level().registryAccess();
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }

    private record Context(PacketFlow flow, Player player, Player replyTarget) implements IPayloadContext {
        @Override
        public void reply(CustomPacketPayload payload) {
            if (flow == PacketFlow.SERVERBOUND) {
                // The server answers the client that sent the payload.
                deliver(PacketFlow.CLIENTBOUND, payload, replyTarget, replyTarget);
            } else {
                // The client answers the server as the player the payload was sent to.
                deliver(PacketFlow.SERVERBOUND, payload, replyTarget, replyTarget);
            }
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                return CompletableFuture.failedFuture(e);
            }
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            try {
                return CompletableFuture.completedFuture(task.get());
            } catch (RuntimeException e) {
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
