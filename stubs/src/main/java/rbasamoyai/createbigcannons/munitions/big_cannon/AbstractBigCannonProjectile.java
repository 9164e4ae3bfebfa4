// Stand-in for CBC's AbstractBigCannonProjectile (not the real class): a projectile loaded as a block into a big cannon.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.config.BigCannonProjectileProperties;
import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;

public abstract class AbstractBigCannonProjectile extends AbstractCannonProjectile {
    protected AbstractBigCannonProjectile(EntityType<? extends AbstractBigCannonProjectile> type, Level level) {
        super(type, level);
    }

    /** The munition block shown while the projectile flies. */
    public abstract BlockState getRenderedBlockState();

    protected BigCannonProjectileProperties getBigCannonProperties() {
        Object properties = MunitionPropertiesHandler.getProperties(getType());
        return properties instanceof BigCannonProjectileProperties big ? big : BigCannonProjectileProperties.DEFAULT;
    }

    /** Charge power the projectile itself adds when fired. */
    public float addedChargePower() {
        return getBigCannonProperties().addedChargePower();
    }

    /** Least charge power that fires the projectile without a squib. */
    public float minimumChargePower() {
        return getBigCannonProperties().minimumChargePower();
    }

    public boolean canSquib() {
        return getBigCannonProperties().canSquib();
    }
}
