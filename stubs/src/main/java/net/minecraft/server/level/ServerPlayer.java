// Stand-in for Minecraft's ServerPlayer (not the real class): a player of a server level.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    /**
     * The level of this player's client when that client runs in this process (the host sets it when the local
     * player joins), else null: what the connection would carry (block changes, particles, sounds) is applied to it.
     */
    @Nullable
    public Level clientLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, BlockPos.ZERO, name);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, BlockPos pos, String name) {
        super(level, pos, 0.0F, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public PlayerAdvancements getAdvancements() { return advancements; }

    @Override
    public MinecraftServer getServer() { return server; }

    public boolean setGameMode(GameType gameType) { return gameMode.changeGameModeForPlayer(gameType); }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
}
