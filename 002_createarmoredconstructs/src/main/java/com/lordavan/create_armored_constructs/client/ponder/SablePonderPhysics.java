/*
 * Runs a physics-simulated preview in a Ponder scene, where a block selection hangs from two ropes
 * under a crane that slides in along Z. schedule queues ten rope-strand elements and a
 * non-blocking instruction; that instruction builds one instance on its first tick, steps it every
 * tick, and closes it when its tick limit runs out. The constructor copies the non-air blocks into
 * a native Rapier world as one rigid body, computes mass properties, and adds a floor and two
 * ropes. Each tick moves the crane and the rope anchors, steps the world, steadies the body, and
 * copies its pose onto the turret, the attached sections and the strands. A static weak reference
 * marks the single live instance that project, attach and the cleanup methods read.
 */
package com.lordavan.create_armored_constructs.client.ponder;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.physics.chunk.VoxelNeighborhoodState;
import dev.ryanhcode.sable.physics.config.PhysicsConfigData;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.physics.impl.rapier.Rapier3D;
import dev.ryanhcode.sable.physics.impl.rapier.collider.RapierVoxelColliderBakery;
import dev.ryanhcode.sable.physics.impl.rapier.collider.RapierVoxelColliderData;
import dev.simulated_team.simulated.ponder.elements.rope.RopeStrandElement;
import dev.simulated_team.simulated.ponder.instructions.CreateRopeStrandInstruction;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Owns one native world handle. close disposes it and sets it to zero, and every method that uses
 * the handle first checks that it is nonzero.
 */
final class SablePonderPhysics implements AutoCloseable {
    /**
     * The constructor closes whatever instance this points to before replacing it, so at most one
     * native world is live. close clears it only while it still refers to that instance.
     */
    private static WeakReference<SablePonderPhysics> active = new WeakReference<>(null);
    /**
     * Baked collider data is shared by all instances and keyed by block state. When the bakery
     * returns null, computeIfAbsent stores nothing, so that state is baked again on later uploads.
     */
    private static final Map<BlockState, RapierVoxelColliderData> colliders = new HashMap<>();
    /**
     * Turret blocks are shifted by this offset inside the body's voxel space and shifted back for
     * block-entity lookups and for the center; its Y is 0, so only X and Z change.
     */
    private static final BlockPos PLOT = new BlockPos(32, 0, 32);
    /**
     * The body spawns this far above its rest height, and tick keeps the crane raised by the same
     * amount for the whole animation.
     */
    private static final double TRANSFER_LIFT = 1.5;

    private final PonderLevel world;
    private final Selection blocks;
    private final ElementLink<WorldSectionElement> turret;
    private final ElementLink<WorldSectionElement> crane;
    private final List<ElementLink<WorldSectionElement>> attachedSections = new ArrayList<>();
    /**
     * Two ropes of five visual strands each; tick lays each strand between consecutive points of
     * the six simulated points of its rope.
     */
    private final RopeStrandElement[][] strands;
    private final long[] ropes = new long[2];
    private final int body = Rapier3D.nextBodyID();
    /**
     * Pose read back from native code: position x, y, z followed by the quaternion x, y, z, w.
     */
    private final double[] pose = new double[7];
    private final Vector3d angles = new Vector3d();
    private final Quaterniond rotation = new Quaterniond();
    /**
     * Inertia tensor from the mass tracker; stabilize multiplies the corrective torque by it.
     */
    private final Matrix3d inertia = new Matrix3d();
    private final double[] velocity = new double[3];
    private final double[] angularVelocity = new double[3];
    private double mass;
    /**
     * Center of mass in scene coordinates, with PLOT removed. It is the turret's pivot, and it is
     * subtracted from the pose position to get the animated offset.
     */
    private Vec3 center;
    private long handle;
    /**
     * Ticks since creation; it drives the crane curve, the fade-in and the stabilizer gains.
     */
    private int age;
    private final int substeps;

