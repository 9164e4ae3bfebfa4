// Stand-in for Minecraft's ChunkMap (not the real class): every player of the level watches every chunk.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

import java.util.List;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) { return level.players(); }
}
