// Stand-in for Sable's Rapier3D native bridge (not the real class): plain Java bookkeeping of worlds, bodies and ropes; no native physics.
package dev.ryanhcode.sable.physics.impl.rapier;

import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class Rapier3D {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final AtomicLong NEXT_ROPE = new AtomicLong(1);
    private static final AtomicInteger NEXT_BODY = new AtomicInteger();
    private static final Map<Long, World> WORLDS = new ConcurrentHashMap<>();

    private static final class Body {
        final double[] pose = {0, 0, 0, 0, 0, 0, 1};
        final double[] linear = new double[3];
        final double[] angular = new double[3];
        double mass = 1.0;
    }

    private static final class World {
        final double[] gravity;
        final double drag;
        final Map<Integer, Body> bodies = new HashMap<>();
        final Map<Long, double[]> ropes = new HashMap<>();

        World(double gx, double gy, double gz, double drag) {
            this.gravity = new double[]{gx, gy, gz};
            this.drag = drag;
        }
    }

    private Rapier3D() {
    }

    private static World world(long handle) {
        return WORLDS.get(handle);
    }

    private static Body body(long handle, int id) {
        World w = world(handle);
        return w == null ? new Body() : w.bodies.computeIfAbsent(id, k -> new Body());
    }

    public static long initialize(double gx, double gy, double gz, double universalDrag) {
        long handle = NEXT_HANDLE.getAndIncrement();
        WORLDS.put(handle, new World(gx, gy, gz, universalDrag));
        return handle;
    }

    public static void dispose(long handle) {
        WORLDS.remove(handle);
    }

    public static int nextBodyID() {
        return NEXT_BODY.getAndIncrement();
    }

    public static void tick(long handle, double timeStep) {
    }

    /** Integrates body velocities into their positions (no gravity, no collisions). */
    public static void step(long handle, double timeStep) {
        World w = world(handle);
        if (w == null) return;
        for (Body b : w.bodies.values()) {
            for (int i = 0; i < 3; i++) b.pose[i] += b.linear[i] * timeStep;
        }
    }

    public static double[] clearCollisions(long handle) {
        return new double[0];
    }

    public static void createSubLevel(long handle, int id, double[] pose) {
        Body b = body(handle, id);
        System.arraycopy(pose, 0, b.pose, 0, Math.min(7, pose.length));
    }

    public static void setCenterOfMass(long handle, int id, double x, double y, double z) {
        body(handle, id);
    }

    public static void setMassPropertiesFrom(long handle, int id, MassTracker mass) {
        if (mass != null && mass.getMass() > 0) body(handle, id).mass = mass.getMass();
    }

    public static void setLocalBounds(long handle, int id, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        body(handle, id);
    }

    public static void addChunk(long handle, int x, int y, int z, int[] data, boolean global, int id) {
    }

    public static void getPose(long handle, int id, double[] dest) {
        System.arraycopy(body(handle, id).pose, 0, dest, 0, Math.min(7, dest.length));
    }

    public static void getLinearVelocity(long handle, int id, double[] dest) {
        System.arraycopy(body(handle, id).linear, 0, dest, 0, Math.min(3, dest.length));
    }

    public static void getAngularVelocity(long handle, int id, double[] dest) {
        System.arraycopy(body(handle, id).angular, 0, dest, 0, Math.min(3, dest.length));
    }

    /** Applies a linear impulse (as velocity change impulse / mass); torque is ignored. */
    public static void applyForceAndTorque(long handle, int id, double fx, double fy, double fz,
                                           double tx, double ty, double tz, boolean local) {
        Body b = body(handle, id);
        b.linear[0] += fx / b.mass;
        b.linear[1] += fy / b.mass;
        b.linear[2] += fz / b.mass;
    }

    public static long createRope(long handle, double radius, double segmentLength, double[] points, int pointCount) {
        long id = NEXT_ROPE.getAndIncrement();
        World w = world(handle);
        if (w != null) w.ropes.put(id, points.clone());
        return id;
    }

    /** Moves the rope's first (end = false) or last (end = true) point to the given position. */
    public static void setRopeAttachment(long handle, long rope, int body, double x, double y, double z, boolean end) {
        World w = world(handle);
        double[] points = w == null ? null : w.ropes.get(rope);
        if (points == null || points.length < 3) return;
        int i = end ? points.length - 3 : 0;
        points[i] = x;
        points[i + 1] = y;
        points[i + 2] = z;
    }

    public static double[] queryRope(long handle, long rope) {
        World w = world(handle);
        double[] points = w == null ? null : w.ropes.get(rope);
        return points == null ? new double[0] : points.clone();
    }
}
