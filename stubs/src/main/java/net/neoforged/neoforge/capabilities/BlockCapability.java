// Stand-in for NeoForge's BlockCapability (not the real class): a named block capability that keeps
// its registered providers and looks them up for a position.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> REGISTRY = new ConcurrentHashMap<>();

    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> blockProviders = new IdentityHashMap<>();
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> blockEntityProviders = new IdentityHashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /** Creates the capability, or returns the existing one of that name. */
    @SuppressWarnings("unchecked")
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) REGISTRY.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass, contextClass));
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public static <T> BlockCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public static List<BlockCapability<?, ?>> getAll() {
        return new ArrayList<>(REGISTRY.values());
    }

    public ResourceLocation name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    public Class<C> contextClass() {
        return contextClass;
    }

    synchronized void addBlockProvider(IBlockCapabilityProvider<T, C> provider, Block block) {
        blockProviders.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    @SuppressWarnings("unchecked")
    synchronized <BE extends BlockEntity> void addBlockEntityProvider(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        blockEntityProviders.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    public synchronized boolean hasBlockProvider(Block block) {
        return blockProviders.containsKey(block);
    }

    public synchronized boolean hasBlockEntityProvider(BlockEntityType<?> type) {
        return blockEntityProviders.containsKey(type);
    }

    /** Removes every provider (e.g. between tests). */
    public synchronized void clearProviders() {
        blockProviders.clear();
        blockEntityProviders.clear();
    }

    /**
     * Asks the block's providers, then the block entity's providers, and returns the first non-null
     * answer. A null state or block entity is read from the level.
     */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        // In this stub a null state is read from the level even when a block entity is passed;
        // NeoForge takes it from that block entity instead.
        if (state == null) {
            state = level.getBlockState(pos);
        }
        List<IBlockCapabilityProvider<T, C>> forBlock;
        synchronized (this) {
            List<IBlockCapabilityProvider<T, C>> found = blockProviders.get(state.getBlock());
            forBlock = found == null ? List.of() : List.copyOf(found);
        }
        // This stub fetches the block entity whenever any provider is registered; NeoForge fetches
        // it only when the state reports a block entity.
        if (blockEntity == null && (!forBlock.isEmpty() || !blockEntityProviders.isEmpty())) {
            blockEntity = level.getBlockEntity(pos);
        }
        for (IBlockCapabilityProvider<T, C> provider : forBlock) {
            T result = provider.getCapability(level, pos, state, blockEntity, context);
            if (result != null) {
                return result;
            }
        }
        // In this stub, block-entity providers are kept by type and asked only after all block
        // providers. NeoForge files them under the blocks of that type, so they are asked in
        // registration order together with the others.
        if (blockEntity != null) {
            List<ICapabilityProvider<BlockEntity, C, T>> forType;
            synchronized (this) {
                List<ICapabilityProvider<BlockEntity, C, T>> found = blockEntityProviders.get(blockEntity.getType());
                forType = found == null ? List.of() : List.copyOf(found);
            }
            for (ICapabilityProvider<BlockEntity, C, T> provider : forType) {
                T result = provider.getCapability(blockEntity, context);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
