/*
 * Notifies clients that are tracking a Create contraption entity about a change to one block,
 * together with a point for an effect. The payload holds the entity's runtime id, a block
 * position, the new block state, a tag and the effect position. The server sends it only to
 * players tracking that entity. On the main thread the client handler passes the whole payload to
 * EraContraptionClient.apply.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.network;

import com.lordavan.create_armored_constructs.dynamicprotection.client.EraContraptionClient;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EraContraptionPayload(int entityId, BlockPos pos, BlockState state, CompoundTag tag, Vec3 effect) implements CustomPacketPayload {
    public static final Type<EraContraptionPayload> TYPE = new Type<>(ResourceLocation.parse("arcon:era_contraption"));
    /**
     * The block state travels as its numeric id from Block.getId and is rebuilt with
     * Block.stateById, so both sides need the same block state table. The reader must consume
     * fields in exactly the writer's order: id, pos, state, tag, then x, y, z.
     */
    public static final StreamCodec<FriendlyByteBuf, EraContraptionPayload> STREAM_CODEC = StreamCodec.of((b, p) -> { b.writeVarInt(p.entityId); b.writeBlockPos(p.pos); b.writeVarInt(Block.getId(p.state)); b.writeNbt(p.tag); b.writeDouble(p.effect.x); b.writeDouble(p.effect.y); b.writeDouble(p.effect.z); }, b -> new EraContraptionPayload(b.readVarInt(), b.readBlockPos(), Block.stateById(b.readVarInt()), b.readNbt(), new Vec3(b.readDouble(), b.readDouble(), b.readDouble())));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    /**
     * entity.getId() is the runtime entity id rather than a persistent one, so it only identifies
     * the entity within the current session.
     */
    public static void send(AbstractContraptionEntity entity, BlockPos pos, BlockState state, CompoundTag tag, Vec3 effect) { PacketDistributor.sendToPlayersTrackingEntity(entity, new EraContraptionPayload(entity.getId(), pos, state, tag, effect)); }
    public static void handleClient(EraContraptionPayload p, IPayloadContext context) { context.enqueueWork(() -> EraContraptionClient.apply(p)); }
}