    /**
     * Strands start at x 2.5 and 6.5, z -1.5, and go down from y 8.25 in 0.7 steps. These are the
     * same points the constructor gives each simulated rope, so the visuals match the physics on
     * the first tick.
     */
    static void schedule(CreateSceneBuilder scene, Selection blocks, ElementLink<WorldSectionElement> turret, ElementLink<WorldSectionElement> crane) {
        RopeStrandElement[][] strands = new RopeStrandElement[2][5];
        for (int rope = 0; rope < 2; rope++) {
            for (int n = 0; n < 5; n++) {
                Vec3 top = new Vec3(2.5 + rope * 4, 8.25 - n * 0.7, -1.5);
                strands[rope][n] = new RopeStrandElement(top, top.add(0, -0.7, 0), 0.7, 0);
                scene.addInstruction(new CreateRopeStrandInstruction(strands[rope][n]));
            }
        }
        // Non-blocking, so later scene steps keep running beside it. The physics instance is built
        // on the first tick from scene.getWorld(), and reset closes any live instance so that
        // replaying the scene starts a fresh simulation.
        scene.addInstruction(new PonderInstruction() {
            private SablePonderPhysics physics;
            private int ticks;
            private int limit = Integer.MAX_VALUE;

            @Override public void reset(PonderScene scene) {
                if (physics != null) physics.close();
                physics = null;
                ticks = 0;
                limit = Integer.MAX_VALUE;
            }
            @Override public boolean isBlocking() { return false; }
            @Override public boolean isComplete() { return ticks >= limit; }
            @Override public void tick(PonderScene scene) {
                if (physics == null) {
                    physics = new SablePonderPhysics(scene.getWorld(), blocks, turret, crane, strands);
                    // Runs for the rest of the scene but at least 150 ticks. For example, total
                    // 400 at current time 300 gives 150.
                    limit = Math.max(150, scene.getTotalTime() - scene.getCurrentTime());
                }
                physics.tick();
                ticks++;
                if (ticks >= limit) {
                    physics.close();
                    physics = null;
                }
            }
        });
    }

    /**
     * Disposes the live instance unless the open screen is a PonderUI showing that instance's
     * scene, for example after the Ponder screen closes or the viewer switches scenes.
     */
    static void cleanupInactive() {
        SablePonderPhysics physics = active.get();
        if (physics != null && !(Minecraft.getInstance().screen instanceof PonderUI ui
            && ui.getActiveScene() == physics.world.scene)) physics.close();
    }

    static void closeActive() {
        SablePonderPhysics physics = active.get();
        if (physics != null) physics.close();
    }

    /**
     * Maps a point from the turret's rest position to its simulated position: rotate about center,
     * then move to the body position. With no live instance for this world it returns the point
     * unchanged. With identity rotation and pose = center + (0, 1.5, 0), any point is raised by
     * 1.5.
     */
    static Vec3 project(PonderLevel world, Vec3 point) {
        SablePonderPhysics physics = active.get();
        if (physics == null || physics.world != world || physics.handle == 0L) return point;
        Vector3d local = new Vector3d(point.x - physics.center.x, point.y - physics.center.y, point.z - physics.center.z);
        physics.rotation.transform(local);
        return new Vec3(local.x + physics.pose[0], local.y + physics.pose[1], local.z + physics.pose[2]);
    }

    /**
     * Adds a section that follows the body from the next tick on, and applies the current pivot,
     * offset and rotation right away so the section does not appear at rest until then.
     */
    static void attach(PonderLevel world, ElementLink<WorldSectionElement> section) {
        SablePonderPhysics physics = active.get();
        if (physics == null || physics.world != world || physics.handle == 0L) return;
        physics.attachedSections.add(section);
        world.scene.runWith(section, e -> {
            e.setCenterOfRotation(physics.center);
            e.setAnimatedOffset(new Vec3(
                physics.pose[0] - physics.center.x,
                physics.pose[1] - physics.center.y,
                physics.pose[2] - physics.center.z
            ), true);
            e.setAnimatedRotation(new Vec3(
                Math.toDegrees(physics.angles.x),
                Math.toDegrees(physics.angles.y),
                Math.toDegrees(physics.angles.z)
            ), true);
        });
    }

