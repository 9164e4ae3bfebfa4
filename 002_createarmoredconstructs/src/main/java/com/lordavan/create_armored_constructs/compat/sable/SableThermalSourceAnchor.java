/*
 * Persists block positions as Sable tracking points, so a heat source can be found again after its
 * carrier moves or the server restarts. create stores a point and returns its id. resolve turns
 * that id back into a block, an owning sub-level, a world position and a loaded flag, and remove
 * deletes the point. All three go through the level's tracking-point saved data.
 */
package com.lordavan.create_armored_constructs.compat.sable;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.tracking_points.SubLevelTrackingPointSavedData;
import dev.ryanhcode.sable.sublevel.tracking_points.TrackingPoint;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public final class SableThermalSourceAnchor {
    private SableThermalSourceAnchor() {}
    /**
     * pos comes from the stored point, which is in the sub-level's local frame for sub-level
     * anchors; world is always in world space.
     */
    public record Location(BlockPos pos, @Nullable UUID owner, Vec3 world, boolean loaded) {}
    public static UUID create(final ServerLevel level, final BlockPos pos) {
        final SubLevelTrackingPointSavedData data = SubLevelTrackingPointSavedData.getOrLoad(level);
        final Object body = SableBridge.getContainingSubLevel(level, pos);
        // Inside a server sub-level, Sable generates both the tracking point and its id and
        // attaches the point to that sub-level.
        if (body instanceof ServerSubLevel sub) return data.generateTrackingPoint(Vec3.atCenterOf(pos), sub);
        // Outside any sub-level: store a plain world-space point at the block center
        final UUID id = UUID.randomUUID();
        data.setTrackingPoint(id, new TrackingPoint(false, null, null, new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), null));
        return id;
    }
    @Nullable public static Location resolve(final ServerLevel level, final UUID anchor) {
        final TrackingPoint point = SubLevelTrackingPointSavedData.getOrLoad(level).getTrackingPoint(anchor);
        // Unknown or already removed anchors resolve to null.
        if (point == null) return null;
        final Vec3 local = new Vec3(point.point().x, point.point().y, point.point().z);
        final BlockPos pos = BlockPos.containing(local);
        final Object body = point.inSubLevel() ? SableBridge.findSubLevel(level, point.subLevelID()) : null;
        // Loaded needs the sub-level to be found (for sub-level anchors) and the chunk at pos to
        // be loaded already; getChunkNow does not load it. Example: point (10.5, 64.5, -3.5) gives
        // block (10, 64, -4) and chunk (0, -1).
        final boolean loaded = (!point.inSubLevel() || body != null) && level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
        // The owner is reported only for sub-level anchors, whose local point is mapped to world
        // space. If that sub-level was not found, localToWorld returns the local point unchanged.
        return new Location(pos, point.inSubLevel() ? point.subLevelID() : null, point.inSubLevel() ? SableBridge.localToWorld(body, local) : local, loaded);
    }
    public static void remove(final ServerLevel level, final UUID anchor) { SubLevelTrackingPointSavedData.getOrLoad(level).removeTrackingPoint(anchor); }
}
