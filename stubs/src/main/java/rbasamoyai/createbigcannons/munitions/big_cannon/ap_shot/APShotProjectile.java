// Stand-in for CBC's APShotProjectile (not the real class): inert armor-piercing shot.
package rbasamoyai.createbigcannons.munitions.big_cannon.ap_shot;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

public class APShotProjectile extends AbstractBigCannonProjectile {
    public APShotProjectile(EntityType<? extends APShotProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public BlockState getRenderedBlockState() {
        // Air here, unlike CBC, where this is the shot's own block.
        return Blocks.AIR.defaultBlockState();
    }
}
