/*
 * Works out which part and slot of a Dynamic Protection block the player's crosshair is on, using
 * the client's current hit result. hoveredPart maps the hit point to an impact part index.
 * hoveredSlot goes further and converts the point to a slot in that part's layout, using the
 * block's FACING, ROTATION and attachment offset. Both return -1 whenever the crosshair is not on
 * this exact block or no part is hit.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.client;

import com.lordavan.create_armored_constructs.dynamicprotection.SlotLayout;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;

import net.minecraft.world.level.block.state.BlockState;

public final class DynamicProtectionGoggleClient {

    private DynamicProtectionGoggleClient() {
    }

    public static int hoveredSlot(DynamicProtectionBlockEntity blockEntity) {
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        // A null or non-block hit result fails the pattern match, so looking at air or at an
        // entity yields -1.
        if (!(minecraft.hitResult instanceof net.minecraft.world.phys.BlockHitResult hit))
            return -1;
        if (!hit.getBlockPos().equals(blockEntity.getBlockPos()))
            return -1;

        BlockState state = blockEntity.getBlockState();
        if (!(state.getBlock() instanceof DynamicProtectionBlock))
            return -1;

        // The world-space hit location is passed on as is, with the block position supplied
        // alongside it to hitToSlot.
        int impactPart = blockEntity.impactPartAt(hit.getLocation());
        if (impactPart < 0)
            return -1;
        var profile = blockEntity.impactProfile(impactPart);
        return SlotLayout.hitToSlot(
                hit.getLocation(),
                hit.getBlockPos(),
                state.getValue(DynamicProtectionBlock.FACING),
                state.getValue(DynamicProtectionBlock.ROTATION),
                profile.slotLayout(),
                blockEntity.getAttachmentOffset()
        );
    }

    public static int hoveredPart(DynamicProtectionBlockEntity blockEntity) {
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        if (!(minecraft.hitResult instanceof net.minecraft.world.phys.BlockHitResult hit)
                || !hit.getBlockPos().equals(blockEntity.getBlockPos()))
            return -1;
        return blockEntity.impactPartAt(hit.getLocation());
    }
}
