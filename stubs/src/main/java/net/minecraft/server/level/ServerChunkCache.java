// Stand-in for Minecraft's ServerChunkCache (not the real class): hands out the level's chunks (getChunkNow only loaded ones).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public ServerLevel getLevel() { return level; }

    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return level.getChunkIfPresent(chunkX, chunkZ); }

    @Nullable
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) { return load ? level.getChunk(chunkX, chunkZ) : level.getChunkIfPresent(chunkX, chunkZ); }

    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public void blockChanged(BlockPos pos) {
    }

    public int getLoadedChunksCount() { return level.getLoadedChunks().size(); }
}
