/*
 * Carries the binds and crosshair pattern chosen on the aiming module's configuration screen from
 * client to server. On the main thread the handler checks that the sender may configure the block
 * within reach, then writes both into the aiming module's block entity, which saves them and sends
 * them back to clients.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
import com.lordavan.create_armored_constructs.block.CrosshairPattern;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> Server: slot id to key name binds and the crosshair pattern id for the aiming module at
 * targetPos.
 */
public record UpdateAimingBindsPayload(BlockPos targetPos, HashMap<String, String> binds, String patternId)
        implements CustomPacketPayload {
    public static final Type<UpdateAimingBindsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("arcon", "update_aiming_binds"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateAimingBindsPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, UpdateAimingBindsPayload::targetPos,
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.STRING_UTF8),
            UpdateAimingBindsPayload::binds,
            ByteBufCodecs.STRING_UTF8, UpdateAimingBindsPayload::patternId,
            UpdateAimingBindsPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(UpdateAimingBindsPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // 64.0 is the squared reach (8 blocks); canConfigure also confirms the position is
            // loaded before the block entity is read.
            if (!ServerInteractionChecks.canConfigure(player, payload.targetPos(), 64.0)) return;
            // A position that no longer holds an aiming module changes nothing. setBinds keeps only
            // the module's known slot ids and unbinds the ones missing from the map; an unknown
            // pattern id falls back to the default pattern.
            if (!(player.level().getBlockEntity(payload.targetPos()) instanceof AimingModuleBlockEntity module)) return;
            module.setBinds(payload.binds());
            module.setCrosshairPattern(CrosshairPattern.fromId(payload.patternId()));
        });
    }
}
