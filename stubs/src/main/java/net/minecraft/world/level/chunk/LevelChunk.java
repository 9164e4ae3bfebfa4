// Stand-in for Minecraft's LevelChunk (not the real class): holds a column's block states and block entities for its level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LevelChunk extends ChunkAccess {
    final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() { return level; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int idx = getSectionIndex(pos.getY());
        if (idx < 0 || idx >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[idx].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        int idx = getSectionIndex(pos.getY());
        if (idx < 0 || idx >= sections.length) return Fluids.EMPTY.defaultFluidState();
        return sections[idx].getFluidState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    public FluidState getFluidState(int x, int y, int z) { return getFluidState(new BlockPos(x, y, z)); }

    /** Swaps the state, runs onRemove/onPlace and creates or drops the block entity; returns the old state or null if nothing changed. */
    @Override
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int idx = getSectionIndex(pos.getY());
        if (idx < 0 || idx >= sections.length) return null;
        LevelChunkSection section = sections[idx];
        if (section.hasOnlyAir() && state.isAir()) return null;
        int x = pos.getX() & 15, y = pos.getY() & 15, z = pos.getZ() & 15;
        // Unlike Minecraft's LevelChunk.setBlockState, no heightmaps, lighting or block entity
        // tickers are updated.
        BlockState old = section.setBlockState(x, y, z, state);
        if (old == state) return null;
        pos = pos.immutable();
        Block block = state.getBlock();
        boolean hadBlockEntity = old.hasBlockEntity();
        if (!level.isClientSide) {
            old.onRemove(level, pos, state, isMoving);
        } else if (!old.is(block) && hadBlockEntity) {
            removeBlockEntity(pos);
        }
        if (!section.getBlockState(x, y, z).is(block)) return null;
        if (!level.isClientSide) state.onPlace(level, pos, old, isMoving);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null && !be.getType().isValid(state)) {
                removeBlockEntity(pos);
                be = null;
            }
            if (be == null) {
                be = ((EntityBlock) block).newBlockEntity(pos, state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        setUnsaved(true);
        return old;
    }

    public enum EntityCreationType {
        IMMEDIATE,
        QUEUED,
        CHECK
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return getBlockEntity(pos, EntityCreationType.CHECK); }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType creationType) {
        BlockEntity be = blockEntities.get(pos);
        if (be != null && be.isRemoved()) {
            blockEntities.remove(pos);
            be = null;
        }
        // A removed entry reaches creation here; Minecraft's LevelChunk drops it and returns null
        // without creating a new one, and also loads pending saved block entities.
        if (be == null && creationType == EntityCreationType.IMMEDIATE) {
            BlockState state = getBlockState(pos);
            if (state.hasBlockEntity()) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            }
        }
        return be;
    }

    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        // Minecraft also registers the game event listener and ticker when the chunk is in a
        // level; this stub only stores the entity and calls onLoad.
        setBlockEntity(blockEntity);
        blockEntity.onLoad();
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    @Override
    public Set<BlockPos> getBlockEntitiesPos() { return Set.copyOf(blockEntities.keySet()); }

    public void clearAllBlockEntities() {
        blockEntities.values().forEach(BlockEntity::setRemoved);
        blockEntities.clear();
    }

    public boolean isEmpty() {
        // True here when every section is all air; Minecraft's LevelChunk always returns false and
        // leaves true to EmptyLevelChunk.
        for (LevelChunkSection s : sections) if (!s.hasOnlyAir()) return false;
        return true;
    }
}
