package com.lordavan.create_armored_constructs.client.aiming;

import com.lordavan.create_armored_constructs.mixin.LevelRendererAccessor;

import net.minecraft.client.renderer.LevelRenderer;

/**
 * Snapshot of {@link LevelRenderer}'s private per-render camera-tracking
 * fields. When we capture into a lens we save these fields, set them to the
 * lens's last-known viewpoint, then restore them at the end so the main
 * player render state is untouched.
 */
public final class LevelRendererCameraState {

    private int lastCameraSectionX = Integer.MIN_VALUE;
    private int lastCameraSectionY = Integer.MIN_VALUE;
    private int lastCameraSectionZ = Integer.MIN_VALUE;
    private double prevCamX = Double.MIN_VALUE;
    private double prevCamY = Double.MIN_VALUE;
    private double prevCamZ = Double.MIN_VALUE;
    private double prevCamRotX = Double.MIN_VALUE;
    private double prevCamRotY = Double.MIN_VALUE;

    private int lastViewDistance = -1;

    /**
     * Copy the current LevelRenderer fields into this instance.
     */
    public void copyFrom(LevelRenderer lr) {
        var acc = (LevelRendererAccessor) lr;
        this.lastViewDistance = acc.arcon$getLastViewDistance();
        this.lastCameraSectionX = acc.arcon$getLastCameraSectionX();
        this.lastCameraSectionY = acc.arcon$getLastCameraSectionY();
        this.lastCameraSectionZ = acc.arcon$getLastCameraSectionZ();
        this.prevCamX = acc.arcon$getPrevCamX();
        this.prevCamY = acc.arcon$getPrevCamY();
        this.prevCamZ = acc.arcon$getPrevCamZ();
        this.prevCamRotX = acc.arcon$getPrevCamRotX();
        this.prevCamRotY = acc.arcon$getPrevCamRotY();
    }

    /** Capture a snapshot from the live renderer. */
    public static LevelRendererCameraState capture(LevelRenderer lr) {
        LevelRendererCameraState inst = new LevelRendererCameraState();
        inst.copyFrom(lr);
        return inst;
    }

    /** Write this snapshot's values into the live renderer's private fields. */
    public void apply(LevelRenderer lr) {
        var acc = (LevelRendererAccessor) lr;
        acc.arcon$setLastViewDistance(this.lastViewDistance);
        acc.arcon$setLastCameraSectionX(this.lastCameraSectionX);
        acc.arcon$setLastCameraSectionY(this.lastCameraSectionY);
        acc.arcon$setLastCameraSectionZ(this.lastCameraSectionZ);
        acc.arcon$setPrevCamX(this.prevCamX);
        acc.arcon$setPrevCamY(this.prevCamY);
        acc.arcon$setPrevCamZ(this.prevCamZ);
        acc.arcon$setPrevCamRotX(this.prevCamRotX);
        acc.arcon$setPrevCamRotY(this.prevCamRotY);
    }
}