    private SablePonderPhysics(PonderLevel world, Selection blocks, ElementLink<WorldSectionElement> turret, ElementLink<WorldSectionElement> crane, RopeStrandElement[][] strands) {
        SablePonderPhysics previous = active.get();
        if (previous != null) previous.close();
        this.world = world;
        this.blocks = blocks;
        this.turret = turret;
        this.crane = crane;
        this.strands = strands;
        // Reads substep settings from config, with at least one substep so the step length in tick
        // stays finite.
        PhysicsConfigData config = new PhysicsConfigData();
        config.updateFromConfig();
        substeps = Math.max(1, config.substepsPerTick);
        Vector3d gravity = DimensionPhysicsData.getGravity(world);
        double drag = DimensionPhysicsData.of(world).universalDrag().orElse(0f);
        handle = (Long) Native.call("initialize", gravity.x, gravity.y, gravity.z, drag);
        // Set before the try so that close in the catch finds this instance and clears it.
        active = new WeakReference<>(this);
        try {
            Map<BlockPos, BlockState> states = new HashMap<>();
            for (BlockPos p : blocks) if (!world.getBlockState(p).isAir()) states.put(p.offset(PLOT).immutable(), world.getBlockState(p));
            // Exposes only the copied turret blocks and answers air everywhere else. Block
            // entities come from the scene world at the unshifted position.
            BlockGetter view = new BlockGetter() {
                @Override public BlockState getBlockState(BlockPos p) { return states.getOrDefault(p, Blocks.AIR.defaultBlockState()); }
                @Override public BlockEntity getBlockEntity(BlockPos p) { return states.containsKey(p) ? world.getBlockEntity(p.subtract(PLOT)) : null; }
                @Override public FluidState getFluidState(BlockPos p) { return getBlockState(p).getFluidState(); }
                @Override public int getHeight() { return world.getHeight(); }
                @Override public int getMinBuildHeight() { return world.getMinBuildHeight(); }
            };
            BoundingBox3i bounds = BoundingBox3i.from(states.keySet());
            MassTracker mass = MassTracker.build(view, bounds);
            this.mass = mass.getMass();
            this.inertia.set(mass.getInertiaTensor());
            // An empty selection lands in the catch below, which disposes the handle before
            // rethrowing.
            if (mass.getMass() <= 0 || mass.getCenterOfMass() == null) throw new IllegalStateException("Empty turret mass");
            Vector3dc com = mass.getCenterOfMass();
            center = new Vec3(com.x() - PLOT.getX(), com.y(), com.z() - PLOT.getZ());
            // Starts at the rest center raised by TRANSFER_LIFT and 6 blocks back on Z with
            // identity rotation, which is where tick puts the crane at age 0 (z = -6).
            Native.call("createSubLevel", handle, body, new double[]{center.x, center.y + TRANSFER_LIFT, center.z - 6.0, 0, 0, 0, 1});
            // Center of mass and bounds are given in the PLOT-shifted frame that the body's voxels
            // use.
            Native.call("setCenterOfMass", handle, body, com.x(), com.y(), com.z());
            Native.call("setMassPropertiesFrom", handle, body, mass);
            Native.call("setLocalBounds", handle, body, bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ());
            upload(view, states, false, body);
            // A 9 by 9 floor layer at y 0 is read straight from the scene and uploaded as global
            // voxels with id -1.
            Map<BlockPos, BlockState> floor = new HashMap<>();
            for (BlockPos p : BlockPos.betweenClosed(0, 0, 0, 8, 0, 8))
                floor.put(p.immutable(), world.getBlockState(p));
            upload(world, floor, true, -1);
            world.scene.runWith(turret, e -> e.setCenterOfRotation(center));
            // Each rope gets six points from y 8.25 down to 4.75. One end is fixed to the world
            // (-1) at the top, and the other end is on the body at a PLOT-shifted body-frame
            // position.
            for (int n = 0; n < 2; n++) {
                double[] points = new double[18];
                for (int i = 0; i < 6; i++) {
                    points[i * 3] = 2.5 + n * 4;
                    points[i * 3 + 1] = 8.25 - i * 0.7;
                    points[i * 3 + 2] = -1.5;
                }
                ropes[n] = Rapier3D.createRope(handle, 0.04, 0.7, points, 6);
                Rapier3D.setRopeAttachment(handle, ropes[n], -1, 2.5 + n * 4, 8.25, -1.5, false);
                Rapier3D.setRopeAttachment(handle, ropes[n], body, 2.5 + n * 4 + PLOT.getX(), 3.25, 4.5 + PLOT.getZ(), true);
            }
            if (!System.getProperty("arcon.blowout.ponderPreview", "").isEmpty()) CreateArmoredConstructs.LOGGER.info("PONDER_SABLE_NATIVE_CREATED handle={} blocks={} mass={} substeps={}",
                handle, states.size(), mass.getMass(), substeps);
        } catch (Throwable error) {
            close();
            throw new IllegalStateException("Sable Ponder initialization failed", error);
        }
    }

