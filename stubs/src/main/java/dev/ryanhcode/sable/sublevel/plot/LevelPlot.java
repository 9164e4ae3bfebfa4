// Stand-in for Sable's LevelPlot (not the real class): a square of chunks far out in the level that holds one sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelPlot {
    /** Plots start at this chunk x/z (20 million blocks out) and are laid out along x. */
    public static final int ORIGIN_CHUNK = 1_250_000;
    public static final int SIZE_CHUNKS = 64;

    private final Level level;
    private final int index;
    private final int minChunkX;
    private final int minChunkZ;
    private final BlockPos centerBlock;
    private final BoundingBox3i boundingBox = new BoundingBox3i(0, 0, 0, -1, -1, -1);
    private SubLevel subLevel;

    public LevelPlot(Level level, int index, int centerY) {
        this.level = level;
        this.index = index;
        this.minChunkX = ORIGIN_CHUNK + index * SIZE_CHUNKS;
        this.minChunkZ = ORIGIN_CHUNK;
        this.centerBlock = new BlockPos((minChunkX + SIZE_CHUNKS / 2) << 4, centerY, (minChunkZ + SIZE_CHUNKS / 2) << 4);
    }

    public int getIndex() {
        return index;
    }

    public boolean containsChunk(int chunkX, int chunkZ) {
        return chunkX >= minChunkX && chunkX < minChunkX + SIZE_CHUNKS && chunkZ >= minChunkZ && chunkZ < minChunkZ + SIZE_CHUNKS;
    }

    public boolean containsBlock(int x, int z) {
        return containsChunk(x >> 4, z >> 4);
    }

    public SubLevel getSubLevel() {
        return subLevel;
    }

    public void setSubLevel(SubLevel subLevel) {
        this.subLevel = subLevel;
    }

    /** The block the plot's contents are centred on. */
    public BlockPos getCenterBlock() {
        return centerBlock;
    }

    /** Inclusive box of the blocks placed in the plot (volume 0 while empty). */
    public BoundingBox3i getBoundingBox() {
        return boundingBox;
    }

    /** Records a block placed in the plot. */
    public void expandBounds(BlockPos pos) {
        boundingBox.expandTo(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Loaded chunks overlapping the plot's block box. */
    public List<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> result = new ArrayList<>();
        if (boundingBox.volume() <= 0) return result;
        for (int cx = boundingBox.minX() >> 4; cx <= boundingBox.maxX() >> 4; cx++) {
            for (int cz = boundingBox.minZ() >> 4; cz <= boundingBox.maxZ() >> 4; cz++) {
                LevelChunk chunk = level.getChunk(cx, cz);
                if (chunk != null) result.add(new PlotChunkHolder(chunk, new ChunkPos(cx, cz)));
            }
        }
        return result;
    }
}
