/*
 * Implements the frame by passing each conversion to SableBridge's render-time methods, along with
 * the wrapped sub-level object and the partial tick unchanged.
 */
package com.lordavan.create_armored_constructs.client.aiming.ref;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class SableReferenceFrame implements ReferenceFrame {

    private final Object subLevel;

    public SableReferenceFrame(Object subLevel) {
        // The sub-level is held untyped as Object, so this null check is its only validation;
        // because the field is final and set only here, bridge calls never receive null.
        if (subLevel == null) {
            throw new IllegalArgumentException("subLevel must not be null");
        }
        this.subLevel = subLevel;
    }

    public Object getSubLevel() {
        return subLevel;
    }

    @Override
    public Vec3 transformPos(Vec3 local, float partialTick) {
        return SableBridge.localToWorldRender(subLevel, local, partialTick);
    }

    @Override
    public Vec3 transformDir(Vec3 localDir, float partialTick) {
        return SableBridge.transformDirectionRender(subLevel, localDir, partialTick);
    }

    @Override
    public Quaternionf getOrientation(float partialTick) {
        return SableBridge.getRenderOrientation(subLevel, partialTick);
    }
}
