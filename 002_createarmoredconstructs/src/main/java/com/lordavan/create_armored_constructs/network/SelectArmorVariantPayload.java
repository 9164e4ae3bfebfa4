/*
 * Lets a client pick an armor variant for the armor stack in its main hand or off hand. The
 * variant is normalized while the record is built. handle then applies it on the main thread,
 * after checking that the held stack is armor.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: selects the armor variant of the held armor item. */
public record SelectArmorVariantPayload(boolean offhand, int variant) implements CustomPacketPayload {
    public static final Type<SelectArmorVariantPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
        "arcon", "select_armor_variant"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectArmorVariantPayload> CODEC =
        StreamCodec.composite(ByteBufCodecs.BOOL, SelectArmorVariantPayload::offhand,
            ByteBufCodecs.VAR_INT, SelectArmorVariantPayload::variant, SelectArmorVariantPayload::new);

    public SelectArmorVariantPayload {
        // This runs for every construction, including decoding, so the handler only ever sees a
        // normalized variant.
        variant = ArmorVariantSelection.normalize(variant);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SelectArmorVariantPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            InteractionHand hand = payload.offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            ItemStack stack = player.getItemInHand(hand);
            // If isArmor rejects the stack, it is left untouched and nothing is sent back.
            if (!ArmorVariantSelection.isArmor(stack)) return;
            ArmorVariantSelection.set(stack, payload.variant);
            // The stack is changed in place, so the inventory is marked changed and the open menu
            // broadcasts the new contents to the client.
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        });
    }
}
