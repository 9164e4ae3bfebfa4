// Stand-in for Minecraft's LevelReader (not the real class): only what the arcon mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockAndTintGetter {
    RegistryAccess registryAccess();

    ChunkAccess getChunk(int chunkX, int chunkZ);

    boolean hasChunk(int chunkX, int chunkZ);

    boolean isClientSide();

    int getHeight(Heightmap.Types type, int x, int z);

    default ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    default boolean hasChunkAt(BlockPos pos) { return hasChunkAt(pos.getX(), pos.getZ()); }

    default boolean hasChunkAt(int x, int z) { return hasChunk(x >> 4, z >> 4); }

    @Deprecated
    default boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }

    /**
     * Checks chunk columns only; Minecraft also returns false when the span lies outside the build
     * height.
     */
    default boolean hasChunksAt(BlockPos from, BlockPos to) {
        for (int cx = from.getX() >> 4; cx <= to.getX() >> 4; cx++)
            for (int cz = from.getZ() >> 4; cz <= to.getZ() >> 4; cz++)
                if (!hasChunk(cx, cz)) return false;
        return true;
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    default boolean containsAnyLiquid(AABB area) {
        return getBlockStates(area).anyMatch(s -> !s.getFluidState().isEmpty());
    }

    /**
     * Always 63 here; a Minecraft server level takes it from its chunk generator.
     */
    default int getSeaLevel() { return 63; }

    default net.minecraft.world.flag.FeatureFlagSet enabledFeatures() { return net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS; }

    default boolean isWaterAt(BlockPos pos) { return getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER); }
}
