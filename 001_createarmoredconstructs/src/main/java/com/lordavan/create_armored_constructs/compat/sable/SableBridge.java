package com.lordavan.create_armored_constructs.compat.sable;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniondc;
import org.joml.Quaternionf;
import org.joml.Vector3d;

/**
 * Reflection-based bridge to the Sable mod and its "sub-levels".
 *
 * All Sable class / method references live behind
 * {@link Class#forName} + {@link Method#invoke} so that:
 * <ul>
 *   <li>Without Sable present, none of those classes are resolved and
 *       no {@link NoClassDefFoundError} can fire elsewhere in this mod.</li>
 *   <li>With Sable present but its API changed, we degrade to a
 *       "Sable missing" state instead of refusing to launch.</li>
 * </ul>
 *
 * Sable's public entry point is the static field {@code Sable.HELPER},
 * read via {@link Field#get(Object)}.
 */
public final class SableBridge {

    /**
     * True iff the {@code sable} mod is loaded AND the required helper,
     * container, sub-level and pose methods resolved without error.
     * Falls back to {@code false} for any reflection failure.
     */
    public static final boolean LOADED;

    // ------------------------------------------------------------------
    // Resolved Methods / Fields. All null when LOADED is false.
    // ------------------------------------------------------------------

    /** {@code Sable.HELPER}. */
    @Nullable private static final Object HELPER;

    @Nullable private static final Method HELPER_GET_CONTAINING_BE;       // getContaining(BlockEntity)
    @Nullable private static final Method HELPER_GET_CONTAINING_BLOCKPOS; // getContaining(Level, double, double) — (x, z) only
    @Nullable private static final Method HELPER_GET_CONTAINING_ENTITY;   // getContaining(Entity)
    @Nullable private static final Method HELPER_PROJECT_OUT_VEC3;   // projectOutOfSubLevel(Level, Position)

    @Nullable private static final Method CONTAINER_GET_CONTAINER;   // SubLevelContainer.getContainer(Level)
    @Nullable private static final Method CONTAINER_GET_ALL_SUB_LEVELS; // SubLevelContainer.getAllSubLevels()

    @Nullable private static final Method SUB_LEVEL_LOGICAL_POSE;    // SubLevel.logicalPose()
    @Nullable private static final Method SUB_LEVEL_RENDER_POSE_NOARG;   // (Client)SubLevel.renderPose()
    @Nullable private static final Method SUB_LEVEL_RENDER_POSE_PARTIAL; // (Client)SubLevel.renderPose(float partialTick)
    @Nullable private static final Method SUB_LEVEL_BOUNDING_BOX;    // SubLevel.boundingBox()

    @Nullable private static final Method POSE_TRANSFORM_POSITION_JOML;  // Pose3d.transformPosition(Vector3d)
    @Nullable private static final Method POSE_TRANSFORM_INVERSE_JOML;   // Pose3d.transformPositionInverse(Vector3d)
    @Nullable private static final Method POSE3DC_TRANSFORM_POSITION_VEC3; // Pose3dc.transformPosition(Vec3)
    @Nullable private static final Method POSE3DC_ORIENTATION;           // Pose3dc.orientation() → Quaterniondc

    // BoundingBox3dc accessors.
    @Nullable private static final Method BB_MIN_X, BB_MIN_Y, BB_MIN_Z;
    @Nullable private static final Method BB_MAX_X, BB_MAX_Y, BB_MAX_Z;

    private static boolean errorLogged = false;
    private static boolean firstTransformLogged = false;

    private SableBridge() {}

