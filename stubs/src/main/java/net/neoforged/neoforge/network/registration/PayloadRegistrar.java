// Stand-in for NeoForge's PayloadRegistrar (not the real class): registers payload types with their
// stream codecs and handlers in NetworkRegistry.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    /**
     * Entries are kept per direction, so one type can be registered once with playToClient and
     * again with playToServer; NeoForge keys payloads by id alone and rejects the second call.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> reader,
                                                                         IPayloadHandler<T> handler) {
        NetworkRegistry.register(PacketFlow.CLIENTBOUND, new NetworkRegistry.Registration<>(type, reader, handler, version, optional));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> reader,
                                                                         IPayloadHandler<T> handler) {
        NetworkRegistry.register(PacketFlow.SERVERBOUND, new NetworkRegistry.Registration<>(type, reader, handler, version, optional));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
                                                                              StreamCodec<? super RegistryFriendlyByteBuf, T> reader,
                                                                              IPayloadHandler<T> handler) {
        playToClient(type, reader, handler);
        return playToServer(type, reader, handler);
    }

    /** A registrar for the same channel with another version. */
    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version, optional);
    }

    /** A registrar whose payloads the other side may lack. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public String getVersion() {
        return version;
    }

    public boolean isOptional() {
        return optional;
    }
}
