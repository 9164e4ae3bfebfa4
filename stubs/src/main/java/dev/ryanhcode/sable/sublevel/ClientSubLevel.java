// Stand-in for Sable's ClientSubLevel (not the real class): client body with a settable render pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;

public class ClientSubLevel extends SubLevel implements ClientSubLevelAccess {
    private final Pose3d renderPose = new Pose3d();

    public ClientSubLevel(Level level, UUID uniqueId, LevelPlot plot, Pose3d pose) {
        super(level, uniqueId, plot, pose);
        renderPose.set(logicalPose());
        lastPose.set(logicalPose());
    }

    /** The interpolated pose; this stand-in keeps one pose that callers may set. */
    @Override
    public Pose3dc renderPose(float partialTick) {
        return renderPose;
    }

    public Pose3d renderPose() {
        return renderPose;
    }

    private final Pose3d lastPose = new Pose3d();

    /** The pose before the latest update, from which the client reads the body's motion. */
    public Pose3d lastPose() {
        return lastPose;
    }

    /** A pose update from the server: the current pose becomes the last one. */
    public void updatePose(Pose3dc pose) {
        lastPose.set(logicalPose());
        logicalPose().set(pose);
        renderPose.set(pose);
    }

    private int latestSkyLightScale = 15;

    /** Sky light scale last seen by the sub-level's renderer (0-15). */
    public int getLatestSkyLightScale() {
        return latestSkyLightScale;
    }

    public void setLatestSkyLightScale(int scale) {
        this.latestSkyLightScale = scale;
    }
}
