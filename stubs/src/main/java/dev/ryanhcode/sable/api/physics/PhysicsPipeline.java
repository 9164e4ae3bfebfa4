// Stand-in for Sable's PhysicsPipeline (not the real class): the physics world of a level as the mod talks to it.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface PhysicsPipeline {
    void add(ServerSubLevel subLevel);

    void remove(ServerSubLevel subLevel);

    void physicsTick(double timeStep);

    /** World-space linear velocity of the body, written into {@code dest}. */
    Vector3d getLinearVelocity(ServerSubLevel subLevel, Vector3d dest);

    /** World-space angular velocity of the body, written into {@code dest}. */
    Vector3d getAngularVelocity(ServerSubLevel subLevel, Vector3d dest);

    /** Applies a body-frame linear impulse and angular impulse. */
    void applyLinearAndAngularImpulse(ServerSubLevel subLevel, Vector3dc linearImpulse, Vector3dc angularImpulse, boolean wakeUp);

    /** Adds world-space linear and angular velocity. */
    void addLinearAndAngularVelocity(ServerSubLevel subLevel, Vector3dc linear, Vector3dc angular);

    void wakeUp(ServerSubLevel subLevel);

    /** Copies the body's current pose into {@code dest} and returns it. */
    Pose3d readPose(ServerSubLevel subLevel, Pose3d dest);

    void handleChunkSectionAddition(LevelChunkSection section, int sectionX, int sectionY, int sectionZ, boolean isGlobalUpdate);

    void handleChunkSectionRemoval(int sectionX, int sectionY, int sectionZ);

    void handleBlockChange(SectionPos sectionPos, LevelChunkSection section, int relativeX, int relativeY, int relativeZ,
                           BlockState oldState, BlockState newState);
}
