/*
 * Picks an RGB dust tint from a surface block: red sand first, then sand or the dust-sand tag, and
 * otherwise a neutral grey.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.cookoff.CookoffTags;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Material-to-colour mapping for dust emitters. */
public final class DustSurfaceColorResolver {
    private DustSurfaceColorResolver() {}

    public static Vec3 color(BlockState surface, boolean enabled) {
        if (enabled && surface.is(Blocks.RED_SAND)) return new Vec3(0.91, 0.72, 0.56);
        if (enabled && (surface.is(Blocks.SAND) || surface.is(CookoffTags.DUST_SAND)))
            return new Vec3(0.96, 0.90, 0.74);
        // Also returned whenever enabled is false, in which case the surface is never tested.
        return new Vec3(0.90, 0.91, 0.92);
    }
}
