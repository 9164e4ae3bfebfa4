// Stand-in for CBC Modern Warfare's HEAPExplosion (not the real class).
package riftyboi.cbcmodernwarfare.munitions.big_cannon.heap_shell;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.jetbrains.annotations.Nullable;
import rbasamoyai.createbigcannons.munitions.ShellExplosion;

public class HEAPExplosion extends ShellExplosion {
    public HEAPExplosion(Level level, @Nullable Entity source, double x, double y, double z, float size) {
        super(level, source, null, x, y, z, size, size, false, BlockInteraction.DESTROY, false);
    }

    @Override
    public void editBlock(Level level, BlockPos pos, BlockState state, FluidState fluid, float power) {
        super.editBlock(level, pos, state, fluid, power);
    }
}
