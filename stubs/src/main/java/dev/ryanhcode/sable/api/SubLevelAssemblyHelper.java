// Stand-in for Sable's SubLevelAssemblyHelper (not the real class): really moves world blocks into a new sub-level's plot.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class SubLevelAssemblyHelper {
    /** Block update flags used for the move: clients, known shape, moved. */
    private static final int MOVE_FLAGS = 2 | 16 | 64;

    private SubLevelAssemblyHelper() {
    }

    /** Maps a source block position to its place in the target plot: target + (pos - source). */
    public static class AssemblyTransform {
        private final BlockPos source;
        private final BlockPos target;

        public AssemblyTransform(BlockPos source, BlockPos target) {
            this.source = source.immutable();
            this.target = target.immutable();
        }

        public BlockPos apply(BlockPos pos) {
            return target.offset(pos.getX() - source.getX(), pos.getY() - source.getY(), pos.getZ() - source.getZ());
        }
    }

    /**
     * Creates a sub-level, moves the blocks into its plot (anchor goes to the plot's centre block) and
     * sets its pose so that every block keeps its world position.
     */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Iterable<BlockPos> blocks, BoundingBox3ic bounds) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        SubLevel parent = Sable.HELPER.getContaining(level, anchor);
        ServerSubLevel subLevel = container.createSubLevel(UUID.randomUUID(), anchor.getY(), new Pose3d());
        BlockPos center = subLevel.getPlot().getCenterBlock();
        AssemblyTransform transform = new AssemblyTransform(anchor, center);
        moveBlocks(level, transform, blocks);
        for (BlockPos pos : blocks) subLevel.getPlot().expandBounds(transform.apply(pos));

        Vector3dc com = subLevel.getMassTracker().getCenterOfMass();
        Vector3d pivot = com != null ? new Vector3d(com) : new Vector3d(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5);
        Vector3d source = new Vector3d(pivot).sub(center.getX(), center.getY(), center.getZ()).add(anchor.getX(), anchor.getY(), anchor.getZ());
        Pose3d pose = subLevel.logicalPose();
        pose.rotationPoint().set(pivot);
        if (parent != null) {
            pose.orientation().set(parent.logicalPose().orientation());
            pose.position().set(parent.logicalPose().transformPosition(source));
        } else {
            pose.position().set(source);
        }
        return subLevel;
    }

    /** Copies each block (state and block entity data) to transform.apply(pos) and clears the source. */
    public static void moveBlocks(ServerLevel level, AssemblyTransform transform, Iterable<BlockPos> blocks) {
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        Map<BlockPos, CompoundTag> data = new LinkedHashMap<>();
        for (BlockPos pos : blocks) {
            BlockPos source = pos.immutable();
            states.put(source, level.getBlockState(source));
            BlockEntity be = level.getBlockEntity(source);
            if (be != null) data.put(source, be.saveWithFullMetadata(level.registryAccess()));
        }
        List<BlockPos> sources = new ArrayList<>(states.keySet());
        for (BlockPos source : sources) {
            if (data.containsKey(source)) level.removeBlockEntity(source);
            level.setBlock(source, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
        }
        for (BlockPos source : sources) {
            BlockPos target = transform.apply(source);
            level.setBlock(target, states.get(source), MOVE_FLAGS);
            CompoundTag tag = data.get(source);
            if (tag != null) {
                BlockEntity moved = level.getBlockEntity(target);
                if (moved != null) moved.loadWithComponents(tag, level.registryAccess());
            }
        }
    }
}
