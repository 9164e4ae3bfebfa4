/*
 * Applies a seat height chosen on the client to a structural steel seat block entity on the
 * server. The codec accepts any position and integer, so handle does all the validation on the
 * main thread. Only then does it call setHeightPixels and play the wrench rotate sound.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlock;
import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlockEntity;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-to-server wrench-driven seat height changes. */
public record SetStructuralSteelSeatHeightPayload(BlockPos pos, int heightPixels) implements CustomPacketPayload {
    public static final Type<SetStructuralSteelSeatHeightPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("arcon", "set_structural_steel_seat_height"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetStructuralSteelSeatHeightPayload> CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, SetStructuralSteelSeatHeightPayload::pos,
                    ByteBufCodecs.VAR_INT, SetStructuralSteelSeatHeightPayload::heightPixels,
                    SetStructuralSteelSeatHeightPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SetStructuralSteelSeatHeightPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // A wrench in either hand is enough.
            if (!(player.getMainHandItem().getItem() instanceof WrenchItem)
                    && !(player.getOffhandItem().getItem() instanceof WrenchItem)) return;
            // The height must be 0 to 8 pixels. The seat must be within 8 blocks, since 64.0 is
            // the squared reach passed to canConfigure. canConfigure also confirms the position is
            // loaded before the block is read.
            if (payload.heightPixels < 0 || payload.heightPixels > 8
                    || !ServerInteractionChecks.canConfigure(player, payload.pos(), 64.0)) return;
            var entity = StructuralSteelSeatBlockEntity.get(player.level(), payload.pos());
            // Both the block type and a non-null block entity are required, so a position that now
            // holds another block changes nothing.
            if (!(player.level().getBlockState(payload.pos()).getBlock() instanceof StructuralSteelSeatBlock)
                    || entity == null) return;
            entity.setHeightPixels(payload.heightPixels);
            IWrenchable.playRotateSound(player.level(), payload.pos());
        });
    }
}
