// Stand-in for CBC Modern Warfare's HEAPBurst (not the real class): the shaped-charge jet of a HEAP shell.
package riftyboi.cbcmodernwarfare.munitions.big_cannon.heap_shell;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;

public class HEAPBurst extends CBCProjectileBurst {
    public HEAPBurst(EntityType<? extends HEAPBurst> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onSubProjectileHitBlock(BlockHitResult result, SubProjectile subProjectile) {
        super.onSubProjectileHitBlock(result, subProjectile);
    }
}
