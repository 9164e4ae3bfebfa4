// Stand-in for Minecraft's BulkSectionAccess (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BulkSectionAccess implements AutoCloseable {
    private final LevelAccessor level;

    public BulkSectionAccess(LevelAccessor level) { this.level = level; }

    @Nullable
    public LevelChunkSection getSection(BlockPos pos) {
        int idx = level.getSectionIndex(pos.getY());
        if (idx < 0 || idx >= level.getSectionsCount()) return null;
        ChunkAccess chunk = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk.getSection(idx);
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunkSection section = getSection(pos);
        return section == null ? Blocks.AIR.defaultBlockState() : section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /**
     * Empty here; Minecraft's version releases in close each section that getSection acquired.
     */
    @Override
    public void close() {
    }
}
