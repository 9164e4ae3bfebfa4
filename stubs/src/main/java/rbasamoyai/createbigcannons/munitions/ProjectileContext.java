// Stand-in for CBC's ProjectileContext (not the real class): per-tick collision bookkeeping of one projectile.
package rbasamoyai.createbigcannons.munitions;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;

public class ProjectileContext {
    private final AbstractCannonProjectile projectile;
    private final List<BlockPos> hitBlocks = new ArrayList<>();

    public ProjectileContext(AbstractCannonProjectile projectile) {
        this.projectile = projectile;
    }

    public AbstractCannonProjectile getProjectile() {
        return projectile;
    }

    public void addHitBlock(BlockPos pos) {
        hitBlocks.add(pos.immutable());
    }

    public List<BlockPos> getHitBlocks() {
        return hitBlocks;
    }
}
