/*
 * Stops Create Big Cannons impact explosions from editing blowout panel blocks on the server. It
 * does this only when the server config enables both blowout panels and protection from CBC
 * collateral damage. The hook runs at the head of ImpactExplosion.editBlock and cancels the call
 * for a BlowoutPanelBlock, so the panel keeps its state while other blocks are edited normally.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import rbasamoyai.createbigcannons.munitions.ImpactExplosion;

@Mixin(value = ImpactExplosion.class, remap = false)
public abstract class CbcBlowoutPanelImpactMixin {
    @Inject(method = "editBlock", at = @At("HEAD"), cancellable = true)
    private void arcon$keepCollateralPanel(Level level, BlockPos pos, BlockState state, FluidState fluid,
            float resistance, CallbackInfo ci) {
        // On a client-side level nothing is cancelled and the original edit runs as before.
        if (level.isClientSide) {
            return;
        }
        ArconServerConfig.BlowoutPanelsCategory config = ArconConfigs.server().ammoCookoff.blowoutPanels;
        // All three conditions must hold; turning either config option off lets the explosion edit
        // panels like any other block.
        if (config.enabled.get() && config.protectFromCbcCollateral.get()
                && state.getBlock() instanceof BlowoutPanelBlock) {
            ci.cancel();
        }
    }
}
