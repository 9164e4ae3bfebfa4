// Stand-in for Minecraft's WaterFluid (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Water fluids whose legacyBlock gives the default water state, without the level that Minecraft
 * sets from the fluid state.
 */
public final class WaterFluid {
    private WaterFluid() {}

    public static class Source extends FlowingFluid.Source {
        @Override public Fluid getFlowing() { return Fluids.FLOWING_WATER; }
        @Override public Fluid getSource() { return Fluids.WATER; }
        @Override protected BlockState legacyBlock() { return Blocks.WATER.defaultBlockState(); }
        @Override protected String builtInTagPath() { return "water"; }
    }

    public static class Flowing extends FlowingFluid.Flowing {
        @Override public Fluid getFlowing() { return Fluids.FLOWING_WATER; }
        @Override public Fluid getSource() { return Fluids.WATER; }
        @Override protected BlockState legacyBlock() { return Blocks.WATER.defaultBlockState(); }
        @Override protected String builtInTagPath() { return "water"; }
    }
}
