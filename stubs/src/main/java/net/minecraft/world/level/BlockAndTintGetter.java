// Stand-in for Minecraft's BlockAndTintGetter (not the real class): only what the arcon mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public interface BlockAndTintGetter extends BlockGetter {
    default float getShade(Direction direction, boolean shade) { return 1.0F; }

    default int getBrightness(net.minecraft.world.level.LightLayer layer, BlockPos pos) { return 15; }

    default int getRawBrightness(BlockPos pos, int amount) { return Math.max(0, 15 - amount); }

    default boolean canSeeSky(BlockPos pos) { return true; }
}
