// Stand-in for CBC's FluidBlobBurst (not the real class): a burst of fluid blobs (does not break blocks).
package rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;

public class FluidBlobBurst extends CBCProjectileBurst {
    public FluidBlobBurst(EntityType<? extends FluidBlobBurst> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onSubProjectileHitBlock(BlockHitResult result, SubProjectile subProjectile) {
    }
}
