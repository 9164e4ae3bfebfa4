// Stand-in for Minecraft's WorldGenLevel (not the real class): only what the arcon mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();

    default boolean ensureCanWrite(BlockPos pos) { return true; }
}
