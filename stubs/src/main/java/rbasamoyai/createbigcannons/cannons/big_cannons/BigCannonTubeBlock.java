// Stand-in for CBC's BigCannonTubeBlock (not the real class): a plain tube section (barrel or chamber).
package rbasamoyai.createbigcannons.cannons.big_cannons;

import net.minecraft.world.level.block.entity.BlockEntityType;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;
import rbasamoyai.createbigcannons.index.CBCBlockEntities;

public class BigCannonTubeBlock extends BigCannonBaseBlock {
    public BigCannonTubeBlock(Properties properties, BigCannonMaterial material) {
        super(properties, material);
    }

    @Override
    public BlockEntityType<? extends BigCannonBlockEntity> getBlockEntityType() {
        return CBCBlockEntities.CANNON.get();
    }
}
