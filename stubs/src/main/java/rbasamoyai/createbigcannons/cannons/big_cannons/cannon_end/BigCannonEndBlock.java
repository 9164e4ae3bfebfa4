// Stand-in for CBC's BigCannonEndBlock (not the real class): a cannon end (muzzle/cap) with an opening type.
package rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBaseBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;
import rbasamoyai.createbigcannons.index.CBCBlockEntities;

public class BigCannonEndBlock extends BigCannonBaseBlock {
    public BigCannonEndBlock(Properties properties, BigCannonMaterial material) {
        super(properties, material);
    }

    public BigCannonEnd getDefaultOpeningType() {
        return BigCannonEnd.CLOSED;
    }

    @Override
    public BigCannonEnd getOpeningType(Level level, BlockState state, BlockPos pos) {
        return getDefaultOpeningType();
    }

    @Override
    public BlockEntityType<? extends BigCannonEndBlockEntity> getBlockEntityType() {
        return CBCBlockEntities.CANNON_END.get();
    }
}
