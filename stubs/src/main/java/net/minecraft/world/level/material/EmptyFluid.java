// Stand-in for Minecraft's EmptyFluid (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.material;

public class EmptyFluid extends Fluid {
    @Override
    public boolean isEmpty() { return true; }
}