    /**
     * Packs voxels into 16x16x16 sections, one int per cell at index y*256 + z*16 + x. Each cell
     * holds the CORNER neighborhood byte in its low bits and the collider handle plus one from bit
     * 16 up, so an empty cell stays 0. A block at (35, 2, 40) goes to section (2, 0, 2), index
     * 2*256 + 8*16 + 3 = 643.
     */
    private void upload(BlockGetter getter, Map<BlockPos, BlockState> states, boolean global, int id) {
        RapierVoxelColliderBakery bakery = new RapierVoxelColliderBakery(getter);
        Map<BlockPos, int[]> chunks = new HashMap<>();
        for (Map.Entry<BlockPos, BlockState> entry : states.entrySet()) {
            BlockPos p = entry.getKey();
            BlockState state = entry.getValue();
            RapierVoxelColliderData data = colliders.computeIfAbsent(state, bakery::getPhysicsDataForBlock);
            if (data == null) continue;
            // Shifting and masking also work for negative coordinates: x = -1 gives section -1,
            // cell 15.
            BlockPos section = new BlockPos(p.getX() >> 4, p.getY() >> 4, p.getZ() >> 4);
            int[] chunk = chunks.computeIfAbsent(section, key -> new int[16 * 16 * 16]);
            chunk[(p.getY() & 15) * 256 + (p.getZ() & 15) * 16 + (p.getX() & 15)] =
                VoxelNeighborhoodState.CORNER.byteRepresentation() | ((data.handle() + 1) << 16);
        }
        chunks.forEach((section, data) -> Native.call("addChunk", handle, section.getX(), section.getY(), section.getZ(), data, global, id));
    }

