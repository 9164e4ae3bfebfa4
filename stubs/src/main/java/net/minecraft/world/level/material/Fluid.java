// Stand-in for Minecraft's Fluid (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import org.jetbrains.annotations.Nullable;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        this.stateDefinition = builder.create(Fluid::defaultFluidState, FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    public StateDefinition<Fluid, FluidState> getStateDefinition() { return stateDefinition; }

    protected final void registerDefaultState(FluidState state) { this.defaultFluidState = state; }

    public final FluidState defaultFluidState() { return defaultFluidState; }

    public boolean isSame(Fluid fluid) { return fluid == this; }

    public boolean isSource(FluidState state) { return false; }

    public int getAmount(FluidState state) { return 0; }

    public float getOwnHeight(FluidState state) { return getAmount(state) / 9.0F; }

    protected boolean isEmpty() { return false; }

    protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }

    /** The vanilla fluid tag (e.g. "water") this fluid belongs to without any loaded tag data, or null. */
    @Nullable
    protected String builtInTagPath() { return null; }

    @Nullable
    @SuppressWarnings("unchecked")
    public Holder.Reference<Fluid> builtInRegistryHolder() {
        // Looked up by registry key, so an unregistered fluid gives null; vanilla returns a holder
        // created with the fluid itself.
        return BuiltInRegistries.FLUID.getResourceKey(this).flatMap(BuiltInRegistries.FLUID::getHolder).orElse(null);
    }

    public boolean is(TagKey<Fluid> tag) {
        Holder.Reference<Fluid> h = builtInRegistryHolder();
        if (h != null && h.is(tag)) return true;
        // This fallback is absent in vanilla: a minecraft tag whose path equals builtInTagPath
        // matches with no tags loaded, so lava matches minecraft:lava.
        String path = builtInTagPath();
        return path != null && "minecraft".equals(tag.location().getNamespace()) && path.equals(tag.location().getPath());
    }

    @Override
    public String toString() {
        var id = BuiltInRegistries.FLUID.getKey(this);
        return "Fluid{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
