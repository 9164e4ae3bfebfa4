package com.lordavan.create_armored_constructs.client.aiming;

import com.lordavan.create_armored_constructs.block.AimingBinds;
import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
import com.lordavan.create_armored_constructs.client.render.viewport.ViewportContext;
import com.lordavan.create_armored_constructs.client.render.viewport.ViewportRegistry;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side aiming: locks the player's orientation and movement while aim mode is
 * active, drives the main camera's yaw/pitch from the active {@link ViewportContext}
 * (falling back to the locked facing), narrows the FOV to the turret face, and polls
 * the AimingModule's binds.
 */
@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class AimingCameraHandler {

    private AimingCameraHandler() {}

    private static boolean loggedFirstOverride = false;
    private static boolean loggedFullBlend = false;
    private static int debugTickCounter = 0;

    /**
     * Sets the camera position through Camera.setPosition and also writes the
     * position field directly.
     */
    private static void forceSetCameraPos(Camera camera, Vec3 pos) {
        camera.setPosition(pos.x, pos.y, pos.z);
        camera.position = pos;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        AimingModeManager mgr = AimingModeManager.get();
        Minecraft mc = Minecraft.getInstance();

        // Aim / thermal binds are polled only while aim mode is active and no screen is open.
        if (mgr.isActive() && mc.screen == null) {
            mgr.setRmbHeld(isAimButtonDown(mgr));
            mgr.setThermalHeld(isThermalButtonDown(mgr));
            // The rangefinder bind is not polled.
            mgr.setRangefinderHeld(false);
        } else {
            mgr.setRmbHeld(false);
            mgr.setThermalHeld(false);
            mgr.setRangefinderHeld(false);
        }
        // The manager ticks every client tick, whether or not aim mode is active.
        mgr.tick();

        // Player-orientation lock — runs only while aim mode is active and no screen is open.
        // Camera angles are set in onComputeCameraAngles. Camera position is untouched.
        if (!mgr.isActive() || mc.player == null || mc.screen != null) return;

        LocalPlayer player = mc.player;

        player.setYRot(mgr.getLockedYaw());
        player.setXRot(mgr.getLockedPitch());
        player.yRotO = mgr.getLockedYaw();
        player.xRotO = mgr.getLockedPitch();
        player.setYHeadRot(mgr.getLockedYaw());
        player.setYBodyRot(mgr.getLockedYaw()); // body model faces locked direction

        player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
        // Pin the player's horizontal position to the locked position when not aiming
        // from a sub-level.
        if (mgr.getLockedPos() != null && mgr.getTargetSubLevel() == null) {
            player.setPos(mgr.getLockedPos().x, player.getY(), mgr.getLockedPos().z);
        }

        // Escape or sneak exits aim mode.
        long window = mc.getWindow().getWindow();
        boolean esc = InputConstants.isKeyDown(window, InputConstants.KEY_ESCAPE);
        boolean sneak = mc.options.keyShift.isDown();
        if (esc || sneak) {
            mgr.exit();
        }
    }

    /**
     * Hide the held-item hand while in aim mode — otherwise the vanilla first-person
     * hand draws in the bottom-centre of the viewport.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (AimingModeManager.get().isActive()) event.setCanceled(true);
    }

    /**
     * Hard-lock WASD and jump input while aim mode is engaged. The vanilla
     * keyboard-to-Input translation runs right before this event fires, so we
     * override here and the player entity's tick can't read the keys.
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        AimingModeManager mgr = AimingModeManager.get();
        if (!mgr.isActive()) return;
        net.minecraft.client.player.Input input = event.getInput();
        input.forwardImpulse = 0;
        input.leftImpulse = 0;
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.jumping = false;
    }

    /**
     * While aiming, the active {@link ViewportContext} provides the main camera's yaw/pitch.
     * The camera position and the player's rotation are not touched here.
     *
     * If no context is published, the camera falls back to the facing from
     * {@link AimingModeManager#getFacing()} with zero pitch.
     */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        AimingModeManager mgr = AimingModeManager.get();
        if (!mgr.isActive() || mgr.getFacing() == null) return;
        // Leave vanilla angles in place during world capture.
        if (AimingWorldCapture.isCapturing()) return;

        // Only the main camera is overridden.
        Minecraft mc = Minecraft.getInstance();
        if (event.getCamera() != mc.gameRenderer.getMainCamera()) return;

        float partialTick = (float) event.getPartialTick();

        // Refresh the viewport once per frame; the active context is read back below.
        mgr.refreshViewportForFrame(partialTick);
        ViewportRegistry.get().active().ifPresentOrElse(
                ctx -> {
                    event.setYaw(ctx.yawDegrees());
                    event.setPitch(ctx.pitchDegrees());
                },
                () -> {
                    // Fallback — no context published. Snap to the locked facing.
                    Direction facing = mgr.getFacing();
                    event.setYaw(facing.toYRot());
                    event.setPitch(0f);
                });
    }

    /**
     * Sets the main camera's vertical FOV while aiming so that the turret face's effective
     * half-width (0.5 / viewportFillRatio) at the camera-to-face distance spans the window
     * horizontally. Skipped during world capture and when the camera is too close to the face.
     */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        AimingModeManager mgr = AimingModeManager.get();
        if (!mgr.isActive()) return;
        if (AimingWorldCapture.isCapturing()) return;
        // Only the main camera is overridden.
        Minecraft mc = Minecraft.getInstance();
        if (event.getCamera() != mc.gameRenderer.getMainCamera()) return;

        Window window = mc.getWindow();
        float aspect = (float) window.getWidth() / (float) window.getHeight();
        if (aspect <= 0f || !Float.isFinite(aspect)) return;

        // Camera-to-front-face distance; too close (or past the face) leaves the FOV alone.
        double faceDistance = AimingModeManager.cameraDistanceFront() - 0.5;
        if (faceDistance <= 0.05) return;

        float halfWidthEff = 0.5f / AimingModeManager.viewportFillRatio();

        double fovVRad = 2.0 * Math.atan(halfWidthEff / (faceDistance * aspect));
        double fovVDeg = Math.toDegrees(fovVRad);
        event.setFOV(fovVDeg);
    }

    /**
     * Polls the AimingModule's aim bind directly.
     */
    private static boolean isAimButtonDown(AimingModeManager mgr) {
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = mgr.getTargetPos();
        if (mc.level == null || pos == null) return false;
        BlockEntity be = mc.level.getBlockEntity(pos);
        if (!(be instanceof AimingModuleBlockEntity ame)) return false;
        String keyName = ame.getBind("button_03");
        if (keyName == null || keyName.equals(AimingBinds.UNBOUND)) return false;
        // An invalid saved key name would throw out of this per-tick poll. Catch it,
        // warn once per fingerprint, treat as unbound.
        InputConstants.Key key;
        try {
            key = InputConstants.getKey(keyName);
        } catch (IllegalArgumentException ex) {
            warnInvalidBindOnce(ame, keyName);
            return false;
        }
        long window = mc.getWindow().getWindow();
        return switch (key.getType()) {
            case KEYSYM -> InputConstants.isKeyDown(window, key.getValue());
            case MOUSE -> org.lwjgl.glfw.GLFW.glfwGetMouseButton(window, key.getValue()) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
            case SCANCODE -> false;
        };
    }

    // Bind-name fingerprints already warned about, capped at 64 entries (oldest
    // dropped first). One log line per distinct (pos, keyName).
    private static final java.util.Set<String> INVALID_BIND_WARNED =
            java.util.Collections.newSetFromMap(new java.util.LinkedHashMap<String, Boolean>() {
                @Override
                protected boolean removeEldestEntry(java.util.Map.Entry<String, Boolean> eldest) {
                    return size() > 64;
                }
            });

    private static void warnInvalidBindOnce(AimingModuleBlockEntity be, String keyName) {
        String fingerprint = be.getBlockPos() + "|" + keyName;
        if (INVALID_BIND_WARNED.add(fingerprint)) {
            com.lordavan.create_armored_constructs.CreateArmoredConstructs.LOGGER.warn(
                    "[Arcon] Unknown key name '{}' in AimingModule binds at {}; treating as unbound. Reassign it via block GUI.",
                    keyName, be.getBlockPos());
        }
    }

    private static boolean isThermalButtonDown(AimingModeManager mgr) {
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = mgr.getTargetPos();
        if (mc.level == null || pos == null) return false;
        BlockEntity be = mc.level.getBlockEntity(pos);
        if (!(be instanceof AimingModuleBlockEntity ame)) return false;
        if (!ame.hasAdjacentThermalModule()) return false;
        String keyName = ame.getBind("button_04");
        if (keyName == null || keyName.equals(AimingBinds.UNBOUND)) return false;
        // Invalid key name (see isAimButtonDown): thermal bind silently disables.
        InputConstants.Key key;
        try {
            key = InputConstants.getKey(keyName);
        } catch (IllegalArgumentException ex) {
            return false;
        }
        long window = mc.getWindow().getWindow();
        return switch (key.getType()) {
            case KEYSYM -> InputConstants.isKeyDown(window, key.getValue());
            case MOUSE -> org.lwjgl.glfw.GLFW.glfwGetMouseButton(window, key.getValue()) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
            case SCANCODE -> false;
        };
    }

    /**
     * Polls the AimingModule's rangefinder bind. Returns false when no key is bound.
     */
    private static boolean isRangefinderButtonDown(AimingModeManager mgr) {
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = mgr.getTargetPos();
        if (mc.level == null || pos == null) return false;
        BlockEntity be = mc.level.getBlockEntity(pos);
        if (!(be instanceof AimingModuleBlockEntity ame)) return false;
        String keyName = ame.getBind("button_05");
        if (keyName == null || keyName.equals(AimingBinds.UNBOUND)) return false;
        // Invalid key name (see isAimButtonDown): rangefinder bind silently disables.
        InputConstants.Key key;
        try {
            key = InputConstants.getKey(keyName);
        } catch (IllegalArgumentException ex) {
            return false;
        }
        long window = mc.getWindow().getWindow();
        return switch (key.getType()) {
            case KEYSYM -> InputConstants.isKeyDown(window, key.getValue());
            case MOUSE -> org.lwjgl.glfw.GLFW.glfwGetMouseButton(window, key.getValue()) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
            case SCANCODE -> false;
        };
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Linear lerp on the wrapped angular diff — avoids spinning the long way around when going 350° → 10°. */
    private static float lerpAngle(float a, float b, float t) {
        float diff = ((b - a) % 360f + 540f) % 360f - 180f;
        return a + diff * t;
    }
}
