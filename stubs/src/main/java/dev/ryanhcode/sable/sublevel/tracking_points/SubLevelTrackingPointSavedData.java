// Stand-in for Sable's SubLevelTrackingPointSavedData (not the real class): per-level map of tracking points by id.
package dev.ryanhcode.sable.sublevel.tracking_points;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import it.unimi.dsi.fastutil.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class SubLevelTrackingPointSavedData extends SavedData {
    private static final Map<ServerLevel, SubLevelTrackingPointSavedData> BY_LEVEL = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<UUID, TrackingPoint> points = new LinkedHashMap<>();

    public static SubLevelTrackingPointSavedData getOrLoad(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, l -> new SubLevelTrackingPointSavedData());
    }

    /** Adds a point inside the sub-level (plot coordinates) and returns its new id. */
    public UUID generateTrackingPoint(Vec3 plotPosition, ServerSubLevel subLevel) {
        UUID id = UUID.randomUUID();
        setTrackingPoint(id, new TrackingPoint(true, subLevel.getUniqueId(), null,
            new Vector3d(plotPosition.x, plotPosition.y, plotPosition.z), null));
        return id;
    }

    public void setTrackingPoint(UUID id, TrackingPoint point) {
        points.put(id, point);
        setDirty();
    }

    @Nullable
    public TrackingPoint getTrackingPoint(UUID id) {
        return points.get(id);
    }

    public void removeTrackingPoint(UUID id) {
        if (points.remove(id) != null) setDirty();
    }

    /** Points whose block lies inside the inclusive box. */
    public List<Pair<UUID, TrackingPoint>> getAllTrackingPoints(BoundingBox3ic box) {
        List<Pair<UUID, TrackingPoint>> result = new ArrayList<>();
        for (Map.Entry<UUID, TrackingPoint> entry : points.entrySet()) {
            Vector3d p = entry.getValue().point();
            if (box.contains((int) Math.floor(p.x), (int) Math.floor(p.y), (int) Math.floor(p.z)))
                result.add(Pair.of(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag list = new CompoundTag();
        for (Map.Entry<UUID, TrackingPoint> entry : points.entrySet()) {
            TrackingPoint p = entry.getValue();
            CompoundTag t = new CompoundTag();
            t.putBoolean("InSubLevel", p.inSubLevel());
            if (p.subLevelID() != null) t.putUUID("SubLevel", p.subLevelID());
            t.putDouble("X", p.point().x);
            t.putDouble("Y", p.point().y);
            t.putDouble("Z", p.point().z);
            list.put(entry.getKey().toString(), t);
        }
        tag.put("Points", list);
        return tag;
    }
}