    /**
     * Order per tick: animate the crane and rope anchors, run the native tick, apply the
     * stabilizer, step the substeps, clear collisions, read the pose, then update all elements.
     */
    private void tick() {
        if (handle == 0L) return;
        double t = Math.min(1.0, age / 70.0);
        // Smootherstep (6t^5 - 15t^4 + 10t^3) over 70 ticks moves the crane from z -6 to 0, with
        // zero speed at both ends. At age 35, t = 0.5 gives z = -3.
        double z = -6.0 + 6.0 * (t * t * t * (10.0 + t * (-15.0 + 6.0 * t)));
        double y = TRANSFER_LIFT;
        double appear = Math.min(1.0, age / 35.0);
        // Smoothstep fade-in over 35 ticks. At age 0 the elements are forced to zero fade so they
        // do not flash in at full opacity.
        float alpha = (float) (appear * appear * (3.0 - 2.0 * appear));
        world.scene.runWith(turret, e -> {
            if (age == 0) e.forceApplyFade(0f);
            e.setFade(alpha);
        });
        world.scene.runWith(crane, e -> {
            if (age == 0) e.forceApplyFade(0f);
            e.setFade(alpha);
        });
        for (RopeStrandElement[] rope : strands)
            for (RopeStrandElement strand : rope) strand.setFade(alpha);
        world.scene.runWith(crane, e -> e.setAnimatedOffset(new Vec3(0, y, z), age == 0));
        // Rope tops follow the crane. At age 0 they sit at y 6.75 + 1.5 = 8.25 and z 4.5 - 6 =
        // -1.5, which matches where the ropes were created.
        for (int n = 0; n < 2; n++) Rapier3D.setRopeAttachment(handle, ropes[n], -1, 2.5 + n * 4, 6.75 + y, 4.5 + z, false);
        Native.call("tick", handle, 0.05);
        stabilize(t);
        // Splits the 0.05 s tick evenly across the substeps.
        for (int step = 0; step < substeps; step++) Native.call("step", handle, 0.05 / substeps);
        Native.call("clearCollisions", handle);
        Rapier3D.getPose(handle, body, pose);
        // The quaternion is normalized before the Euler angles are taken, and the radians are
        // turned into degrees below for the elements.
        rotation.set(pose[3], pose[4], pose[5], pose[6]).normalize().getEulerAnglesXYZ(angles);
        Vec3 offset = new Vec3(pose[0] - center.x, pose[1] - center.y, pose[2] - center.z);
        Vec3 degrees = new Vec3(Math.toDegrees(angles.x), Math.toDegrees(angles.y), Math.toDegrees(angles.z));
        world.scene.runWith(turret, e -> {
            e.setAnimatedOffset(offset, age == 0);
            e.setAnimatedRotation(degrees, age == 0);
        });
        for (ElementLink<WorldSectionElement> section : attachedSections) {
            world.scene.runWith(section, e -> {
                e.setAnimatedOffset(offset, false);
                e.setAnimatedRotation(degrees, false);
            });
        }
        // Each strand n lies between simulated points n and n+1, so the five strands span the six
        // points.
        for (int n = 0; n < 2; n++) {
            double[] points = Rapier3D.queryRope(handle, ropes[n]);
            for (int i = 0; i < 5; i++) {
                Vec3 a = new Vec3(points[i * 3], points[i * 3 + 1], points[i * 3 + 2]);
                Vec3 b = new Vec3(points[i * 3 + 3], points[i * 3 + 4], points[i * 3 + 5]);
                strands[n][i].lerp(a, b, a.distanceTo(b), 0, 1);
            }
        }
        // When the property is set, logs at ticks 60, 149 and 209 the lowest projected corner of
        // every collision box in the selection.
        if (!System.getProperty("arcon.blowout.ponderPreview", "").isEmpty() && (age == 60 || age == 149 || age == 209)) {
            double minY = Double.POSITIVE_INFINITY;
            for (BlockPos pos : blocks)
                for (AABB box : world.getBlockState(pos).getCollisionShape(world, pos).toAabbs())
                    for (int n = 0; n < 8; n++) minY = Math.min(minY, project(world, new Vec3(
                        pos.getX() + ((n & 1) == 0 ? box.minX : box.maxX),
                        pos.getY() + ((n & 2) == 0 ? box.minY : box.maxY),
                        pos.getZ() + ((n & 4) == 0 ? box.minZ : box.maxZ)
                    )).y);
            CreateArmoredConstructs.LOGGER.info("PONDER_SABLE_NATIVE_POSE tick={} position={} rotation={} minimumShapeY={}", age, offset, degrees, minY);
        }
        age++;
    }

