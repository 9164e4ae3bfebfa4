// Stand-in for Sable's PlotChunkHolder (not the real class): a loaded chunk of a plot.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class PlotChunkHolder {
    private final LevelChunk chunk;
    private final ChunkPos pos;

    public PlotChunkHolder(LevelChunk chunk, ChunkPos pos) {
        this.chunk = chunk;
        this.pos = pos;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    public ChunkPos getPos() {
        return pos;
    }
}
