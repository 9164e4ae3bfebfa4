/*
 * Identity frame for coordinates already in world space: positions and directions pass through
 * unchanged, and orientation is an identity quaternion.
 */
package com.lordavan.create_armored_constructs.client.aiming.ref;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class WorldReferenceFrame implements ReferenceFrame {

    /**
     * The class has no state, so one shared instance serves every caller, and the private
     * constructor prevents any other instance.
     */
    public static final WorldReferenceFrame INSTANCE = new WorldReferenceFrame();

    private WorldReferenceFrame() {
    }

    @Override
    public Vec3 transformPos(Vec3 local, float partialTick) {
        return local;
    }

    @Override
    public Vec3 transformDir(Vec3 localDir, float partialTick) {
        return localDir;
    }

    @Override
    public Quaternionf getOrientation(float partialTick) {
        // A new Quaternionf is built on each call, so a caller may mutate the result without
        // affecting other callers.
        return new Quaternionf();
    }
}
