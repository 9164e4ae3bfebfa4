// Stand-in for CBC's FixedCannonMountBlock (not the real class): a fixed cannon mount that reacts to redstone (plain).
package rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class FixedCannonMountBlock extends Block {
    public FixedCannonMountBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighbor, neighborPos, movedByPiston);
    }
}
