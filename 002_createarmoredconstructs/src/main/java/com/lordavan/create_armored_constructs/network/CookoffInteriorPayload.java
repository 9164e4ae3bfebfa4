/*
 * Carries one cookoff interior fire's state from server to clients: ids, world and local origins,
 * fire values, a seed, a velocity, an optional vent and up to 24 anchors. send chooses recipients
 * from the stopped flag. CODEC writes and reads the fields in one fixed order that both sides must
 * share. handle passes the decoded payload to CookoffClientManager on the main thread.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.client.cookoff.CookoffClientManager;
import com.lordavan.create_armored_constructs.cookoff.CookoffInteriorFire;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CookoffInteriorPayload(UUID id, UUID parent, Vec3 worldOrigin, BlockPos localOrigin,
        List<CookoffInteriorFire.Anchor> anchors, float spread, float intensity, float heat, float pressure,
        float burnRate, int phase, long seed, Vec3 parentVelocity, Vec3 localVent, boolean stopped)
        implements CustomPacketPayload {
    public static final Type<CookoffInteriorPayload> TYPE =
            new Type<>(ResourceLocation.parse("arcon:cookoff_interior"));

    /**
     * The optional fields parent and localVent are each preceded by a presence flag. worldOrigin
     * and parentVelocity are written unconditionally, so they must be non-null. phase is written
     * as one byte and read back unsigned, so only values 0 to 255 round-trip.
     */
    public static final StreamCodec<FriendlyByteBuf, CookoffInteriorPayload> CODEC = StreamCodec.of((b, p) -> {
        b.writeUUID(p.id);
        b.writeBoolean(p.parent != null);
        if (p.parent != null) b.writeUUID(p.parent);
        vector(b, p.worldOrigin);
        b.writeBlockPos(p.localOrigin);
        b.writeFloat(p.spread);
        b.writeFloat(p.intensity);
        b.writeFloat(p.heat);
        b.writeFloat(p.pressure);
        b.writeFloat(p.burnRate);
        b.writeByte(p.phase);
        b.writeLong(p.seed);
        vector(b, p.parentVelocity);
        b.writeBoolean(p.localVent != null);
        if (p.localVent != null) vector(b, p.localVent);
        b.writeBoolean(p.stopped);
        b.writeVarInt(p.anchors.size());
        // Anchors are written compactly. The cell is stored as an offset from localOrigin, and
        // minimum and maximum as offsets from the cell, each as three signed bytes, so every
        // component must lie in -128..127. For example, a cell at localOrigin plus (3, 1, -2)
        // whose minimum is one block below it writes (3, 1, -2) and then (0, -1, 0).
        for (var a : p.anchors) {
            offset(b, a.cell().subtract(p.localOrigin));
            offset(b, a.minimum().subtract(a.cell()));
            offset(b, a.maximum().subtract(a.cell()));
            b.writeFloat(a.activation());
            b.writeFloat(a.height());
        }
    }, b -> {
        var id = b.readUUID();
        var parent = b.readBoolean() ? b.readUUID() : null;
        var world = vector(b);
        var origin = b.readBlockPos();
        var spread = b.readFloat();
        var intensity = b.readFloat();
        var heat = b.readFloat();
        var pressure = b.readFloat();
        var burn = b.readFloat();
        var phase = b.readUnsignedByte();
        var seed = b.readLong();
        var velocity = vector(b);
        var vent = b.readBoolean() ? vector(b) : null;
        var stopped = b.readBoolean();
        int count = b.readVarInt();
        // The count is checked before it sizes the list, so a bad count allocates nothing. The
        // constructor enforces the same cap of 24.
        if (count < 0 || count > 24) throw new IllegalArgumentException("Interior anchor cap");
        var anchors = new ArrayList<CookoffInteriorFire.Anchor>(count);
        for (int n = 0; n < count; n++) {
            var cell = origin.offset(offset(b));
            var min = cell.offset(offset(b));
            var max = cell.offset(offset(b));
            // Arguments are evaluated left to right, so the first float read is activation and the
            // second is height. This matches the write order, even though the constructor takes
            // them between cell and minimum.
            anchors.add(new CookoffInteriorFire.Anchor(cell, b.readFloat(), b.readFloat(), min, max));
        }
        return new CookoffInteriorPayload(id, parent, world, origin, anchors, spread, intensity, heat, pressure,
                burn, phase, seed, velocity, vent, stopped);
    });

    public CookoffInteriorPayload {
        // List.copyOf takes an unmodifiable copy, so later edits to the caller's list never reach
        // the payload.
        anchors = List.copyOf(anchors);
        if (anchors.size() > 24) throw new IllegalArgumentException("Interior anchor cap");
    }

    private static void vector(FriendlyByteBuf b, Vec3 p) { b.writeDouble(p.x); b.writeDouble(p.y); b.writeDouble(p.z); }
    private static Vec3 vector(FriendlyByteBuf b) { return new Vec3(b.readDouble(), b.readDouble(), b.readDouble()); }
    private static void offset(FriendlyByteBuf b, BlockPos p) { b.writeByte(p.getX()); b.writeByte(p.getY()); b.writeByte(p.getZ()); }
    private static BlockPos offset(FriendlyByteBuf b) { return new BlockPos(b.readByte(), b.readByte(), b.readByte()); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void send(ServerLevel level, CookoffInteriorPayload p) {
        // A stop payload goes to every player in the level; normal updates only
        // to players within 512 blocks of the origin.
        var o = p.worldOrigin;
        if (p.stopped()) {
            for (var player : level.players()) PacketDistributor.sendToPlayer(player, p);
        } else {
            PacketDistributor.sendToPlayersNear(level, null, o.x, o.y, o.z, 512.0, p);
        }
    }

    public static void handle(CookoffInteriorPayload p, IPayloadContext context) {
        context.enqueueWork(() -> CookoffClientManager.acceptInterior(p));
    }
}
