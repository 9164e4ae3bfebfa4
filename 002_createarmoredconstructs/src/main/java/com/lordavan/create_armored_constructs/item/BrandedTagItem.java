/*
 * The branded tag, in two registered variants that share this class. Using an unsigned tag opens
 * the naming screen on the client; the screen sends the chosen name to the server, which swaps one
 * unsigned tag for a signed one (SignBrandedTagPayload). A signed tag shows its signature in its
 * tooltip and is what the crafting recipe and the deployer use to brand other items.
 */
package com.lordavan.create_armored_constructs.item;

import com.lordavan.create_armored_constructs.client.BrandedTagScreen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class BrandedTagItem extends Item {
    /** True for arcon:branded_tag_signed, false for the blank arcon:branded_tag. */
    private final boolean signed;

    public BrandedTagItem(boolean signed) {
        super(new Properties());
        this.signed = signed;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A signed tag has nothing to do on use; it is applied by crafting or by a deployer.
        if (signed) return InteractionResultHolder.pass(stack);
        // The dist check keeps the screen class from ever loading on a dedicated server. The
        // server side only reports success; the signing itself arrives later as a payload.
        if (level.isClientSide && FMLEnvironment.dist == Dist.CLIENT) BrandedTagScreen.open(hand);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (!signed) return;
        // A signed stack without a stored name (e.g. taken from the creative menu) adds no line.
        String signature = BrandedTagData.signature(stack);
        if (!signature.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.arcon.signature", signature)
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
