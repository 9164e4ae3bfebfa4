/*
 * Turns one unsigned branded tag into a signed one carrying a name the player chose. The client
 * sends the hand and a name of at most 96 characters. On the main thread, handle checks the held
 * item and normalizes the name with BrandedTagData. It then builds and signs a new stack and
 * removes one unsigned tag.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.item.BrandedTagData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: signs the held branded tag with a name, consuming one unsigned tag. */
public record SignBrandedTagPayload(boolean offhand, String name) implements CustomPacketPayload {
    public static final Type<SignBrandedTagPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "arcon", "sign_branded_tag"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SignBrandedTagPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, SignBrandedTagPayload::offhand,
                    ByteBufCodecs.stringUtf8(96), SignBrandedTagPayload::name, SignBrandedTagPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SignBrandedTagPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            var hand = payload.offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            ItemStack original = player.getItemInHand(hand);
            // Only the unsigned tag item qualifies. Anything else in the chosen hand ends the
            // handler with no change.
            if (!original.is(CreateArmoredConstructs.BRANDED_TAG.get())) return;
            String name = BrandedTagData.normalize(payload.name);
            if (name.isEmpty()) return; // Prototype remains untouched.
            ItemStack signed = new ItemStack(CreateArmoredConstructs.BRANDED_TAG_SIGNED.get());
            BrandedTagData.sign(signed, name);
            // If this was the last tag, the signed stack replaces the emptied hand stack.
            // Otherwise it goes into the inventory, or is dropped at the player when the inventory
            // is full. For example, holding three tags leaves two in hand and adds one signed tag
            // to the inventory.
            original.shrink(1);
            if (original.isEmpty()) player.setItemInHand(hand, signed);
            else if (!player.getInventory().add(signed)) player.drop(signed, false);
            // A null player argument plays the sound to everyone nearby, the signer included.
            player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.PLAYERS, 1.0f, 1.0f);
            player.containerMenu.broadcastChanges();
        });
    }
}
