/*
 * Converts frame-local positions and directions into world space and reports the frame's
 * orientation, each evaluated at a render partial tick.
 */
package com.lordavan.create_armored_constructs.client.aiming.ref;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public interface ReferenceFrame {

    Vec3 transformPos(Vec3 local, float partialTick);

    Vec3 transformDir(Vec3 localDir, float partialTick);

    Quaternionf getOrientation(float partialTick);
}
