/*
 * Extends every BlockGetter.clip raycast with dynamic protection geometry. After the normal hit is
 * computed, DynamicProtectionProjectedRaycast gets the first chance to supply a replacement.
 * DynamicProtectionSableRaycast gets the same chance only if that first helper yields nothing, the
 * Sable compatibility is loaded and the getter is a Level. A null from both keeps the original
 * hit.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.compat.sable.DynamicProtectionSableRaycast;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionProjectedRaycast;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockGetter.class)
public interface DynamicProtectionBlockGetterMixin {
    @Inject(
            method = "clip(Lnet/minecraft/world/level/ClipContext;)Lnet/minecraft/world/phys/BlockHitResult;",
            at = @At("RETURN"),
            cancellable = true
    )
    default void arcon$clipProjectedPlatform(ClipContext context, CallbackInfoReturnable<BlockHitResult> cir) {
        // The original result is handed over for comparison and can be a miss rather than a block
        // hit.
        BlockHitResult projected = DynamicProtectionProjectedRaycast.findCloser(
                (BlockGetter) this, context, cir.getReturnValue());
        if (projected == null && SableBridge.LOADED
                && (BlockGetter) this instanceof Level level) {
            projected = DynamicProtectionSableRaycast.findCloser(
                    level, context, cir.getReturnValue());
        }
        // Only a non-null hit replaces the return value.
        if (projected != null) {
            cir.setReturnValue(projected);
        }
    }
}
