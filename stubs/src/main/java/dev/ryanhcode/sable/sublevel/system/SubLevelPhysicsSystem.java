// Stand-in for Sable's SubLevelPhysicsSystem (not the real class): owns a level's physics pipeline.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline;
import net.minecraft.server.level.ServerLevel;

public class SubLevelPhysicsSystem {
    private final RapierPhysicsPipeline pipeline;

    public SubLevelPhysicsSystem(ServerLevel level) {
        this.pipeline = new RapierPhysicsPipeline(level);
    }

    public static SubLevelPhysicsSystem get(ServerLevel level) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        return container == null ? null : container.physicsSystem();
    }

    public PhysicsPipeline getPipeline() {
        return pipeline;
    }

    /** Advances the pipeline by one game tick (0.05 s). */
    public void tick() {
        pipeline.physicsTick(0.05);
    }
}
