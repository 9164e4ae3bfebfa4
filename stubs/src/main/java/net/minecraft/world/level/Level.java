// Stand-in for Minecraft's Level (not the real class): stores block states, block entities (in chunks) and entities; setBlock is the one place that changes a state.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.extensions.ILevelExtension;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.Predicate;

/**
 * Keeps the whole world in memory. getChunk makes empty chunks on demand, with no terrain
 * generation. Reads such as getBlockState, getBlockEntity and getHeight never create or reload a
 * chunk, and they treat a missing or unloaded chunk as empty. Neighbour and shape updates go
 * through one queue in addAndRun.
 */
public class Level implements LevelAccessor, AutoCloseable, ILevelExtension {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public static final int MAX_LEVEL_SIZE = 30000000;
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    private static final Direction[] SHAPE_UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final int minBuildHeight;
    private final int height;
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    /** Unloaded chunks, kept as saved; getChunk loads them again. */
    private final Long2ObjectOpenHashMap<LevelChunk> saved = new Long2ObjectOpenHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>(
            Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order));
    private long tickOrder;
    private GameRules gameRules = new GameRules();
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    private boolean raining;
    private boolean thundering;

    private final ArrayDeque<NeighborUpdate> updateStack = new ArrayDeque<>();
    private final List<NeighborUpdate> addedThisLayer = new ArrayList<>();
    private int updateCount;

    public Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this(dimension, registryAccess, isClientSide, -64, 384);
    }

    public Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide, int minBuildHeight, int height) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public RegistryAccess registryAccess() { return registryAccess; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Override
    public RandomSource getRandom() { return random; }

    /**
     * Always null here, so getGameRules uses the level's own instance set by setGameRules, where
     * vanilla uses the level data, and getRecipeManager gives null.
     */
    @Override
    @Nullable
    public MinecraftServer getServer() { return null; }

    public GameRules getGameRules() {
        MinecraftServer server = getServer();
        return server != null ? server.getGameRules() : gameRules;
    }

    public void setGameRules(GameRules rules) { this.gameRules = rules; }

    @Nullable
    public RecipeManager getRecipeManager() {
        MinecraftServer server = getServer();
        return server != null ? server.getRecipeManager() : null;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    /**
     * Fixed at NORMAL, unlike vanilla, which reads the difficulty from the level data.
     */
    public Difficulty getDifficulty() { return Difficulty.NORMAL; }

    @Override
    public int getHeight() { return height; }

    @Override
    public int getMinBuildHeight() { return minBuildHeight; }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -MAX_LEVEL_SIZE && pos.getZ() >= -MAX_LEVEL_SIZE
                && pos.getX() < MAX_LEVEL_SIZE && pos.getZ() < MAX_LEVEL_SIZE;
    }

    // ---- time and weather ----

    public long getGameTime() { return gameTime; }

    public void setGameTime(long time) { this.gameTime = time; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { this.dayTime = time; }

    @Override
    public long dayTime() { return dayTime; }

    /**
     * Day is the first 12000 ticks of each 24000-tick cycle, so 30000 % 24000 = 6000 counts as
     * day. Vanilla instead uses sky darkness and the dimension's fixed-time flag.
     */
    public boolean isDay() { return dayTime % 24000L < 12000L; }

    public boolean isNight() { return !isDay(); }

    public boolean isRaining() { return raining; }

    public boolean isThundering() { return thundering; }

    public void setRaining(boolean raining) { this.raining = raining; }

    public void setThundering(boolean thundering) { this.thundering = thundering; }

    /**
     * Jumps between 0 and 1 with no fade, whereas vanilla interpolates the rain level by
     * partialTick.
     */
    public float getRainLevel(float partialTick) { return raining ? 1.0F : 0.0F; }

    /**
     * Ignores sky visibility and the biome's precipitation, both of which vanilla checks.
     */
    public boolean isRainingAt(BlockPos pos) {
        return raining && getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    // ---- chunks ----

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        // A chunk not seen before is made empty and posted as new. A chunk taken back from saved
        // is posted as not new.
        if (chunk == null) {
            chunk = saved.remove(key);
            boolean fresh = chunk == null;
            if (fresh) chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, fresh));
        }
        return chunk;
    }

    /** Unloads the chunk (as when no ticket holds it any more): posts ChunkEvent.Unload and keeps it as saved. */
    public void unloadChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) return;
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, this));
        saved.put(key, chunks.remove(key));
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Nullable
    public LevelChunk getChunkIfPresent(int chunkX, int chunkZ) { return chunks.get(ChunkPos.asLong(chunkX, chunkZ)); }

    /** Every chunk that has been touched so far. */
    public Collection<LevelChunk> getLoadedChunks() { return chunks.values(); }

    /**
     * Every chunk counts as present, so isLoaded is true everywhere, even where getBlockState
     * still reads air because no chunk exists yet.
     */
    @Override
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        // A read never loads a chunk, unlike vanilla's getBlockState, which loads it.
        LevelChunk chunk = getChunkIfPresent(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Fluids.EMPTY.defaultFluidState();
        return getBlockState(pos).getFluidState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, Block.UPDATE_LIMIT); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if (now == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
            // Vanilla also calls updateNeighbourForOutputSignal here when the new state has an
            // analog output. This stub does not.
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) blockUpdated(pos, old.getBlock());
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                int shapeFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
                // Vanilla also calls updateIndirectNeighbourShapes on the old and new states. This
                // stub skips that.
                updateNeighbourShapes(pos, state, shapeFlags, recursionLeft - 1);
            }
            onBlockStateChange(pos, old, now);
        }
        return true;
    }

    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        if (!(state.getBlock() instanceof BaseFireBlock)) levelEvent(2001, pos, Block.getId(state));
        if (dropBlock) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, entity, ItemStack.EMPTY);
        }
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    // ---- block entities ----

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        LevelChunk chunk = getChunkIfPresent(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).addAndRegisterBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos);
    }

    /** Every block entity of the touched chunks (a copy). */
    public List<BlockEntity> getAllBlockEntities() {
        List<BlockEntity> list = new ArrayList<>();
        for (LevelChunk chunk : chunks.values()) list.addAll(chunk.getBlockEntities().values());
        return list;
    }

    public boolean shouldTickBlocksAt(BlockPos pos) { return true; }

    /** Runs the ticker of each block entity whose block has one for this side (the server's level tick and the host's client tick). */
    public void tickBlockEntities() {
        for (BlockEntity be : getAllBlockEntities()) {
            // The ticker is looked up from the block on every pass instead of being kept
            // registered. Chunks moved to saved are not ticked.
            if (be.isRemoved() || be.getLevel() != this) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock && be.getType().isValid(state)) {
                tickBlockEntity(entityBlock, state, be);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, BlockEntity be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, (T) be);
    }

    // ---- updates ----

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos), EnumSet.allOf(Direction.class), false)).isCanceled()) return;
        BlockPos from = pos.immutable();
        int[] next = {0};
        addAndRun(() -> {
            if (next[0] >= UPDATE_ORDER.length) return false;
            neighborChangedNow(from.relative(UPDATE_ORDER[next[0]++]), block, from);
            return next[0] < UPDATE_ORDER.length;
        });
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skip) {
        BlockPos from = pos.immutable();
        // Posts no NeighborNotifyEvent, unlike updateNeighborsAt.
        for (Direction d : UPDATE_ORDER) {
            if (d != skip) neighborChanged(from.relative(d), block, from);
        }
    }

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        BlockPos target = pos.immutable();
        BlockPos source = fromPos.immutable();
        addAndRun(() -> {
            neighborChangedNow(target, block, source);
            return false;
        });
    }

    public void neighborChanged(BlockState state, BlockPos pos, Block block, BlockPos fromPos, boolean movedByPiston) {
        if (!isClientSide) state.handleNeighborChanged(this, pos, block, fromPos, movedByPiston);
    }

    private void neighborChangedNow(BlockPos pos, Block block, BlockPos fromPos) {
        if (isClientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, block, fromPos, false);
    }

    /** Whether any neighbour sends a redstone signal into pos (direct signals only; no conduction through solid blocks). */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (getBlockState(n).getSignal(this, n, d) > 0) return true;
        }
        return false;
    }

    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // Reaches only adjacent horizontal blocks. Vanilla also steps through a solid neighbour to
        // the block beyond it.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d);
            if (getBlockState(n).hasAnalogOutputSignal()) neighborChanged(n, block, pos);
        }
    }

    /** Tells each neighbour of pos that the state there changed (their updateShape), as vanilla does. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction d : SHAPE_UPDATE_ORDER) {
            BlockPos neighbor = pos.relative(d);
            Direction towardsSource = d.getOpposite();
            addAndRun(() -> {
                BlockState current = getBlockState(neighbor);
                BlockState updated = current.updateShape(towardsSource, state, this, neighbor, pos);
                Block.updateOrDestroy(current, updated, this, neighbor, flags, recursionLeft);
                return false;
            });
        }
    }

    private interface NeighborUpdate {
        boolean runNext();
    }

    private void addAndRun(NeighborUpdate update) {
        // There is no cap on chained updates. Vanilla stops queueing and logs an error at its
        // chain limit. Here updateCount only tells nested calls apart from the outermost one.
        boolean nested = updateCount > 0;
        updateCount++;
        if (nested) addedThisLayer.add(update);
        else updateStack.push(update);
        if (nested) return;
        try {
            while (!updateStack.isEmpty() || !addedThisLayer.isEmpty()) {
                for (int i = addedThisLayer.size() - 1; i >= 0; i--) updateStack.push(addedThisLayer.get(i));
                addedThisLayer.clear();
                NeighborUpdate current = updateStack.peek();
                while (addedThisLayer.isEmpty()) {
                    if (!current.runNext()) {
                        updateStack.pop();
                        break;
                    }
                }
            }
        } finally {
            updateStack.clear();
            addedThisLayer.clear();
            updateCount = 0;
        }
    }

    // ---- scheduled ticks ----

    protected record ScheduledTick(BlockPos pos, @Nullable Block block, @Nullable Fluid fluid, long due, long order) {
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Each call adds a tick, even if one for the same block at the same position is already
        // pending, and priority plays no part. Vanilla keeps one tick per position and type and
        // orders by priority after the due time.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, null, gameTime + delay, tickOrder++));
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), null, fluid, gameTime + delay, tickOrder++));
    }

    @Override
    public boolean hasScheduledTick(BlockPos pos, Block block) {
        for (ScheduledTick t : scheduledTicks) if (t.block() == block && t.pos().equals(pos)) return true;
        return false;
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        // An entity already in the list returns true with no second event. Vanilla's server level
        // refuses a UUID that is already in use and returns false.
        if (entities.contains(entity)) return true;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities); }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(area)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    // ---- heights ----

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getChunkIfPresent(x >> 4, z >> 4);
        if (chunk == null) return getMinBuildHeight();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, 0, z);
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            cursor.setY(y);
            if (type.isOpaque().test(chunk.getBlockState(cursor))) return y + 1;
        }
        return getMinBuildHeight();
    }

    // ---- explosions ----

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
                             Vec3 pos, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, damageSource, calculator, pos.x, pos.y, pos.z, radius, fire, interaction);
    }

    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK -> decay(GameRules.RULE_BLOCK_EXPLOSION_DROP_DECAY);
            case MOB -> getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING) ? decay(GameRules.RULE_MOB_EXPLOSION_DROP_DECAY) : Explosion.BlockInteraction.KEEP;
            case TNT -> decay(GameRules.RULE_TNT_EXPLOSION_DROP_DECAY);
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
        };
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blocks);
        if (!isClientSide) {
            explosion.explode();
            explosion.finalizeExplosion(true);
        }
        return explosion;
    }

    private Explosion.BlockInteraction decay(GameRules.Key<GameRules.BooleanValue> rule) {
        return getGameRules().getBoolean(rule) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.DESTROY;
    }

    // ---- sounds, particles and events (nothing is played here) ----

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(player, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        getBlockState(pos).triggerEvent(this, pos, id, param);
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public void invalidateCapabilities(BlockPos pos) {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
