// Stand-in for Sable's DimensionPhysicsData (not the real class): per-dimension gravity and drag (defaults unless set).
package dev.ryanhcode.sable.physics.config.dimension_physics;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;

public record DimensionPhysicsData(Vector3d gravity, Optional<Float> universalDrag) {
    public static final DimensionPhysicsData DEFAULT = new DimensionPhysicsData(new Vector3d(0, -11, 0), Optional.empty());
    private static final Map<ResourceKey<Level>, DimensionPhysicsData> BY_DIMENSION = new ConcurrentHashMap<>();

    public static DimensionPhysicsData of(Level level) {
        if (level == null || level.dimension() == null) return DEFAULT;
        return BY_DIMENSION.getOrDefault(level.dimension(), DEFAULT);
    }

    public static Vector3d getGravity(Level level) {
        return new Vector3d(of(level).gravity());
    }

    public static void set(ResourceKey<Level> dimension, DimensionPhysicsData data) {
        BY_DIMENSION.put(dimension, data);
    }
}
