/*
 * Carries one cookoff blast from server to client: the incident id, where it happened, three
 * clamped strengths and a plume flag. The server broadcasts it to nearby players, and the client
 * passes it to the blast effects on the main thread.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.client.cookoff.CookoffCBCBlastEffects;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CookoffBlastPayload(UUID incident,Vec3 origin,float wave,float cloud,
        float sound,boolean plume)implements CustomPacketPayload{
    public static final Type<CookoffBlastPayload> TYPE=new Type<>(ResourceLocation.parse("arcon:cookoff_blast"));
    /**
     * The encoder and decoder must keep the same field order: UUID, three doubles, three floats,
     * one boolean.
     */
    public static final StreamCodec<FriendlyByteBuf,CookoffBlastPayload> CODEC=StreamCodec.of((b,p)->{
        b.writeUUID(p.incident);
        b.writeDouble(p.origin.x);
        b.writeDouble(p.origin.y);
        b.writeDouble(p.origin.z);
        b.writeFloat(p.wave);
        b.writeFloat(p.cloud);
        b.writeFloat(p.sound);
        b.writeBoolean(p.plume);
    },b->new CookoffBlastPayload(b.readUUID(),new Vec3(b.readDouble(),b.readDouble(),b.readDouble()),
            b.readFloat(),b.readFloat(),b.readFloat(),b.readBoolean()));

    /**
     * The decoder also builds through this constructor, so received values are clamped as well,
     * e.g. a wave of 60 becomes 48 and a cloud of -2 becomes 0.
     */
    public CookoffBlastPayload{
        wave=Math.clamp(wave,0f,48f);
        cloud=Math.clamp(cloud,0f,48f);
        sound=Math.clamp(sound,0f,32f);
    }

    @Override
    public Type<? extends CustomPacketPayload> type(){
        return TYPE;
    }

    public static void send(ServerLevel level,CookoffBlastPayload payload){
        // A null excluded player means every player within 192 blocks of the origin receives it.
        PacketDistributor.sendToPlayersNear(level,null,payload.origin.x,payload.origin.y,
                payload.origin.z,192.0,payload);
    }

    public static void handle(CookoffBlastPayload payload,IPayloadContext context){
        context.enqueueWork(()->CookoffCBCBlastEffects.accept(payload));
    }
}
