// Stand-in for CBC's ImpactExplosion (not the real class): the small blast of a projectile impact.
package rbasamoyai.createbigcannons.munitions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.jetbrains.annotations.Nullable;
import rbasamoyai.createbigcannons.remix.CustomExplosion;

public class ImpactExplosion extends CustomExplosion.Impl {
    public ImpactExplosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, double x, double y, double z,
                           float size, BlockInteraction interaction) {
        super(level, source, damageSource, null, x, y, z, size, size, false, interaction);
    }

    @Override
    public void editBlock(Level level, BlockPos pos, BlockState state, FluidState fluid, float power) {
        super.editBlock(level, pos, state, fluid, power);
    }
}
