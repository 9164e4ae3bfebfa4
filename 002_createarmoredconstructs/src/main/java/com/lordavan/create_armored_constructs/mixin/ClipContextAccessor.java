/*
 * Exposes the block, fluid and collision context fields of ClipContext through generated getters,
 * so other code can read how an existing ray clip was set up.
 */
package com.lordavan.create_armored_constructs.mixin;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClipContext.class)
public interface ClipContextAccessor {
    @Accessor("block") ClipContext.Block arcon$getBlock();
    @Accessor("fluid") ClipContext.Fluid arcon$getFluid();
    @Accessor("collisionContext") CollisionContext arcon$getCollisionContext();
}
