// Stand-in for CBC's BigCannonBlock (not the real class): a block that is part of a big cannon.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end.BigCannonEnd;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;

public interface BigCannonBlock {
    BigCannonMaterial getCannonMaterial();

    /** The material of the block placed in a level (the block's own material unless overridden). */
    default BigCannonMaterial getCannonMaterialInLevel(Level level, BlockState state, BlockPos pos) {
        return getCannonMaterial();
    }

    default Direction getFacing(BlockState state) {
        return state.hasProperty(BlockStateProperties.FACING) ? state.getValue(BlockStateProperties.FACING) : Direction.NORTH;
    }

    default BigCannonEnd getOpeningType(Level level, BlockState state, BlockPos pos) {
        return BigCannonEnd.OPEN;
    }

    /** Whether the cannon continues through the given face of this block. */
    default boolean isFacingConnected(BlockState state, Direction face) {
        return getFacing(state).getAxis() == face.getAxis();
    }
}
