/*
 * Tells a client about a vehicle explosion so it can play the sound. The payload holds an incident
 * id, dimension, origin, scale, game time, seed, radius, delay and distant flags, sound speed and
 * an optional event distance. The compact constructor rejects non-finite origins and clamps the
 * other values. It also runs on decode, so values from the network are bounded the same way.
 * handle passes the payload to VehicleExplosionAudio on the main thread.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.client.cookoff.VehicleExplosionAudio;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VehicleExplosionAudioPayload(UUID incident, ResourceLocation dimension, Vec3 origin,
                                           float scale, long gameTime, long seed, int radius,
                                           boolean delay, float speed, boolean distant,
                                           double eventDistance) implements CustomPacketPayload {
    public static final Type<VehicleExplosionAudioPayload> TYPE = new Type<>(
        ResourceLocation.parse("arcon:vehicle_explosion_audio"));
    public static final StreamCodec<FriendlyByteBuf, VehicleExplosionAudioPayload> CODEC = StreamCodec.of(
        (buffer, packet) -> {
            // The field order here must match the reader below exactly. The origin is written as
            // three raw doubles.
            buffer.writeUUID(packet.incident);
            buffer.writeResourceLocation(packet.dimension);
            buffer.writeDouble(packet.origin.x);
            buffer.writeDouble(packet.origin.y);
            buffer.writeDouble(packet.origin.z);
            buffer.writeFloat(packet.scale);
            buffer.writeLong(packet.gameTime);
            buffer.writeLong(packet.seed);
            buffer.writeVarInt(packet.radius);
            buffer.writeBoolean(packet.delay);
            buffer.writeFloat(packet.speed);
            buffer.writeBoolean(packet.distant);
            buffer.writeDouble(packet.eventDistance);
        },
        buffer -> new VehicleExplosionAudioPayload(buffer.readUUID(), buffer.readResourceLocation(),
            new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
            buffer.readFloat(), buffer.readLong(), buffer.readLong(), buffer.readVarInt(),
            buffer.readBoolean(), buffer.readFloat(), buffer.readBoolean(), buffer.readDouble()));

    /**
     * A convenience constructor for callers without an event distance. -1 is the value the compact
     * constructor uses to mean no distance.
     */
    public VehicleExplosionAudioPayload(UUID incident, ResourceLocation dimension, Vec3 origin,
                                        float scale, long gameTime, long seed, int radius,
                                        boolean delay, float speed, boolean distant) {
        this(incident, dimension, origin, scale, gameTime, seed, radius, delay, speed, distant, -1.0D);
    }

    public VehicleExplosionAudioPayload {
        if (!Double.isFinite(origin.x) || !Double.isFinite(origin.y) || !Double.isFinite(origin.z))
            throw new IllegalArgumentException("Non-finite explosion origin");
        // Negative or non-finite distances become -1 and others are capped at 4096, so 5000
        // becomes 4096 and NaN becomes -1.
        eventDistance = Double.isFinite(eventDistance) && eventDistance >= 0.0D
            ? Math.min(eventDistance, 4096.0D) : -1.0D;
        // Scale is kept in 0..48, and non-finite values become 0. Radius is forced into 256..4096,
        // so 100 becomes 256.
        scale = Float.isFinite(scale) ? Math.clamp(scale, 0.0F, 48.0F) : 0.0F;
        radius = Math.clamp(radius, 256, 4096);
        // Non-finite speeds fall back to 343.
        speed = Float.isFinite(speed) ? Math.clamp(speed, 100.0F, 2_000.0F) : 343.0F;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(VehicleExplosionAudioPayload packet, IPayloadContext context) {
        context.enqueueWork(() -> VehicleExplosionAudio.accept(packet));
    }
}
