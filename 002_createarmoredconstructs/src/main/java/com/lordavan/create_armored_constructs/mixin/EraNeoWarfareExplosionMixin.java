/*
 * Guards blocks from a CBC Modern Warfare HEAP explosion. Before editBlock changes a position, the
 * explosion's direct source entity is checked with EraExplosionSafety.protectsContact, and a
 * protected position is skipped entirely.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons.EraExplosionSafety;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "riftyboi.cbcmodernwarfare.munitions.big_cannon.heap_shell.HEAPExplosion", remap = false)
public abstract class EraNeoWarfareExplosionMixin {
    @Inject(method = "editBlock", at = @At("HEAD"), cancellable = true)
    private void arcon$shieldSupport(Level level, BlockPos position, BlockState state, FluidState fluid, float power, CallbackInfo ci) {
        Entity source = ((Explosion)(Object)this).getDirectSourceEntity();
        // Explosions without a direct source entity are never cancelled here, since there is no
        // contact to check against.
        if (source != null && EraExplosionSafety.protectsContact(source, position)) ci.cancel();
    }
}
