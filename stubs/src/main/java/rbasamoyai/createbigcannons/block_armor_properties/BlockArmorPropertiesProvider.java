// Stand-in for CBC's BlockArmorPropertiesProvider (not the real class): hardness/toughness of a block against cannon projectiles.
package rbasamoyai.createbigcannons.block_armor_properties;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockArmorPropertiesProvider {
    double hardness(Level level, BlockState state, BlockPos pos, boolean recurse);

    double toughness(Level level, BlockState state, BlockPos pos, boolean recurse);

    /** Block states held inside this block (e.g. a copycat's material); by default none. */
    default List<BlockState> containedBlockStates(Level level, BlockState state, BlockPos pos, boolean recurse) {
        return List.of();
    }
}
