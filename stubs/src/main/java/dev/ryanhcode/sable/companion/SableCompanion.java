// Stand-in for Sable's companion helper behind Sable.HELPER (not the real class): finds sub-levels and maps points/velocities to the world.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class SableCompanion {
    /** The sub-level whose plot holds block column (x, z), or null. */
    public SubLevel getContaining(Level level, int blockX, int blockZ) {
        SubLevelContainer<?> container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        LevelPlot plot = container.getPlot(blockX >> 4, blockZ >> 4);
        return plot == null ? null : plot.getSubLevel();
    }

    public SubLevel getContaining(Level level, BlockPos pos) {
        return pos == null ? null : getContaining(level, pos.getX(), pos.getZ());
    }

    public SubLevel getContaining(BlockEntity blockEntity) {
        return blockEntity == null ? null : getContaining(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    public SubLevel getContaining(Entity entity) {
        return entity == null ? null : getContaining(entity.level(), entity.blockPosition());
    }

    /** Live sub-levels whose world box intersects the given box. */
    public List<SubLevel> getAllIntersecting(Level level, BoundingBox3dc box) {
        List<SubLevel> result = new ArrayList<>();
        SubLevelContainer<?> container = SubLevelContainer.getContainer(level);
        if (container == null || box == null) return result;
        for (SubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel.isRemoved()) continue;
            BoundingBox3dc bounds = subLevel.boundingBox();
            if (bounds != null && bounds.intersects(box)) result.add(subLevel);
        }
        return result;
    }

    /** A plot-space point mapped into the world; world points come back unchanged. */
    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevel subLevel = getContaining(level, BlockPos.containing(pos.x, pos.y, pos.z));
        return subLevel == null ? pos : subLevel.logicalPose().transformPosition(pos);
    }

    /** World velocity of a point of the body given in its plot space: v + w x (world point - pivot). */
    public Vec3 getVelocity(Level level, SubLevel subLevel, Vec3 plotPoint) {
        // A client body moves by its pose updates, one per tick (0.05 s).
        if (subLevel instanceof ClientSubLevel client && !client.isRemoved())
            return client.logicalPose().transformPosition(plotPoint).subtract(client.lastPose().transformPosition(plotPoint)).scale(20.0);
        if (!(subLevel instanceof ServerSubLevel server) || subLevel.isRemoved()) return Vec3.ZERO;
        ServerSubLevelContainer container = SubLevelContainer.getContainer(server.getLevel());
        if (container == null) return Vec3.ZERO;
        PhysicsPipeline pipeline = container.physicsSystem().getPipeline();
        Vector3d v = pipeline.getLinearVelocity(server, new Vector3d());
        Vector3d w = pipeline.getAngularVelocity(server, new Vector3d());
        Vector3d r = server.logicalPose().transformPosition(new Vector3d(plotPoint.x, plotPoint.y, plotPoint.z))
            .sub(server.logicalPose().position());
        v.add(w.cross(r, new Vector3d()));
        return new Vec3(v.x, v.y, v.z);
    }
}
