// Stand-in for Minecraft's ServerLevel (not the real class): a Level of a server with a tick() that runs scheduled and random block ticks, entities and block entity tickers;
// changed blocks, particles and sounds reach the players' clients.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private long seed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, -64, 384);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minBuildHeight, int height) {
        super(dimension, server.registryAccess(), false, minBuildHeight, height);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public long getSeed() { return seed; }

    public void setSeed(long seed) { this.seed = seed; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    // ---- ticking ----

    public void tick() { tick(() -> true); }

    /** One level tick: time, due scheduled ticks, random ticks, entities, block entity tickers, then the changed blocks go to the clients. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        runScheduledTicks();
        runRandomTicks();
        tickEntities();
        tickBlockEntities();
        chunkSource.broadcastChanges();
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().due() <= gameTime) due.add(scheduledTicks.poll());
        for (ScheduledTick t : due) {
            if (t.block() != null) {
                BlockState state = getBlockState(t.pos());
                if (state.is(t.block())) state.tick(this, t.pos(), random);
            }
        }
    }

    private void runRandomTicks() {
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed <= 0) return;
        for (LevelChunk chunk : new ArrayList<>(getLoadedChunks())) {
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].hasOnlyAir()) continue;
                int baseY = getSectionYFromSectionIndex(i) << 4;
                for (int n = 0; n < speed; n++) {
                    int x = random.nextInt(16), y = random.nextInt(16), z = random.nextInt(16);
                    BlockState state = sections[i].getBlockState(x, y, z);
                    if (state.isRandomlyTicking()) {
                        state.randomTick(this, new BlockPos(chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z), random);
                    }
                }
            }
        }
    }

    private void tickEntities() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- entities and players ----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (predicate.test(p)) out.add(p);
        return out;
    }

    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (uuid.equals(e.getUUID())) return e;
        return null;
    }

    public boolean addWithUUID(Entity entity) { return addFreshEntity(entity); }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        entities.remove(player);
    }

    // ---- client-facing output (kept, and handed to the players' clients) ----

    /** A particle burst handed to sendParticles (kept so it can be read back). */
    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

    /** Bursts handed to sendParticles, in order. */
    public final List<SentParticles> sentParticles = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A sound played to the players around a point (kept so it can be read back). */
    public record PlayedSound(@Nullable net.minecraft.world.entity.player.Player except, double x, double y, double z,
                              net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {}

    /** Sounds played through playSound, in order. */
    public final List<PlayedSound> playedSounds = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Plays the sound on the clients of the players in its range, but the one it excepts (who plays it himself). */
    @Override
    public void playSound(@Nullable net.minecraft.world.entity.player.Player except, double x, double y, double z,
                          net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
        double range = sound.getRange(volume);
        for (ServerPlayer player : players()) {
            if (player != except && player.clientLevel != null && player.distanceToSqr(x, y, z) < range * range) {
                player.clientLevel.playLocalSound(x, y, z, sound, source, volume, pitch, false);
            }
        }
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        sentParticles.add(new SentParticles(particle, x, y, z, count, dx, dy, dz, speed));
        int reached = 0;
        for (ServerPlayer player : players()) {
            if (sendParticles(player, particle, false, x, y, z, count, dx, dy, dz, speed)) reached++;
        }
        return reached;
    }

    /**
     * Hands the burst to the player's client when he is within 32 blocks (512 when forced): with no count one
     * particle moving at speed times (dx, dy, dz), else count particles spread by (dx, dy, dz) around the point
     * with random speeds up to speed.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y, double z,
                                                             int count, double dx, double dy, double dz, double speed) {
        double range = force ? 512 : 32;
        Level client = player.clientLevel;
        if (player.level() != this || client == null || player.distanceToSqr(x, y, z) >= range * range) return false;
        if (count == 0) {
            client.addParticle(particle, force, x, y, z, speed * dx, speed * dy, speed * dz);
        }
        for (int i = 0; i < count; i++) {
            client.addParticle(particle, force, x + client.random.nextGaussian() * dx, y + client.random.nextGaussian() * dy,
                    z + client.random.nextGaussian() * dz, client.random.nextGaussian() * speed, client.random.nextGaussian() * speed,
                    client.random.nextGaussian() * speed);
        }
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        chunkSource.blockChanged(pos);
    }

    @Override
    public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
