// Stand-in for Sable's ServerSubLevel (not the real class): server body with user data, mass and a physics runtime id.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private CompoundTag userDataTag;
    private int runtimeId = -1;

    public ServerSubLevel(ServerLevel level, UUID uniqueId, LevelPlot plot, Pose3d pose) {
        super(level, uniqueId, plot, pose);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) level;
    }

    /** Mass properties computed from the blocks currently in the plot. */
    public MassTracker getMassTracker() {
        return MassTracker.build(level, plot.getBoundingBox());
    }

    /** Physics runtime id, -1 while the body is not registered with a pipeline. */
    public int getRuntimeId() {
        return runtimeId;
    }

    public void setRuntimeId(int runtimeId) {
        this.runtimeId = runtimeId;
    }

    public CompoundTag getUserDataTag() {
        return userDataTag;
    }

    public void setUserDataTag(CompoundTag tag) {
        this.userDataTag = tag;
    }
}
