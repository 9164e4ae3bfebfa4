/*
 * Wraps the model's selector lookup so that the original call runs while holding the model
 * instance's monitor. Concurrent callers on one model therefore take turns, while separate models
 * never block each other.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.BitSet;

import net.minecraft.client.resources.model.MultiPartBakedModel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Serializes access to {@code MultiPartBakedModel}'s selector lookup by
 * synchronizing on the model for the whole call.
 */
@Mixin(MultiPartBakedModel.class)
public abstract class MultipartSelectorCacheMixin {

    @WrapMethod(method = "getSelectors")
    private BitSet arcon$serializeSelectorCache(
            BlockState state, Operation<BitSet> original) {
        // At runtime this is the model itself, so the lock is per model, and the original result
        // is returned unchanged.
        synchronized (this) {
            return original.call(state);
        }
    }
}
