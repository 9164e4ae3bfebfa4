// Stand-in for Minecraft's FlowingFluid (not the real class): source and flowing variants with LEVEL/FALLING; no spreading.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    protected abstract BlockState legacyBlock();

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public FluidState getFlowing(int level, boolean falling) {
        return getFlowing().defaultFluidState().setValue(LEVEL, level).setValue(FALLING, falling);
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState().setValue(FALLING, falling);
    }

    @Override
    public boolean isSame(Fluid fluid) { return fluid == getSource() || fluid == getFlowing(); }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // A falling flowing state maps to level 8 here whatever its amount. Vanilla adds 8 to 8
        // minus the amount, so a falling state with amount 3 gives 13 there.
        int level = state.isSource() ? 0 : state.getValue(FALLING) ? 8 : 8 - Math.min(state.getAmount(), 8);
        BlockState legacy = legacyBlock();
        return legacy.hasProperty(LiquidBlock.LEVEL) ? legacy.setValue(LiquidBlock.LEVEL, level) : legacy;
    }

    public abstract static class Source extends FlowingFluid {
        @Override public boolean isSource(FluidState state) { return true; }

        @Override public int getAmount(FluidState state) { return 8; }
    }

    public abstract static class Flowing extends FlowingFluid {
        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override public int getAmount(FluidState state) { return state.getValue(LEVEL); }
    }
}
