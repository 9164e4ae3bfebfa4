// Stand-in for Create's Contraption (not the real class): the blocks of a moving structure, kept
// in local coordinates; can capture blocks from a level, save/load them and place them back.
package com.simibubi.create.content.contraptions;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;

import org.apache.commons.lang3.tuple.Pair;

public abstract class Contraption {
    public AbstractContraptionEntity entity;
    public AABB bounds;
    public BlockPos anchor = BlockPos.ZERO;
    public boolean disassembled;
    protected Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();
    /** Live block entities of the contraption by local position (what CBC's cannon code reads). */
    public Map<BlockPos, BlockEntity> presentBlockEntities = new HashMap<>();
    private int clientResets;

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }

    public Level getContraptionWorld() {
        // This stub hands back the entity's own level, or null when there is no entity, whereas
        // Create builds and keeps a separate contraption world that wraps that level.
        return entity == null ? null : entity.level();
    }

    protected BlockPos toLocalPos(BlockPos globalPos) {
        return globalPos.subtract(anchor);
    }

    /** Captures the given world positions relative to the anchor. */
    public void captureBlocks(Level world, BlockPos anchor, Collection<BlockPos> positions) {
        this.anchor = anchor;
        for (BlockPos pos : positions)
            addBlock(world, pos, capture(world, pos));
    }

    protected Pair<StructureBlockInfo, BlockEntity> capture(Level world, BlockPos pos) {
        BlockState state = world.getBlockState(pos);
        BlockEntity be = world.getBlockEntity(pos);
        CompoundTag nbt = be == null ? null : be.saveWithFullMetadata(world.registryAccess());
        return Pair.of(new StructureBlockInfo(pos, state, nbt), be);
    }

    protected void addBlock(Level level, BlockPos pos, Pair<StructureBlockInfo, BlockEntity> pair) {
        StructureBlockInfo captured = pair.getKey();
        BlockPos localPos = pos.subtract(anchor);
        blocks.put(localPos, new StructureBlockInfo(localPos, captured.state(), captured.nbt()));
        AABB box = new AABB(localPos);
        bounds = bounds == null ? box : bounds.minmax(box);
    }

    /**
     * Both arguments are ignored in this stub, which writes only the anchor and every block with
     * its full saved data; Create's version also writes the contraption type, which its loading
     * code reads back to pick the contraption class.
     */
    public CompoundTag writeNBT(HolderLookup.Provider registries, boolean spawnPacket) {
        CompoundTag nbt = new CompoundTag();
        ListTag list = new ListTag();
        for (StructureBlockInfo info : blocks.values()) {
            CompoundTag c = new CompoundTag();
            c.put("Pos", NbtUtils.writeBlockPos(info.pos()));
            c.put("State", NbtUtils.writeBlockState(info.state()));
            if (info.nbt() != null) c.put("Data", info.nbt());
            list.add(c);
        }
        nbt.put("Blocks", list);
        nbt.put("Anchor", NbtUtils.writeBlockPos(anchor));
        return nbt;
    }

    public void readNBT(Level world, CompoundTag nbt, boolean spawnData) {
        blocks.clear();
        bounds = null;
        anchor = NbtUtils.readBlockPos(nbt, "Anchor").orElse(BlockPos.ZERO);
        ListTag list = nbt.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            BlockPos pos = NbtUtils.readBlockPos(c, "Pos").orElse(BlockPos.ZERO);
            BlockState state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), c.getCompound("State"));
            CompoundTag data = c.contains("Data") ? c.getCompound("Data") : null;
            blocks.put(pos, new StructureBlockInfo(pos, state, data));
            AABB box = new AABB(pos);
            bounds = bounds == null ? box : bounds.minmax(box);
        }
    }

    /** Places the blocks back into the world through the transform; occupied spots drop the block instead. */
    public void addBlocksToWorld(Level world, StructureTransform transform) {
        if (disassembled) return;
        disassembled = true;
        for (StructureBlockInfo info : blocks.values()) {
            BlockPos targetPos = transform.apply(info.pos());
            BlockState state = transform.apply(info.state());
            BlockState existing = world.getBlockState(targetPos);
            if (!existing.canBeReplaced() && !existing.isAir()) {
                Block.dropResources(state, world, targetPos, (BlockEntity) null);
                continue;
            }
            world.setBlock(targetPos, state, 3 | 64);
            BlockEntity be = world.getBlockEntity(targetPos);
            if (be != null && info.nbt() != null) {
                CompoundTag tag = info.nbt().copy();
                tag.putInt("x", targetPos.getX());
                tag.putInt("y", targetPos.getY());
                tag.putInt("z", targetPos.getZ());
                be.loadWithComponents(tag, world.registryAccess());
            }
        }
    }

    public void resetClientContraption() {
        clientResets++;
    }

    public int clientResetCount() {
        return clientResets;
    }
}
