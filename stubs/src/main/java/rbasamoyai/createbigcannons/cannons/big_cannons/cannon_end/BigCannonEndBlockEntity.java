// Stand-in for CBC's BigCannonEndBlockEntity (not the real class).
package rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockEntity;

public class BigCannonEndBlockEntity extends BigCannonBlockEntity {
    public BigCannonEndBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
