// Stand-in for Minecraft's FluidState (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Map;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() { return owner; }

    public boolean isSource() { return owner.isSource(this); }

    public boolean isSourceOfType(Fluid fluid) { return owner == fluid && isSource(); }

    public boolean isEmpty() { return owner.isEmpty(); }

    public int getAmount() { return owner.getAmount(this); }

    public float getOwnHeight() { return owner.getOwnHeight(this); }

    public BlockState createLegacyBlock() { return owner.createLegacyBlock(this); }

    public boolean is(Fluid fluid) { return owner == fluid; }

    public boolean is(TagKey<Fluid> tag) { return owner.is(tag); }

    public boolean is(HolderSet<Fluid> set) {
        Holder<Fluid> h = owner.builtInRegistryHolder();
        // An unregistered fluid, whose holder is null in this stub, is in no set.
        return h != null && set.contains(h);
    }

    public Holder<Fluid> holder() { return owner.builtInRegistryHolder(); }
}
