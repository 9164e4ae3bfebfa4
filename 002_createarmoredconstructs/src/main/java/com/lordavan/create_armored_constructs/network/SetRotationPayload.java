/*
 * Sends a rotation choice from client to server. On the main thread, handle stores it in
 * PendingRotations under the sender's UUID.
 */
package com.lordavan.create_armored_constructs.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> Server: stage the player's pending rotation (see {@link PendingRotations}). */
public record SetRotationPayload(int rotation) implements CustomPacketPayload {
    public static final Type<SetRotationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("arcon", "set_rotation"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetRotationPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SetRotationPayload::rotation,
            SetRotationPayload::new);

    public SetRotationPayload {
        // Normalization runs on both sides, including decoding, so only 0..3 is ever stored. For
        // example, 5 becomes 1 and -2 becomes 2.
        rotation = Math.floorMod(rotation, 4);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SetRotationPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Anything other than a server-side player is ignored.
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            PendingRotations.set(sp.getUUID(), payload.rotation());
        });
    }
}
