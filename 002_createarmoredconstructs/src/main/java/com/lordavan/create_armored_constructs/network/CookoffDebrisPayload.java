/*
 * Tells clients to spawn debris trails for one body in a cookoff incident. It carries a position
 * in the body's local space, a seed and a duration in ticks. The server sends it around a separate
 * world position, and the client passes it to the trail system on the main thread.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.client.cookoff.CookoffDebrisTrails;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CookoffDebrisPayload(UUID incident,UUID body,Vec3 localOrigin,long seed,
        int ticks)implements CustomPacketPayload{
    public static final Type<CookoffDebrisPayload> TYPE=new Type<>(ResourceLocation.parse("arcon:cookoff_debris"));
    /**
     * Ticks is a varint, so small counts take a single byte.
     */
    public static final StreamCodec<FriendlyByteBuf,CookoffDebrisPayload> CODEC=StreamCodec.of((b,p)->{
        b.writeUUID(p.incident);
        b.writeUUID(p.body);
        b.writeDouble(p.localOrigin.x);
        b.writeDouble(p.localOrigin.y);
        b.writeDouble(p.localOrigin.z);
        b.writeLong(p.seed);
        b.writeVarInt(p.ticks);
    },b->new CookoffDebrisPayload(b.readUUID(),b.readUUID(),
            new Vec3(b.readDouble(),b.readDouble(),b.readDouble()),b.readLong(),b.readVarInt()));

    /**
     * Runs on decode too, so ticks stays within 0..120, e.g. 200 becomes 120.
     */
    public CookoffDebrisPayload{
        ticks=Math.clamp(ticks,0,120);
    }

    @Override
    public Type<? extends CustomPacketPayload> type(){
        return TYPE;
    }

    public static void send(ServerLevel level,CookoffDebrisPayload payload,Vec3 world){
        // The range is centred on the world position passed in, not on localOrigin, which is
        // relative to the body; the radius is 512 blocks.
        PacketDistributor.sendToPlayersNear(level,null,world.x,world.y,world.z,512.0,payload);
    }

    public static void handle(CookoffDebrisPayload payload,IPayloadContext context){
        context.enqueueWork(()->CookoffDebrisTrails.accept(payload));
    }
}
