// Stand-in for Sable's RapierPhysicsPipeline (not the real class): keeps each body's velocities and integrates them into its pose (no collisions, no gravity).
package dev.ryanhcode.sable.physics.impl.rapier;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class RapierPhysicsPipeline implements PhysicsPipeline {
    private final ServerLevel level;
    private final Int2ObjectMap<ServerSubLevel> activeSubLevels = new Int2ObjectOpenHashMap<>();
    private final Map<ServerSubLevel, Vector3d> linear = new HashMap<>();
    private final Map<ServerSubLevel, Vector3d> angular = new HashMap<>();
    private final Set<Long> sections = new java.util.HashSet<>();
    private final Vector3d gravity = new Vector3d(0, -11, 0);
    private double universalDrag;
    private long handle;
    private int nextRuntimeId;

    public RapierPhysicsPipeline(ServerLevel level) {
        this.level = level;
        init(gravity, 0.0);
    }

    public void init(Vector3dc gravity, double universalDrag) {
        this.gravity.set(gravity);
        this.universalDrag = universalDrag;
        this.handle = Rapier3D.initialize(gravity.x(), gravity.y(), gravity.z(), universalDrag);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ServerSubLevel getByRuntimeId(int id) {
        return activeSubLevels.get(id);
    }

    @Override
    public void add(ServerSubLevel subLevel) {
        if (subLevel.getRuntimeId() != -1 && activeSubLevels.get(subLevel.getRuntimeId()) == subLevel) return;
        int id = nextRuntimeId++;
        subLevel.setRuntimeId(id);
        activeSubLevels.put(id, subLevel);
        linear.put(subLevel, new Vector3d());
        angular.put(subLevel, new Vector3d());
    }

    @Override
    public void remove(ServerSubLevel subLevel) {
        if (subLevel.getRuntimeId() != -1) activeSubLevels.remove(subLevel.getRuntimeId());
        linear.remove(subLevel);
        angular.remove(subLevel);
        subLevel.setRuntimeId(-1);
    }

    @Override
    public void physicsTick(double timeStep) {
        for (ServerSubLevel body : activeSubLevels.values()) {
            Vector3d v = linear.get(body);
            Vector3d w = angular.get(body);
            if (v == null || w == null) continue;
            Pose3d pose = body.logicalPose();
            pose.position().fma(timeStep, v);
            double angle = w.length() * timeStep;
            if (angle > 1.0e-12) {
                Quaterniond delta = new Quaterniond().fromAxisAngleRad(w.x / w.length(), w.y / w.length(), w.z / w.length(), angle);
                delta.mul(pose.orientation(), pose.orientation());
                pose.orientation().normalize();
            }
        }
        processCollisionEffects();
    }

    protected void processCollisionEffects() {
        Rapier3D.clearCollisions(handle);
    }

    private Vector3d linearOf(ServerSubLevel body) {
        return linear.computeIfAbsent(body, b -> new Vector3d());
    }

    private Vector3d angularOf(ServerSubLevel body) {
        return angular.computeIfAbsent(body, b -> new Vector3d());
    }

    @Override
    public Vector3d getLinearVelocity(ServerSubLevel subLevel, Vector3d dest) {
        return dest.set(linearOf(subLevel));
    }

    @Override
    public Vector3d getAngularVelocity(ServerSubLevel subLevel, Vector3d dest) {
        return dest.set(angularOf(subLevel));
    }

    @Override
    public void applyLinearAndAngularImpulse(ServerSubLevel subLevel, Vector3dc linearImpulse, Vector3dc angularImpulse, boolean wakeUp) {
        MassTracker mass = subLevel.getMassTracker();
        double m = mass.getMass();
        if (!(m > 0)) return;
        Vector3d dv = subLevel.logicalPose().orientation().transform(new Vector3d(linearImpulse)).div(m);
        linearOf(subLevel).add(dv);
        Matrix3d inertia = new Matrix3d(mass.getInertiaTensor());
        if (Math.abs(inertia.determinant()) > 1.0e-12) {
            Vector3d dw = inertia.invert().transform(new Vector3d(angularImpulse));
            angularOf(subLevel).add(subLevel.logicalPose().orientation().transform(dw));
        }
    }

    @Override
    public void addLinearAndAngularVelocity(ServerSubLevel subLevel, Vector3dc linearVelocity, Vector3dc angularVelocity) {
        linearOf(subLevel).add(linearVelocity);
        angularOf(subLevel).add(angularVelocity);
    }

    @Override
    public void wakeUp(ServerSubLevel subLevel) {
    }

    @Override
    public Pose3d readPose(ServerSubLevel subLevel, Pose3d dest) {
        return dest.set(subLevel.logicalPose());
    }

    @Override
    public void handleChunkSectionAddition(LevelChunkSection section, int sectionX, int sectionY, int sectionZ, boolean isGlobalUpdate) {
        sections.add(SectionPos.asLong(sectionX, sectionY, sectionZ));
    }

    @Override
    public void handleChunkSectionRemoval(int sectionX, int sectionY, int sectionZ) {
        sections.remove(SectionPos.asLong(sectionX, sectionY, sectionZ));
    }

    @Override
    public void handleBlockChange(SectionPos sectionPos, LevelChunkSection section, int relativeX, int relativeY, int relativeZ,
                                  BlockState oldState, BlockState newState) {
    }

    /** Whether a section is currently uploaded as collision. */
    public boolean hasSection(long sectionKey) {
        return sections.contains(sectionKey);
    }
}