    /**
     * travel is tick's t in the range 0..1, used here to follow the crane's speed curve.
     */
    private void stabilize(double travel) {
        Rapier3D.getPose(handle, body, pose);
        rotation.set(pose[3], pose[4], pose[5], pose[6]).normalize();
        Native.call("getLinearVelocity", handle, body, velocity);
        Native.call("getAngularVelocity", handle, body, angularVelocity);

        // Pull the body towards the carriage's speed profile and damp its tilt back to upright,
        // with gains that ramp up between ticks 60 and 90.
        double settle = Math.clamp((age - 60) / 30.0, 0, 1);
        settle = settle * settle * (3 - 2 * settle);
        // Gains ease from damping 0.7 at age 60 or earlier up to 3.0 at age 90 or later.
        double damping = 0.7 + 2.3 * settle;
        // This is the derivative of tick's crane curve: 6 * 30 t^2 (1-t)^2 per 70 ticks, times 20
        // ticks per second, gives 3600/70 ≈ 51.43 t^2 (1-t)^2 blocks per second.
        double targetSpeed = 51.42857142857142 * travel * travel * (1 - travel) * (1 - travel);
        // Cancels X drift, leaves Y to gravity and the ropes, and pulls Z speed toward the target,
        // scaled by mass, damping and one tick (0.05 s). The impulse is then expressed in the
        // body's rotated frame.
        Vector3d impulse = new Vector3d(-velocity[0], 0, targetSpeed - velocity[2]).mul(mass * damping * 0.05);
        rotation.transformInverse(impulse);

        Vector3d omega = rotation.transformInverse(new Vector3d(angularVelocity));
        // q and -q are the same orientation, so flipping on negative w corrects along the shorter
        // arc.
        double sign = rotation.w < 0 ? -1 : 1;
        Vector3d error = new Vector3d(rotation.x, rotation.y, rotation.z).mul(sign);
        double length = error.length();
        // Turns the vector part into a rotation vector of angle 2 atan2(|v|, |w|), and skips
        // near-zero tilt to avoid dividing by zero. A 10° tilt about X gives about (0.1745, 0, 0).
        if (length > 1.0e-9) error.mul(2.0 * Math.atan2(length, Math.abs(rotation.w)) / length);
        double frequency = 1.2 + 0.8 * settle;
        // PD law: torque = -f^2 * error - 1.9 f * omega, with f going from 1.2 to 2.0 as settle
        // rises.
        Vector3d torque = error.mul(-frequency * frequency).fma(-1.9 * frequency, omega);
        // Multiplying by the inertia tensor makes the angular response independent of the mass
        // distribution, and 0.05 turns the result into one tick's worth.
        inertia.transform(torque).mul(0.05);
        Native.call("applyForceAndTorque", handle, body, impulse.x, impulse.y, impulse.z, torque.x, torque.y, torque.z, false);
    }

    /**
     * Can be called more than once: the handle is zeroed before dispose, so a second call returns
     * at once.
     */
    @Override public void close() {
        if (handle == 0L) return;
        long owned = handle;
        handle = 0L;
        Native.call("dispose", owned);
        if (active.get() == this) active.clear();
        if (!System.getProperty("arcon.blowout.ponderPreview", "").isEmpty())
            CreateArmoredConstructs.LOGGER.info("PONDER_SABLE_NATIVE_DISPOSED handle={}", owned);
    }

    /**
     * Finds the listed static Rapier3D methods by name through reflection and makes them
     * accessible. The startup check requires a one-argument dispose, because close passes only the
     * handle.
     */
    private static final class Native {
        private static final Map<String, Method> methods = new HashMap<>();
        static {
            for (Method method : Rapier3D.class.getDeclaredMethods()) {
                if (Set.of("initialize", "tick", "step", "createSubLevel", "setCenterOfMass", "setMassPropertiesFrom", "setLocalBounds", "addChunk", "clearCollisions", "dispose", "getLinearVelocity", "getAngularVelocity", "applyForceAndTorque").contains(method.getName())) {
                    method.setAccessible(true);
                    methods.put(method.getName(), method);
                }
            }
            if (methods.get("dispose").getParameterCount() != 1) throw new IllegalStateException("Unsupported Rapier lifecycle");
        }
        /**
         * Invokes the method statically with a null receiver. Reflection failures and exceptions
         * thrown inside the method are both wrapped with the method name.
         */
        static Object call(String name, Object... args) {
            try { return methods.get(name).invoke(null, args); }
            catch (ReflectiveOperationException error) { throw new IllegalStateException("Sable Rapier " + name, error); }
        }
    }
}
