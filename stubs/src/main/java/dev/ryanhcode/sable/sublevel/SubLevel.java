// Stand-in for Sable's SubLevel (not the real class): a body of blocks living in a plot, placed in the world by a pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;

public abstract class SubLevel {
    protected final Level level;
    protected final UUID uniqueId;
    protected final LevelPlot plot;
    protected final Pose3d logicalPose;
    private boolean removed;

    protected SubLevel(Level level, UUID uniqueId, LevelPlot plot, Pose3d pose) {
        this.level = level;
        this.uniqueId = uniqueId;
        this.plot = plot;
        this.logicalPose = pose == null ? new Pose3d() : pose;
        plot.setSubLevel(this);
    }

    public Level getLevel() {
        return level;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    /** The authoritative pose (plot space -> world). */
    public Pose3d logicalPose() {
        return logicalPose;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        this.removed = true;
    }

    /** World-space box around the plot's blocks, following the pose; null when the plot is empty. */
    public BoundingBox3dc boundingBox() {
        BoundingBox3ic b = plot.getBoundingBox();
        if (b == null || b.volume() <= 0) return null;
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (int n = 0; n < 8; n++) {
            Vector3d c = new Vector3d(
                (n & 1) == 0 ? b.minX() : b.maxX() + 1.0,
                (n & 2) == 0 ? b.minY() : b.maxY() + 1.0,
                (n & 4) == 0 ? b.minZ() : b.maxZ() + 1.0);
            logicalPose.transformPosition(c);
            minX = Math.min(minX, c.x); minY = Math.min(minY, c.y); minZ = Math.min(minZ, c.z);
            maxX = Math.max(maxX, c.x); maxY = Math.max(maxY, c.y); maxZ = Math.max(maxZ, c.z);
        }
        return new BoundingBox3d(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uniqueId + "]";
    }
}
