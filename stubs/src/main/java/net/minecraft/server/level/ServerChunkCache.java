// Stand-in for Minecraft's ServerChunkCache (not the real class): hands out the level's chunks (getChunkNow only loaded ones)
// and sends the changed blocks to the players' clients.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap chunkMap;
    private final Set<BlockPos> changed = new LinkedHashSet<>();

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

    /** Marks the block to be sent to the clients when the tick ends. */
    public void blockChanged(BlockPos pos) {
        changed.add(pos.immutable());
    }

    /**
     * Sends the marked blocks to the client of each player of the level that has one: the state, then the
     * block entity's update packet to the client's block entity there.
     */
    void broadcastChanges() {
        List<BlockPos> list = List.copyOf(changed);
        changed.clear();
        for (BlockPos pos : list) {
            BlockState state = level.getBlockState(pos);
            BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
            Packet<ClientGamePacketListener> packet = be != null ? be.getUpdatePacket() : null;
            for (ServerPlayer player : chunkMap.getPlayers(new ChunkPos(pos), false)) {
                Level client = player.clientLevel;
                if (client == null) continue;
                client.setBlock(pos, state, Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
                if (packet instanceof ClientboundBlockEntityDataPacket data && client.getBlockEntity(pos) instanceof BlockEntity copy
                        && copy.getType() == data.getType()) {
                    copy.onDataPacket(null, data, client.registryAccess());
                }
            }
        }
    }

    public int getLoadedChunksCount() { return level.getLoadedChunks().size(); }
}
