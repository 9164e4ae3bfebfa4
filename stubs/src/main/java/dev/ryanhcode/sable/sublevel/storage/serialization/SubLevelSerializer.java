// Stand-in for Sable's SubLevelSerializer (not the real class): turns saved data back into a live server sub-level.
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.server.level.ServerLevel;

public final class SubLevelSerializer {
    private SubLevelSerializer() {
    }

    public static SubLevelData serialize(ServerSubLevel subLevel) {
        return new SubLevelData(subLevel.getUniqueId(), subLevel.getPlot().getCenterBlock().getY(),
            new Pose3d(subLevel.logicalPose()), subLevel.getUserDataTag() == null ? null : subLevel.getUserDataTag().copy());
    }

    /** The loaded body: the existing one with that id, or a new one built from the data; null without a container. */
    public static ServerSubLevel fullyLoad(ServerLevel level, SubLevelData data) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || data == null) return null;
        ServerSubLevel existing = container.getSubLevel(data.uniqueId());
        if (existing != null) return existing;
        ServerSubLevel created = container.createSubLevel(data.uniqueId(), data.centerY(),
            data.pose() == null ? new Pose3d() : new Pose3d(data.pose()));
        if (data.userData() != null) created.setUserDataTag(data.userData().copy());
        return created;
    }
}