    static {
        boolean loaded = false;
        Object helperInst = null;
        Method helperGetBE = null;
        Method helperGetBP = null;
        Method helperGetEntity = null;
        Method helperProjectVec = null;
        Method containerGet = null;
        Method containerAll = null;
        Method subLogical = null;
        Method subRenderNoArg = null;
        Method subRenderPartial = null;
        Method subBBox = null;
        Method poseTransformJoml = null;
        Method poseTransformInverse = null;
        Method pose3dcTransformVec3 = null;
        Method pose3dcOrient = null;
        Method bbMinX = null, bbMinY = null, bbMinZ = null;
        Method bbMaxX = null, bbMaxY = null, bbMaxZ = null;

        try {
            if (ModList.get().isLoaded("sable")) {
                Class<?> sableClazz = Class.forName("dev.ryanhcode.sable.Sable");

                // Resolve HELPER through a static field read.
                Field helperField = sableClazz.getField("HELPER");
                helperInst = helperField.get(null);

                Class<?> helperClazz = helperInst.getClass();
                helperGetBE = findMethod(helperClazz, "getContaining",
                        BlockEntity.class);
                helperGetBP = findMethod(helperClazz, "getContaining",
                        Level.class,
                        double.class, double.class);
                helperGetEntity = findMethod(helperClazz, "getContaining",
                        Entity.class);
                helperProjectVec = findMethod(helperClazz, "projectOutOfSubLevel",
                        Level.class, Position.class);

                Class<?> containerClazz = Class.forName(
                        "dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
                // getContainer is invoked statically; receiver null.
                containerGet = findMethod(containerClazz, "getContainer",
                        Level.class);
                containerAll = findMethod(containerClazz, "getAllSubLevels");

                Class<?> subClazz = Class.forName(
                        "dev.ryanhcode.sable.sublevel.SubLevel");
                subLogical = findMethod(subClazz, "logicalPose");
                subBBox = findMethod(subClazz, "boundingBox");
                subRenderNoArg = findMethod(subClazz, "renderPose");
                subRenderPartial = findMethod(subClazz, "renderPose", float.class);
                if (subRenderNoArg == null || subRenderPartial == null) {
                    // Try the ClientSubLevel-typed lookup as a fallback.
                    try {
                        Class<?> clientSubClazz = Class.forName(
                                "dev.ryanhcode.sable.sublevel.ClientSubLevel");
                        if (subRenderNoArg == null) {
                            subRenderNoArg = findMethod(clientSubClazz, "renderPose");
                        }
                        if (subRenderPartial == null) {
                            subRenderPartial = findMethod(clientSubClazz, "renderPose", float.class);
                        }
                    } catch (ClassNotFoundException ignored) {}
                }

                // Pose3d — JOML variants used by worldToLocal / localToWorld,
                // which transform the passed Vector3d in place.
                Class<?> pose3dClazz = Class.forName(
                        "dev.ryanhcode.sable.companion.math.Pose3d");
                poseTransformJoml = findMethod(pose3dClazz, "transformPosition",
                        Vector3d.class);
                poseTransformInverse = findMethod(pose3dClazz, "transformPositionInverse",
                        Vector3d.class);

                // Pose3dc — Vec3 transform and orientation used by the render
                // paths, falling back to Pose3d if not found on Pose3dc.
                Class<?> pose3dcClazz = Class.forName(
                        "dev.ryanhcode.sable.companion.math.Pose3dc");
                pose3dcTransformVec3 = findMethod(pose3dcClazz, "transformPosition",
                        Vec3.class);
                if (pose3dcTransformVec3 == null) {
                    pose3dcTransformVec3 = findMethod(pose3dClazz,
                            "transformPosition", Vec3.class);
                }
                pose3dcOrient = findMethod(pose3dcClazz, "orientation");
                if (pose3dcOrient == null) {
                    pose3dcOrient = findMethod(pose3dClazz, "orientation");
                }

                // BoundingBox3dc
                Class<?> bbClazz = Class.forName(
                        "dev.ryanhcode.sable.companion.math.BoundingBox3dc");
                bbMinX = findMethod(bbClazz, "minX");
                bbMinY = findMethod(bbClazz, "minY");
                bbMinZ = findMethod(bbClazz, "minZ");
                bbMaxX = findMethod(bbClazz, "maxX");
                bbMaxY = findMethod(bbClazz, "maxY");
                bbMaxZ = findMethod(bbClazz, "maxZ");

                loaded = (helperInst != null)
                        && helperProjectVec != null
                        && helperGetBE != null
                        && containerGet != null
                        && containerAll != null
                        && subLogical != null
                        && poseTransformJoml != null
                        && poseTransformInverse != null;

                if (loaded) {
                    CreateArmoredConstructs.LOGGER.info(
                            "[SableBridge] Sable detected \u2014 sub-level compat enabled. "
                                    + "resolved: projectOut={}, getContaining(BE)={}, container={}, "
                                    + "logicalPose={}, renderPose()={}, renderPose(float)={}, "
                                    + "transformPosition(Vector3d)={}, transformInverse(Vector3d)={}, "
                                    + "Pose3dc.transformPosition(Vec3)={}, boundingBox={}, "
                                    + "helper.getContaining(BlockPos)={}",
                            helperProjectVec != null, helperGetBE != null, containerGet != null,
                            subLogical != null, subRenderNoArg != null, subRenderPartial != null,
                            poseTransformJoml != null, poseTransformInverse != null,
                            pose3dcTransformVec3 != null, subBBox != null,
                            helperGetBP != null);
                } else {
                    CreateArmoredConstructs.LOGGER.warn(
                            "[SableBridge] Sable detected, but reflection failed to resolve "
                                    + "required API. Sub-level compat disabled. "
                                    + "resolved: projectOut={}, getContaining(BE)={}, container={}, "
                                    + "logicalPose={}, transformPosition(Vector3d)={}, "
                                    + "transformInverse(Vector3d)={}",
                            helperProjectVec != null, helperGetBE != null, containerGet != null,
                            subLogical != null, poseTransformJoml != null, poseTransformInverse != null);
                }
            }
        } catch (Throwable t) {
            CreateArmoredConstructs.LOGGER.warn(
                    "[SableBridge] Failed to bind Sable API via reflection: {}. Sub-level compat disabled.",
                    t.toString());
            loaded = false;
        }

        LOADED = loaded;
        HELPER = loaded ? helperInst : null;
        HELPER_GET_CONTAINING_BE = loaded ? helperGetBE : null;
        HELPER_GET_CONTAINING_BLOCKPOS = loaded ? helperGetBP : null;
        HELPER_GET_CONTAINING_ENTITY = loaded ? helperGetEntity : null;
        HELPER_PROJECT_OUT_VEC3 = loaded ? helperProjectVec : null;
        CONTAINER_GET_CONTAINER = loaded ? containerGet : null;
        CONTAINER_GET_ALL_SUB_LEVELS = loaded ? containerAll : null;
        SUB_LEVEL_LOGICAL_POSE = loaded ? subLogical : null;
        SUB_LEVEL_RENDER_POSE_NOARG = loaded ? subRenderNoArg : null;
        SUB_LEVEL_RENDER_POSE_PARTIAL = loaded ? subRenderPartial : null;
        SUB_LEVEL_BOUNDING_BOX = loaded ? subBBox : null;
        POSE_TRANSFORM_POSITION_JOML = loaded ? poseTransformJoml : null;
        POSE_TRANSFORM_INVERSE_JOML = loaded ? poseTransformInverse : null;
        POSE3DC_TRANSFORM_POSITION_VEC3 = loaded ? pose3dcTransformVec3 : null;
        POSE3DC_ORIENTATION = loaded ? pose3dcOrient : null;
        BB_MIN_X = loaded ? bbMinX : null;
        BB_MIN_Y = loaded ? bbMinY : null;
        BB_MIN_Z = loaded ? bbMinZ : null;
        BB_MAX_X = loaded ? bbMaxX : null;
        BB_MAX_Y = loaded ? bbMaxY : null;
        BB_MAX_Z = loaded ? bbMaxZ : null;
    }

    @Nullable
    private static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
        try {
            Method m = clazz.getMethod(name, paramTypes);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------
    // Sub-level lookup
    // ------------------------------------------------------------------

    /**
     * Returns the sub-level containing {@code be}, or null if there is
     * none, {@code be} is null, Sable isn't loaded or the call fails.
     *
     * Returns {@code Object} so that no Sable class appears in this
     * file's API; callers pass the result back into this bridge opaquely.
     */
    @Nullable
    public static Object getContainingSubLevel(BlockEntity be) {
        if (!LOADED || be == null) return null;
        try {
            return HELPER_GET_CONTAINING_BE.invoke(HELPER, be);
        } catch (Throwable t) {
            logOnce("getContainingSubLevel(BE)", t);
            return null;
        }
    }

    /**
     * Returns the sub-level containing {@code entity}, or null if there
     * is none or the entity lookup wasn't resolved.
     */
    @Nullable
    public static Object getContainingSubLevel(Entity entity) {
        if (!LOADED || entity == null || HELPER_GET_CONTAINING_ENTITY == null) return null;
        try {
            return HELPER_GET_CONTAINING_ENTITY.invoke(HELPER, entity);
        } catch (Throwable t) {
            logOnce("getContainingSubLevel(Entity)", t);
            return null;
        }
    }

    /**
     * Returns the sub-level found by Sable's (x, z) column lookup for
     * {@code pos}; the y coordinate is not passed. Null if there is none
     * or the lookup wasn't resolved.
     */
    @Nullable
    public static Object getContainingSubLevel(Level level, BlockPos pos) {
        if (!LOADED || level == null || pos == null || HELPER_GET_CONTAINING_BLOCKPOS == null) return null;
        try {
            return HELPER_GET_CONTAINING_BLOCKPOS.invoke(HELPER, level, (double) pos.getX(), (double) pos.getZ());
        } catch (Throwable t) {
            logOnce("getContainingSubLevel(Level, BlockPos)", t);
            return null;
        }
    }

    /**
     * Projects {@code pos} out of any sub-level via
     * {@code SableHelper.projectOutOfSubLevel}. Returns {@code pos}
     * unchanged if Sable isn't loaded or the call fails.
     */
    public static Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        if (!LOADED || level == null || pos == null) return pos;
        try {
            return (Vec3) HELPER_PROJECT_OUT_VEC3.invoke(HELPER, level, pos);
        } catch (Throwable t) {
            logOnce("projectOutOfSubLevel", t);
            return pos;
        }
    }

    // ------------------------------------------------------------------
    // Pose conversion (logical pose)
    // ------------------------------------------------------------------

    /**
     * Converts a world-space position into the sub-level's local space
     * using its logical pose. The transform runs on a copy, so the
     * caller's {@code world} value is untouched.
     *
     * Returns {@code world} unchanged if {@code subLevel} is null,
     * Sable isn't loaded or any reflection call fails.
     */
    public static Vec3 worldToLocal(@Nullable Object subLevel, Vec3 world) {
        if (!LOADED || subLevel == null || world == null) return world;
        try {
            Object pose = SUB_LEVEL_LOGICAL_POSE.invoke(subLevel);
            Vector3d v = new Vector3d(world.x, world.y, world.z);
            // INVERSE: world → local.
            POSE_TRANSFORM_INVERSE_JOML.invoke(pose, v);
            logFirstSuccess("worldToLocal", world, v);
            return new Vec3(v.x, v.y, v.z);
        } catch (Throwable t) {
            logOnce("worldToLocal", t);
            return world;
        }
    }

    /**
     * Render transform: converts a sub-level local position into world
     * coordinates using the sub-level's render pose. Uses
     * {@code renderPose(partialTick)} when available, otherwise
     * {@code renderPose()}. Falls back to {@link #localToWorld} when the
     * render-pose API is missing or the call fails.
     */
    public static Vec3 localToWorldRender(@Nullable Object subLevel, Vec3 local, float partialTick) {
        if (!LOADED || subLevel == null || local == null) return local;
        if (POSE3DC_TRANSFORM_POSITION_VEC3 == null
                || (SUB_LEVEL_RENDER_POSE_NOARG == null && SUB_LEVEL_RENDER_POSE_PARTIAL == null)) {
            // No render-pose API resolved → fall back to the logical pose.
            return localToWorld(subLevel, local);
        }
        try {
            Object pose = SUB_LEVEL_RENDER_POSE_PARTIAL != null
                    ? SUB_LEVEL_RENDER_POSE_PARTIAL.invoke(subLevel, partialTick)
                    : SUB_LEVEL_RENDER_POSE_NOARG.invoke(subLevel);
            Object result = POSE3DC_TRANSFORM_POSITION_VEC3.invoke(pose, local);
            Vec3 out = (Vec3) result;
            logFirstSuccess("localToWorldRender", local, new Vector3d(out.x, out.y, out.z));
            return out;
        } catch (Throwable t) {
            // Degrade to the logical-pose path.
            logOnce("localToWorldRender", t);
            return localToWorld(subLevel, local);
        }
    }

    /**
     * Returns the sub-level's render-pose orientation as a
     * {@link Quaternionf}. Returns identity when no sub-level is given,
     * when Sable's render-pose API is absent, or when the call fails.
     */
    public static Quaternionf getRenderOrientation(@Nullable Object subLevel, float partialTick) {
        if (!LOADED || subLevel == null) return new Quaternionf();
        if (POSE3DC_ORIENTATION == null
                || (SUB_LEVEL_RENDER_POSE_NOARG == null && SUB_LEVEL_RENDER_POSE_PARTIAL == null)) {
            return new Quaternionf();
        }
        try {
            Object pose = SUB_LEVEL_RENDER_POSE_PARTIAL != null
                    ? SUB_LEVEL_RENDER_POSE_PARTIAL.invoke(subLevel, partialTick)
                    : SUB_LEVEL_RENDER_POSE_NOARG.invoke(subLevel);
            Object orient = POSE3DC_ORIENTATION.invoke(pose);
            Quaterniondc q = (Quaterniondc) orient;
            return new Quaternionf((float) q.x(), (float) q.y(), (float) q.z(), (float) q.w());
        } catch (Throwable t) {
            logOnce("getRenderOrientation", t);
            return new Quaternionf();
        }
    }

    /**
     * Rotates a sub-level local DIRECTION vector into world coordinates
     * by the render pose's orientation.
     *
     * NOTE: This is for DIRECTIONS (no translation). Use
     * {@link #localToWorldRender} for POSITIONS.
     */
    public static Vec3 transformDirectionRender(@Nullable Object subLevel, Vec3 localDir, float partialTick) {
        if (!LOADED || subLevel == null || localDir == null) return localDir;
        if (POSE3DC_ORIENTATION == null
                || (SUB_LEVEL_RENDER_POSE_NOARG == null && SUB_LEVEL_RENDER_POSE_PARTIAL == null)) {
            return localDir;
        }
        try {
            Object pose = SUB_LEVEL_RENDER_POSE_PARTIAL != null
                    ? SUB_LEVEL_RENDER_POSE_PARTIAL.invoke(subLevel, partialTick)
                    : SUB_LEVEL_RENDER_POSE_NOARG.invoke(subLevel);
            Object orient = POSE3DC_ORIENTATION.invoke(pose);
            Quaterniondc q = (Quaterniondc) orient;
            Vector3d v = new Vector3d(localDir.x, localDir.y, localDir.z);
            // Quaterniondc.transform(Vector3d) → JOML rotates the vector IN PLACE.
            q.transform(v);
            logFirstSuccess("transformDirectionRender", localDir, v);
            return new Vec3(v.x, v.y, v.z);
        } catch (Throwable t) {
            logOnce("transformDirectionRender", t);
            return localDir;
        }
    }

    /**
     * Transforms a point in sub-level local coordinates to world
     * coordinates using the logical pose. Returns {@code local}
     * unchanged on failure.
     */
    public static Vec3 localToWorld(@Nullable Object subLevel, Vec3 local) {
        if (!LOADED || subLevel == null || local == null) return local;
        try {
            Object pose = SUB_LEVEL_LOGICAL_POSE.invoke(subLevel);
            Vector3d v = new Vector3d(local.x, local.y, local.z);
            // FORWARD: local → world.
            POSE_TRANSFORM_POSITION_JOML.invoke(pose, v);
            logFirstSuccess("localToWorld", local, v);
            return new Vec3(v.x, v.y, v.z);
        } catch (Throwable t) {
            logOnce("localToWorld", t);
            return local;
        }
    }

    /**
     * Returns every sub-level on the given level, or an empty list.
     * Goes through {@code SubLevelContainer.getContainer(level)}, which
     * may return null if the level has no container.
     */
    public static List<Object> getAllSubLevels(Level level) {
        if (!LOADED || level == null) return Collections.emptyList();
        try {
            // getContainer is called statically, so the receiver is null.
            Object container = CONTAINER_GET_CONTAINER.invoke(null, level);
            if (container == null) return Collections.emptyList();
            List<?> list = (List<?>) CONTAINER_GET_ALL_SUB_LEVELS.invoke(container);
            return list != null ? (List<Object>) list : Collections.emptyList();
        } catch (Throwable t) {
            logOnce("getAllSubLevels", t);
            return Collections.emptyList();
        }
    }

    /**
     * The axis-aligned bounding box reported by {@code subLevel.boundingBox()}.
     * Returns null if no sub-level is provided, the accessors weren't
     * resolved, or any reflection call fails.
     */
    @Nullable
    public static AABB globalBoundingBox(@Nullable Object subLevel) {
        if (!LOADED || subLevel == null || SUB_LEVEL_BOUNDING_BOX == null
                || BB_MIN_X == null || BB_MAX_X == null) return null;
        try {
            Object bb = SUB_LEVEL_BOUNDING_BOX.invoke(subLevel);
            if (bb == null) return null;
            return new AABB(
                    (double) BB_MIN_X.invoke(bb),
                    (double) BB_MIN_Y.invoke(bb),
                    (double) BB_MIN_Z.invoke(bb),
                    (double) BB_MAX_X.invoke(bb),
                    (double) BB_MAX_Y.invoke(bb),
                    (double) BB_MAX_Z.invoke(bb));
        } catch (Throwable t) {
            logOnce("globalBoundingBox", t);
            return null;
        }
    }

    private static void logOnce(String where, Throwable t) {
        if (errorLogged) return;
        errorLogged = true;
        CreateArmoredConstructs.LOGGER.warn(
                "[SableBridge] Reflection call '{}' failed: {}. Further failures suppressed.",
                where, t.toString());
    }

    private static void logFirstSuccess(String where, Vec3 in, Vector3d out) {
        if (firstTransformLogged) return;
        firstTransformLogged = true;
        CreateArmoredConstructs.LOGGER.info(
                "[SableBridge] First successful transform via '{}': in=({},{},{}) out=({},{},{}).",
                where, in.x, in.y, in.z, out.x, out.y, out.z);
    }
}
