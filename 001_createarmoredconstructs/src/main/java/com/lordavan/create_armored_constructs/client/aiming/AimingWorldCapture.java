package com.lordavan.create_armored_constructs.client.aiming;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
import com.lordavan.create_armored_constructs.block.OpticalObservationUnitBlock;
import com.lordavan.create_armored_constructs.block.OpticalObservationUnitBlockEntity;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class AimingWorldCapture {

    private static float virtualFovDegrees() { return ArconConfigs.client().aiming.virtualFovDegrees.get(); }
    private static float virtualNearPlane() { return ArconConfigs.client().aiming.virtualNearPlane.get(); }
    private static double cameraBackOffset() { return ArconConfigs.client().aiming.cameraBackOffset.get(); }

    private AimingWorldCapture() {}

    private static final LevelRendererCameraState FEED_STATE =
            new LevelRendererCameraState();

    /**
     * True while {@link #capturePreMainRender} is running the secondary
     * {@code renderLevel}.
     */
    private static boolean rendering = false;

    /**
     * Projection matrix, rotation-only frustum matrix and camera position of
     * the capture in progress.
     *
     * <p>Null outside a capture.
     */
    private static Matrix4f captureProjection = null;
    private static Matrix4f captureFrustumMatrix = null;
    private static Vec3 captureCameraPos = null;

    // Reflective accessor for the private Minecraft.mainRenderTarget field.
    // It is pointed at the capture FBO for the duration of the secondary
    // render so consumers of Minecraft.getMainRenderTarget() use the FBO.
    private static final java.lang.reflect.Field MAIN_RT_FIELD;

    static {
        java.lang.reflect.Field f = null;
        try {
            f = Minecraft.class.getDeclaredField("mainRenderTarget");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            try {
                f = Minecraft.class.getDeclaredField("f_91041_");
                f.setAccessible(true);
            } catch (NoSuchFieldException ignored) {
                CreateArmoredConstructs.LOGGER.error("AimingWorldCapture: Minecraft.mainRenderTarget field not found");
            }
        }
        MAIN_RT_FIELD = f;
    }

    /** See {@link #rendering}. */
    public static boolean isCapturing() { return rendering; }

    /** See {@link #captureProjection}. */
    public static Matrix4f captureProjection() { return captureProjection; }
    /** Rotation-only frustum matrix used by the secondary capture render. */
    public static Matrix4f captureFrustumMatrix() { return captureFrustumMatrix; }
    /** World-space camera position for the current secondary capture. */
    public static Vec3 captureCameraPos() { return captureCameraPos; }

    /**
     * Returns the render orientation of the Sable sub-level containing the
     * player's vehicle, or {@code null} when the player isn't mounted, the
     * vehicle is not on a sub-level, no orientation is available, or the
     * orientation is essentially identity. Used to compensate the capture
     * rotation for the player's riding sub-level.
     */
    @Nullable
    private static Quaternionf computeRidingOrientation(Minecraft mc, float partialTick) {
        if (mc.player == null) return null;
        Entity vehicle = mc.player.getVehicle();
        if (vehicle == null) return null;
        Object vehicleSubLevel = SableBridge.getContainingSubLevel(vehicle);
        if (vehicleSubLevel == null) return null;
        Quaternionf q = SableBridge.getRenderOrientation(vehicleSubLevel, partialTick);
        if (q == null) return null;
        // Skip the compensation if the rotation is essentially identity.
        if (Math.abs(q.x) < 1.0E-6f
                && Math.abs(q.y) < 1.0E-6f
                && Math.abs(q.z) < 1.0E-6f) return null;
        return q;
    }

    /**
     * Called before the main level render. While aiming mode is active and the
     * aiming module's paired optical observation unit is powered, renders the
     * world from that unit into the aiming screen FBO, then restores the main
     * camera, render target, renderer camera state and RenderSystem state.
     */
    @SuppressWarnings("deprecation")
    public static void capturePreMainRender(GameRenderer gameRenderer, DeltaTracker deltaTracker,
                                            Camera mainCamera,
                                            org.joml.Matrix4f origFrustumMatrix,
                                            org.joml.Matrix4f origProjectionMatrix) {
        if (rendering) return;  // recursion guard

        AimingModeManager mgr = AimingModeManager.get();
        if (!mgr.isActive()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        if (mc.levelRenderer == null) return;

        BlockPos target = mgr.getTargetPos();
        Direction facing = mgr.getFacing();
        if (target == null || facing == null) return;
        BlockEntity amBe = mc.level.getBlockEntity(target);
        if (!(amBe instanceof AimingModuleBlockEntity am)) return;
        // Aiming powered?
        if (!am.isPowered()) return;
        BlockPos pairedCam = am.getPairedCamera();
        if (pairedCam == null) return;
        BlockEntity camBe = mc.level.getBlockEntity(pairedCam);
        if (!(camBe instanceof OpticalObservationUnitBlockEntity oou)) return;
        if (!oou.isPowered()) return;
        // Re-target: capture from the OOU, not the aiming module.
        BlockState camState = mc.level.getBlockState(pairedCam);
        if (!(camState.getBlock() instanceof OpticalObservationUnitBlock)) return;
        target = pairedCam;
        facing = camState.getValue(HorizontalDirectionalBlock.FACING);

        // Reuse the screen-only FBO.
        var screen = AimingScreenTarget.get();
        screen.ensureInit();
        RenderTarget fbo = screen.getTarget();
        if (fbo == null) return;

        // Snapshot the main-camera state we mutate
        Vec3 origPos = mainCamera.getPosition();
        float origYaw = mainCamera.getYRot();
        float origPitch = mainCamera.getXRot();

        // Snapshot RenderSystem graphics state captured by RenderSystemSnapshot.
        RenderSystemSnapshot rsSnapshot = RenderSystemSnapshot.capture();

        // Cache Minecraft.mainRenderTarget and the window viewport for restoring.
        RenderTarget mainRT = mc.getMainRenderTarget();
        var window = mc.getWindow();
        int savedViewportW = window.getWidth();
        int savedViewportH = window.getHeight();

        // Snapshot the camera fields AND swap the lens state onto the
        // LevelRenderer so the secondary capture renders against the lens's
        // last-known viewpoint instead of the main player camera's state.
        LevelRenderer lr = mc.levelRenderer;
        LevelRendererCameraState oldChunkState = LevelRendererCameraState.capture(lr);
        FEED_STATE.apply(lr);
        // Strip entity shadows from the lens feed; re-enabled once the capture is done.
        var erd = mc.getEntityRenderDispatcher();
        try {
            erd.setRenderShadow(false);
        } catch (Throwable t) {
            CreateArmoredConstructs.LOGGER.warn(
                    "AimingWorldCapture: disable shadow failed: {}", t.toString());
        }

        // Render the secondary pass with an identity model-view matrix.
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        mvStack.pushMatrix();
        mvStack.identity();
        RenderSystem.applyModelViewMatrix();

        boolean swappedRT = false;
        boolean cameraMutated = false;

        // Flip rendering = true for the duration of renderLevel.
        rendering = true;
        try {
            float partialTickRender = deltaTracker.getGameTimeDeltaPartialTick(false);
            Vec3 centerLocal = Vec3.atCenterOf(target);
            Vec3 fwdLocal    = Vec3.atLowerCornerOf(facing.getNormal());
            Vec3 virtPosLocal = centerLocal.add(fwdLocal.scale(cameraBackOffset()));

            Object subLevel              = SableBridge.getContainingSubLevel(mc.level, target);
            Vec3   virtPos               = virtPosLocal;
            Quaternionf subLevelOrient;
            if (subLevel != null) {
                // Transform the sub-level local position into world render coordinates.
                virtPos = SableBridge.localToWorldRender(subLevel, virtPosLocal, partialTickRender);
                subLevelOrient = SableBridge.getRenderOrientation(subLevel, partialTickRender);
                if (subLevelOrient == null) subLevelOrient = new Quaternionf();
            } else {
                // virtPos stays in local coords (vanilla's behavior).
                subLevelOrient = new Quaternionf();
            }

            {
                // Lens rotation from the block facing, rotated by the sub-level orientation.
                Quaternionf localRot = new Quaternionf().rotationYXZ(
                        (float) (-facing.toYRot() * Math.PI / 180.0),
                        0.0F, 0.0F);
                Quaternionf globalRot = new Quaternionf(subLevelOrient).mul(localRot);
                // Remove the player's riding-sub-level rotation from the lens rotation.
                Quaternionf ridingOrientation = computeRidingOrientation(mc, partialTickRender);
                Quaternionf compensated = ridingOrientation != null
                        ? new Quaternionf(ridingOrientation).conjugate().mul(globalRot)
                        : globalRot;
                Vector3f euler = compensated.getEulerAnglesYXZ(new Vector3f());

                // Convert the virtual rotation to Minecraft's yaw/pitch.
                float virtYaw = -(float) Math.toDegrees(euler.y);
                float virtPitch = (float) Math.toDegrees(euler.x);

                mainCamera.setRotation(virtYaw, virtPitch);
                mainCamera.setPosition(virtPos);
                cameraMutated = true;
            }

            float zoomT = mgr.getZoom(deltaTracker.getGameTimeDeltaPartialTick(false));
            float zoomedFovDeg = virtualFovDegrees() * (1.0f - zoomT * AimingModeManager.zoomFovFactor());
            float fovRad = (float) Math.toRadians(zoomedFovDeg);
            float zFar = Math.max(mc.gameRenderer.getDepthFar(), 1024.0F);
            Matrix4f proj = new Matrix4f().perspective(fovRad, 1.0f, virtualNearPlane(), zFar);
            Quaternionf invRot = mainCamera.rotation().conjugate(new Quaternionf());
            Matrix4f frustum = new Matrix4f().rotation(invRot);
            captureProjection = new Matrix4f(proj);
            captureFrustumMatrix = new Matrix4f(frustum);
            captureCameraPos = virtPos;
            RenderSystem.setProjectionMatrix(proj, VertexSorting.DISTANCE_TO_ORIGIN);
            // Swap Minecraft.mainRenderTarget to our FBO for the secondary render.
            if (MAIN_RT_FIELD != null) {
                MAIN_RT_FIELD.set(mc, fbo);
                swappedRT = mc.getMainRenderTarget() == fbo;
            }

            // Compute the fog color from the virtual camera.
            {
                float partialTickColor = deltaTracker.getGameTimeDeltaPartialTick(false);
                try {
                    FogRenderer.setupColor(mainCamera, partialTickColor, mc.level,
                            mc.options.getEffectiveRenderDistance(),
                            mc.gameRenderer.getDarkenWorldAmount(partialTickColor));
                } catch (Throwable t) {
                    CreateArmoredConstructs.LOGGER.warn("AimingWorldCapture: FogRenderer.setupColor failed: {}", t.toString());
                }
            }

            // Sync the FBO's clear color to the fog color
            float[] cc = new float[4];
            org.lwjgl.opengl.GL11.glGetFloatv(org.lwjgl.opengl.GL11.GL_COLOR_CLEAR_VALUE, cc);
            fbo.setClearColor(cc[0], cc[1], cc[2], 1.0f);

            FogRenderer.setupNoFog();

            fbo.clear(Minecraft.ON_OSX);
            fbo.bindWrite(true);
            // Viewport must match the FBO being bound.
            RenderSystem.viewport(0, 0, fbo.width, fbo.height);
            RenderSystem.enableCull();

            lr.prepareCullFrustum(virtPos, frustum, proj);
            lr.renderLevel(deltaTracker, false, mainCamera, gameRenderer,
                    gameRenderer.lightTexture(), frustum, proj);
            FEED_STATE.copyFrom(lr);
        } catch (Throwable t) {
            CreateArmoredConstructs.LOGGER.warn(
                    "AimingWorldCapture: secondary renderLevel failed: {}", t.toString(), t);
        } finally {
            // Restore Minecraft.mainRenderTarget first.
            if (swappedRT && MAIN_RT_FIELD != null) {
                try { MAIN_RT_FIELD.set(mc, mainRT); } catch (IllegalAccessException e) {CreateArmoredConstructs.LOGGER.error("Failed to restore mainRT");}
            }
            if (cameraMutated) {
                mainCamera.setRotation(origYaw, origPitch);
                mainCamera.setPosition(origPos);
            }

            oldChunkState.apply(lr);
            mvStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            rsSnapshot.apply();

            mainRT.bindWrite(true);
            RenderSystem.viewport(0, 0, savedViewportW, savedViewportH);

            try {
                lr.prepareCullFrustum(origPos, origFrustumMatrix, origProjectionMatrix);
            } catch (Throwable t) {
                CreateArmoredConstructs.LOGGER.warn(
                        "AimingWorldCapture: failed to restore cull frustum: {}", t.toString());
            }

            // Restore entity shadow setting.
            try {
                erd.setRenderShadow(true);
            } catch (Throwable t) {
                CreateArmoredConstructs.LOGGER.warn(
                        "AimingWorldCapture: restore shadow failed: {}", t.toString());
            }
            captureProjection = null;
            captureFrustumMatrix = null;
            captureCameraPos = null;
            rendering = false;
        }
    }
}
