/*
 * Moves a cookoff emitter's state from server to client, where the client cookoff manager applies
 * it on the main thread. Two shorter constructors fill in defaults: with no sub-level the local
 * origin and direction copy the world ones, and the seed and parent velocity come from the id and
 * zero. withMotion swaps in real motion data afterward. A stopped emitter is sent to the whole
 * level; any other state goes only to players near its origin.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.client.cookoff.CookoffClientManager;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> client: the state of a cookoff emitter, handed to the client cookoff manager.
 * Sub-level data (local origin and direction) is only written when a sub-level is set.
 */
public record CookoffEffectPayload(
        java.util.UUID id,
        int outlet,
        Vec3 origin,
        Vec3 direction,
        float length,
        float width,
        float intensity,
        int phase,
        boolean stopped,
        Vec3 localOrigin,
        Vec3 localDirection,
        java.util.UUID subLevel,
        long seed,
        Vec3 parentVelocity
        )implements CustomPacketPayload{

    public static final Type<CookoffEffectPayload> TYPE=
            new Type<>(ResourceLocation.parse("arcon:cookoff_effect"));

    /**
     * The field order here must match the decoder below exactly; the sub-level block is optional
     * and marked by a leading boolean.
     */
    public static final StreamCodec<FriendlyByteBuf,CookoffEffectPayload> CODEC=StreamCodec.of((b,p)->{
        b.writeUUID(p.id);
        // Outlet and phase are written as single bytes and read back unsigned, so only values
        // 0..255 come back as sent; 300 would arrive as 44.
        b.writeByte(p.outlet);
        write(b,p.origin);
        write(b,p.direction);
        b.writeFloat(p.length);
        b.writeFloat(p.width);
        b.writeFloat(p.intensity);
        b.writeByte(p.phase);
        b.writeBoolean(p.stopped);
        // Without a sub-level, the local origin and direction are not sent at all.
        b.writeBoolean(p.subLevel != null);
        if(p.subLevel != null){
            b.writeUUID(p.subLevel);
            write(b,p.localOrigin);
            write(b,p.localDirection);
        }
        b.writeLong(p.seed);
        write(b,p.parentVelocity);
    },b->{
        var id=b.readUUID();
        int outlet=b.readUnsignedByte();
        var origin=read(b);
        var direction=read(b);
        float length=b.readFloat();
        float width=b.readFloat();
        float intensity=b.readFloat();
        int phase=b.readUnsignedByte();
        boolean stopped=b.readBoolean();
        java.util.UUID sub=null;
        // These defaults mean a payload without a sub-level comes back with local values equal to
        // its world ones, the same as the nine-argument constructor builds.
        Vec3 localOrigin=origin;
        Vec3 localDirection=direction;
        if(b.readBoolean()){
            sub=b.readUUID();
            localOrigin=read(b);
            localDirection=read(b);
        }
        // Seed and parent velocity are read last because the encoder writes them after the
        // optional block.
        return new CookoffEffectPayload(id,outlet,origin,direction,length,width,intensity,
                phase,stopped,localOrigin,localDirection,sub,b.readLong(),read(b));
    });

    public CookoffEffectPayload(java.util.UUID id,int outlet,Vec3 origin,Vec3 direction,
            float length,float width,float intensity,int phase,boolean stopped,
            Vec3 localOrigin,Vec3 localDirection,java.util.UUID subLevel){
        // The default seed is the id's low 64 bits, so every message for the same emitter id
        // carries the same seed.
        this(id,outlet,origin,direction,length,width,intensity,phase,stopped,
                localOrigin,localDirection,subLevel,id.getLeastSignificantBits(),Vec3.ZERO);
    }

    public CookoffEffectPayload(java.util.UUID id,int outlet,Vec3 origin,Vec3 direction,
            float length,float width,float intensity,int phase,boolean stopped){
        // The world origin and direction double as the local ones, and the sub-level is null, so
        // the encoder skips that block.
        this(id,outlet,origin,direction,length,width,intensity,phase,stopped,
                origin,direction,null);
    }

    public CookoffEffectPayload withMotion(long seed,Vec3 parentVelocity){
        // Returns a copy with only seed and parentVelocity replaced; the record itself stays
        // unchanged.
        return new CookoffEffectPayload(id,outlet,origin,direction,length,width,intensity,
                phase,stopped,localOrigin,localDirection,subLevel,seed,parentVelocity);
    }

    private static void write(FriendlyByteBuf b,Vec3 p){
        b.writeDouble(p.x);
        b.writeDouble(p.y);
        b.writeDouble(p.z);
    }

    private static Vec3 read(FriendlyByteBuf b){
        return new Vec3(b.readDouble(),b.readDouble(),b.readDouble());
    }

    @Override
    public Type<? extends CustomPacketPayload> type(){
        return TYPE;
    }

    /** Stop messages go to every player in the level; all others only to players near the origin. */
    public static void send(ServerLevel level,CookoffEffectPayload p){
        Vec3 o=p.origin;
        if(p.stopped){
            // Every player in the level gets it, whatever their distance, so that a stop reaches
            // clients outside the 512-block range.
            for(ServerPlayer player:level.players()){
                PacketDistributor.sendToPlayer(player,p);
            }
        }else{
            // A null excluded player means no one within 512 blocks of the origin is skipped.
            PacketDistributor.sendToPlayersNear(level,null,o.x,o.y,o.z,512.0,p);
        }
    }

    public static void handle(CookoffEffectPayload p,IPayloadContext context){
        // enqueueWork defers the manager call to the client's main thread, off the network thread.
        context.enqueueWork(()->CookoffClientManager.accept(p));
    }
}
