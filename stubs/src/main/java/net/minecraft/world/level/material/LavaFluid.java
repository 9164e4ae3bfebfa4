// Stand-in for Minecraft's LavaFluid (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike vanilla, the lava fluids here do not extend LavaFluid, so instanceof LavaFluid is false
 * for them.
 */
public final class LavaFluid {
    private LavaFluid() {}

    public static class Source extends FlowingFluid.Source {
        @Override public Fluid getFlowing() { return Fluids.FLOWING_LAVA; }
        @Override public Fluid getSource() { return Fluids.LAVA; }
        @Override protected BlockState legacyBlock() { return Blocks.LAVA.defaultBlockState(); }
        @Override protected String builtInTagPath() { return "lava"; }
    }

    public static class Flowing extends FlowingFluid.Flowing {
        @Override public Fluid getFlowing() { return Fluids.FLOWING_LAVA; }
        @Override public Fluid getSource() { return Fluids.LAVA; }
        @Override protected BlockState legacyBlock() { return Blocks.LAVA.defaultBlockState(); }
        @Override protected String builtInTagPath() { return "lava"; }
    }
}
