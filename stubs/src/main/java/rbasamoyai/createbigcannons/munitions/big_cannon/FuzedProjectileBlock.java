// Stand-in for CBC's FuzedProjectileBlock (not the real class): a projectile block whose block entity holds a fuze.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import com.simibubi.create.foundation.block.IBE;
import net.minecraft.world.level.block.entity.BlockEntityType;

public abstract class FuzedProjectileBlock<T extends FuzedBigCannonProjectile> extends ProjectileBlock<T> implements IBE<FuzedBlockEntity> {
    protected FuzedProjectileBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<FuzedBlockEntity> getBlockEntityClass() {
        return FuzedBlockEntity.class;
    }

    @Override
    public abstract BlockEntityType<? extends FuzedBlockEntity> getBlockEntityType();
}
