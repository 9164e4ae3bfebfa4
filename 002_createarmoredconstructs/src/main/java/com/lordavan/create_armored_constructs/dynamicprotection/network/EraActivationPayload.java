/*
 * Tells nearby clients where an ERA activation happened so they can play its effect. The server
 * calls send with a world position. The codec writes x, y and z as doubles and rebuilds the Vec3
 * in the same order. The client handler plays EraEffects at that point on the main thread.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.network;

import com.lordavan.create_armored_constructs.dynamicprotection.client.EraEffects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EraActivationPayload(Vec3 position) implements CustomPacketPayload {
    public static final Type<EraActivationPayload> TYPE = new Type<>(ResourceLocation.parse("arcon:era_activation"));
    public static final StreamCodec<FriendlyByteBuf, EraActivationPayload> STREAM_CODEC = StreamCodec.of((b, p) -> { b.writeDouble(p.position.x); b.writeDouble(p.position.y); b.writeDouble(p.position.z); }, b -> new EraActivationPayload(new Vec3(b.readDouble(), b.readDouble(), b.readDouble())));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    /**
     * Reaches players within 64 blocks of the position; passing null as the excluded player means
     * nobody in range is skipped.
     */
    public static void send(ServerLevel level, Vec3 position) { PacketDistributor.sendToPlayersNear(level, null, position.x, position.y, position.z, 64, new EraActivationPayload(position)); }
    public static void handleClient(EraActivationPayload p, IPayloadContext context) { context.enqueueWork(() -> EraEffects.play(p.position)); }
}
