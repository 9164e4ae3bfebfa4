/*
 * At the head of every neighborChanged call on CBC cannon mount and fixed cannon mount blocks,
 * records the mount's level and position with ArmorPenetrationAdvancement.rememberControl. The
 * hook injects without cancelling, so the mount's own neighbor handling still runs afterwards.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.advancement.ArmorPenetrationAdvancement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlock;
import rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlock;

@Mixin(value = {CannonMountBlock.class, FixedCannonMountBlock.class}, remap = false)
public abstract class CbcRedstoneControlMixin {
    @Inject(method = "neighborChanged", at = @At("HEAD"))
    private void arcon$rememberRedstoneOperator(BlockState state, Level level, BlockPos pos, Block neighbor,
            BlockPos neighborPos, boolean moving, CallbackInfo ci) {
        // No side or signal check is made here, so this runs on every neighbor update on both
        // client and server levels.
        ArmorPenetrationAdvancement.rememberControl(level, pos);
    }
}
