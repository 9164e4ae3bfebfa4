/*
 * Client-side flow for adjusting a structural steel seat's height with a wrench by holding use and
 * tilting the view. intercept starts an edit when use is pressed with a wrench on a seat, and
 * records the seat's position, its current height and the player's pitch. tick runs every client
 * tick: it shows hover tips, turns the change in pitch into a preview height, and sends that
 * height to the server once the use key is released or the seat is gone. The renderer reads the
 * preview through isPreviewing, previewHeight and previewAlpha. All of this is static state, so
 * only one seat is edited at a time, and cancel clears it.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlock;
import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlockEntity;
import com.lordavan.create_armored_constructs.network.SetStructuralSteelSeatHeightPayload;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class StructuralSteelSeatClient {
    /**
     * A null value means no edit is running. The four fields are set together in intercept and
     * reset together by cancel.
     */
    private static BlockPos editingPos;
    private static int initialHeight;
    private static int previewHeight;
    private static float initialPitch;

    private StructuralSteelSeatClient() {
    }

    public static boolean intercept(InputEvent.InteractionKeyMappingTriggered event, Minecraft minecraft) {
        if (!event.isUseItem() || minecraft.player == null || minecraft.level == null) {
            return false;
        }
        // While an edit is running, every use press is swallowed, so holding the key does nothing
        // else in the world.
        if (editingPos != null) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return true;
        }
        if (!(minecraft.player.getItemInHand(event.getHand()).getItem() instanceof WrenchItem)) {
            return false;
        }
        if (!(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return false;
        }

        BlockState state = minecraft.level.getBlockState(hit.getBlockPos());
        StructuralSteelSeatBlockEntity seat = StructuralSteelSeatBlockEntity.get(minecraft.level, hit.getBlockPos());
        if (!(state.getBlock() instanceof StructuralSteelSeatBlock) || seat == null) {
            return false;
        }
        if (editingPos == null) {
            editingPos = hit.getBlockPos().immutable();
            initialHeight = seat.getHeightPixels();
            previewHeight = initialHeight;
            initialPitch = minecraft.player.getXRot();
        }
        // Cancelling keeps the wrench's normal use from acting on the seat and stops the hand from
        // swinging.
        event.setSwingHand(false);
        event.setCanceled(true);
        return true;
    }

    public static void tick(Minecraft minecraft) {
        if (minecraft.level == null || minecraft.player == null) {
            // Leaving the world drops the edit without sending anything.
            cancel();
            return;
        }

        if (editingPos == null) {
            showHoverTip(minecraft);
            return;
        }

        // Releasing the use key (or losing the seat) commits the previewed height
        if (!(minecraft.level.getBlockState(editingPos).getBlock() instanceof StructuralSteelSeatBlock)
                || !minecraft.options.keyUse.isDown()) {
            // Releasing the key commits the last preview height. Breaking the seat does the same,
            // sending the height for the stored position.
            PacketDistributor.sendToServer(new SetStructuralSteelSeatHeightPayload(editingPos, previewHeight), new CustomPacketPayload[0]);
            cancel();
            return;
        }

        // Every 3 degrees of looking up raises the seat by one pixel
        previewHeight = Mth.clamp(initialHeight + Math.round((initialPitch - minecraft.player.getXRot()) / 3.0F), 0, 8);
        CreateClient.VALUE_SETTINGS_HANDLER.showHoverTip(List.of(
                Component.translatable("block.arcon.structural_steel_seat"),
                Component.translatable("message.arcon.structural_steel_seat.adjusting", 6 + previewHeight)
        ));
    }

    private static void showHoverTip(Minecraft minecraft) {
        if (!(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK
                || !(minecraft.level.getBlockState(hit.getBlockPos()).getBlock() instanceof StructuralSteelSeatBlock)) {
            return;
        }
        // The hint appears with a wrench in either hand, matching intercept, which checks the hand
        // that triggered the use.
        boolean wrench = minecraft.player.getMainHandItem().getItem() instanceof WrenchItem
                || minecraft.player.getOffhandItem().getItem() instanceof WrenchItem;
        if (wrench) {
            CreateClient.VALUE_SETTINGS_HANDLER.showHoverTip(List.of(
                    Component.translatable("block.arcon.structural_steel_seat"),
                    Component.translatable("message.arcon.structural_steel_seat.hold_to_adjust")
            ));
        }
    }

    /**
     * For any seat other than the one being edited, the caller's own stored height is returned.
     */
    public static int previewHeight(BlockPos pos, int fallback) {
        return pos.equals(editingPos) ? previewHeight : fallback;
    }

    public static boolean isPreviewing(BlockPos pos) {
        return pos.equals(editingPos);
    }

    static int previewAlpha() {
        // The alpha swings between 70 and 135 along a sine wave with a period of about 0.75
        // seconds (2π × 0.12 s).
        return 70 + (int) (65.0 * (0.5 + 0.5 * Math.sin(System.nanoTime() / 120_000_000.0)));
    }

    static void cancel() {
        editingPos = null;
        initialHeight = 0;
        previewHeight = 0;
        initialPitch = 0.0F;
    }
}
