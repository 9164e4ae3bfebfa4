// Stand-in for Sable's RigidBodyHandle (not the real class): a view on one body inside its level's pipeline.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class RigidBodyHandle {
    private final ServerSubLevel body;
    private final PhysicsPipeline pipeline;

    protected RigidBodyHandle(ServerSubLevel body, PhysicsPipeline pipeline) {
        this.body = body;
        this.pipeline = pipeline;
    }

    /** Handle of a live body registered with physics, or null. */
    public static RigidBodyHandle of(ServerSubLevel body) {
        if (body == null || body.isRemoved() || body.getRuntimeId() == -1) return null;
        ServerSubLevelContainer container = SubLevelContainer.getContainer(body.getLevel());
        return container == null ? null : new RigidBodyHandle(body, container.physicsSystem().getPipeline());
    }

    public Vector3d getLinearVelocity(Vector3d dest) {
        return pipeline.getLinearVelocity(body, dest);
    }

    public Vector3dc getAngularVelocity() {
        return pipeline.getAngularVelocity(body, new Vector3d());
    }

    public void applyLinearAndAngularImpulse(Vector3dc linearImpulse, Vector3dc angularImpulse, boolean wakeUp) {
        pipeline.applyLinearAndAngularImpulse(body, linearImpulse, angularImpulse, wakeUp);
    }

    public ServerSubLevel getBody() {
        return body;
    }
}
