// Stand-in for CBC's default armor properties (not the real class): fixed hardness/toughness, or taken from the block's own strength.
package rbasamoyai.createbigcannons.block_armor_properties;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public record SimpleBlockArmorProperties(double hardness, double toughness) implements BlockArmorPropertiesProvider {
    /** The fallback for a block without an entry: hardness 1, the block's explosion resistance as toughness. */
    public static final BlockArmorPropertiesProvider FROM_BLOCK = new BlockArmorPropertiesProvider() {
        @Override
        public double hardness(Level level, BlockState state, BlockPos pos, boolean recurse) {
            return 1.0;
        }

        @Override
        public double toughness(Level level, BlockState state, BlockPos pos, boolean recurse) {
            return state.getBlock().getExplosionResistance();
        }
    };

    @Override
    public double hardness(Level level, BlockState state, BlockPos pos, boolean recurse) {
        return hardness;
    }

    @Override
    public double toughness(Level level, BlockState state, BlockPos pos, boolean recurse) {
        return toughness;
    }
}
