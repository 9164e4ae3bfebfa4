// Stand-in for Sable's ServerSubLevelContainer (not the real class): server container that also owns the physics system.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer<ServerSubLevel> {
    private final SubLevelPhysicsSystem physicsSystem;

    public ServerSubLevelContainer(ServerLevel level) {
        super(level);
        this.physicsSystem = new SubLevelPhysicsSystem(level);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) level;
    }

    public SubLevelPhysicsSystem physicsSystem() {
        return physicsSystem;
    }

    /** Creates, registers and adds to physics a new empty sub-level with its own plot. */
    public ServerSubLevel createSubLevel(UUID id, int centerY, Pose3d pose) {
        LevelPlot plot = allocatePlot(centerY);
        ServerSubLevel subLevel = new ServerSubLevel(getLevel(), id == null ? UUID.randomUUID() : id, plot, pose);
        addSubLevel(subLevel);
        return subLevel;
    }

    @Override
    public void addSubLevel(ServerSubLevel subLevel) {
        physicsSystem.getPipeline().add(subLevel);
        super.addSubLevel(subLevel);
    }

    @Override
    public void removeSubLevel(ServerSubLevel subLevel, SubLevelRemovalReason reason) {
        physicsSystem.getPipeline().remove(subLevel);
        super.removeSubLevel(subLevel, reason);
    }
}
