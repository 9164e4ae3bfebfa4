// Stand-in for CBC's ShellExplosion (not the real class): the explosion of a shell.
package rbasamoyai.createbigcannons.munitions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.jetbrains.annotations.Nullable;
import rbasamoyai.createbigcannons.remix.CustomExplosion;

public class ShellExplosion extends CustomExplosion.Impl {
    /** Plain explosions show no effects. */
    protected final boolean plain;

    public ShellExplosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, double x, double y, double z,
                          float size, float entitySize, boolean fire, BlockInteraction interaction, boolean plain) {
        super(level, source, damageSource, null, x, y, z, size, entitySize, fire, interaction);
        this.plain = plain;
    }

    public boolean isPlain() {
        return plain;
    }

    @Override
    public void editBlock(Level level, BlockPos pos, BlockState state, FluidState fluid, float power) {
        super.editBlock(level, pos, state, fluid, power);
    }
}
