// Stand-in for Sable's TrackingPoint (not the real class): a point followed in the world or inside a sub-level's plot.
package dev.ryanhcode.sable.sublevel.tracking_points;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public record TrackingPoint(boolean inSubLevel, @Nullable UUID subLevelID, @Nullable Vector3d lastKnownGlobal,
                            Vector3d point, @Nullable Quaterniond lastKnownOrientation) {
}
