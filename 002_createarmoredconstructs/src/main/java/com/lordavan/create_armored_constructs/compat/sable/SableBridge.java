/*
 * Wraps the optional Sable physics mod behind plain Minecraft types, so other code can ask which
 * sub-level contains a block, entity or position and convert points and directions between world
 * space and a sub-level's local frame. Every method first checks LOADED. When Sable is absent, or
 * an argument is null or of the wrong type, it falls back to a neutral value: null, an empty list,
 * an identity rotation, or the input vector unchanged. Sub-level handles travel as Object, so
 * callers treat them as opaque and pass them back into these methods. The render variants use the
 * client's interpolated pose for a partial tick, while the plain ones use the logical pose.
 */
package com.lordavan.create_armored_constructs.compat.sable;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3d;

public final class SableBridge {
    private SableBridge() {}

    /**
     * Evaluated once when the class initializes. A null ModList counts as not loaded, and because
     * the field is static final the result cannot change later in the run.
     */
    public static final boolean LOADED = loaded();
    private static boolean loaded() {
        return net.neoforged.fml.ModList.get() != null && net.neoforged.fml.ModList.get().isLoaded("sable");
    }

    @Nullable public static Object getContainingSubLevel(final BlockEntity be) { return LOADED && be != null ? Sable.HELPER.getContaining(be) : null; }
    @Nullable public static Object getContainingSubLevel(final Entity entity) { return LOADED && entity != null ? Sable.HELPER.getContaining(entity) : null; }
    /**
     * Only the block's X and Z are passed to the lookup, so Y plays no part in which sub-level is
     * returned.
     */
    @Nullable public static Object getContainingSubLevel(final Level level, final BlockPos pos) { return LOADED && level != null && pos != null ? Sable.HELPER.getContaining(level, pos.getX(), pos.getZ()) : null; }
    public static Vec3 projectOutOfSubLevel(final Level level, final Vec3 pos) { return LOADED && level != null && pos != null ? Sable.HELPER.projectOutOfSubLevel(level, pos) : pos; }
    /**
     * Applies the inverse of the sub-level's logical pose. A body that is not a SubLevel returns
     * the world vector as is, so world-space callers need no special case.
     */
    public static Vec3 worldToLocal(@Nullable final Object body, final Vec3 world) { return LOADED && body instanceof SubLevel sub && world != null ? sub.logicalPose().transformPositionInverse(world) : world; }
    public static Vec3 localToWorld(@Nullable final Object body, final Vec3 local) { return LOADED && body instanceof SubLevel sub && local != null ? sub.logicalPose().transformPosition(local) : local; }
    public static Vec3 localToWorldRender(@Nullable final Object body, final Vec3 local, final float partialTick) {
        if (!LOADED || body == null || local == null) return local;
        // Only client-side bodies have a render pose. Anything else falls back to the logical pose
        // through localToWorld, which also returns the input for non-SubLevel objects.
        if (body instanceof ClientSubLevelAccess client) return client.renderPose(partialTick).transformPosition(local);
        return localToWorld(body, local);
    }
    public static Vec3 worldToLocalRender(@Nullable final Object body, final Vec3 world, final float partialTick) {
        if (!LOADED || body == null || world == null) return world;
        if (body instanceof ClientSubLevelAccess client) return client.renderPose(partialTick).transformPositionInverse(world);
        return worldToLocal(body, world);
    }
    /**
     * Copies the orientation into a new Quaternionf so the caller may mutate it without touching
     * the pose. Without a client body the identity rotation is returned.
     */
    public static Quaternionf getRenderOrientation(@Nullable final Object body, final float partialTick) {
        return LOADED && body instanceof ClientSubLevelAccess client
                ? new Quaternionf(client.renderPose(partialTick).orientation())
                : new Quaternionf();
    }
    public static Vec3 transformDirectionRender(@Nullable final Object body, final Vec3 direction, final float partialTick) {
        if (!LOADED || !(body instanceof ClientSubLevelAccess client) || direction == null) return direction;
        // Applies rotation only, with no translation, so it suits velocities and facing vectors.
        // The JOML transform writes its result into v in place.
        final Vector3d v = new Vector3d(direction.x, direction.y, direction.z);
        client.renderPose(partialTick).orientation().transform(v);
        return new Vec3(v.x, v.y, v.z);
    }
    @Nullable public static UUID stableSubLevelId(@Nullable final Object body) { return LOADED && body instanceof SubLevel sub ? sub.getUniqueId() : null; }
    @Nullable public static net.minecraft.world.level.Level parentLevel(@Nullable final Object body) { return LOADED && body instanceof SubLevel sub ? sub.getLevel() : null; }
    /**
     * An absent mod, level or container yields the immutable List.of().
     */
    public static List<Object> getAllSubLevels(final Level level) { if (!LOADED || level == null) return List.of(); final SubLevelContainer c = SubLevelContainer.getContainer(level); return c == null ? List.of() : c.getAllSubLevels(); }
    @Nullable public static Object findSubLevel(final Level level, @Nullable final UUID id) { if (!LOADED || level == null || id == null) return null; final SubLevelContainer c = SubLevelContainer.getContainer(level); return c == null ? null : c.getSubLevel(id); }
    /**
     * Copies Sable's global bounds into a Minecraft AABB. Returns null when the body is not a
     * SubLevel or reports no bounding box.
     */
    @Nullable public static AABB globalBoundingBox(@Nullable final Object body) { if (!LOADED || !(body instanceof SubLevel sub)) return null; final BoundingBox3dc b = sub.boundingBox(); return b == null ? null : new AABB(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()); }
}
