package com.lordavan.create_armored_constructs.client.aiming;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.AimingModuleBlock;
import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
import com.lordavan.create_armored_constructs.client.aiming.ref.ReferenceFrame;
import com.lordavan.create_armored_constructs.client.aiming.ref.SableReferenceFrame;
import com.lordavan.create_armored_constructs.client.aiming.ref.WorldReferenceFrame;
import com.lordavan.create_armored_constructs.client.render.viewport.ProjectionProfile;
import com.lordavan.create_armored_constructs.client.render.viewport.ViewportContext;
import com.lordavan.create_armored_constructs.client.render.viewport.ViewportRegistry;
import com.lordavan.create_armored_constructs.client.render.viewport.projection.PerspectiveProjection;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.simibubi.create.AllSoundEvents;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class AimingModeManager {
    private static final AimingModeManager INSTANCE = new AimingModeManager();
    public static final float BLOCK_HALF_DEPTH = 0.5F;
    public static final float BLOCK_HALF_WIDTH = 0.5F;

    public static AimingModeManager get() {
        return INSTANCE;
    }

    /** Maximum player-to-block distance before aiming mode exits. */
    public static double maxDistance() {
        return ArconConfigs.client().aiming.maxDistance.get();
    }

    /** Distance from the block center, along its facing, at which the camera sits. */
    public static double cameraDistanceFront() {
        return ArconConfigs.client().aiming.cameraDistanceFront.get();
    }

    /** Configured viewport fill ratio. */
    public static float viewportFillRatio() {
        return ArconConfigs.client().aiming.viewportFillRatio.get();
    }

    private boolean active = false;
    private BlockPos targetPos;
    private Direction facing;

    // null when the target is in the static world, non-null when it's on a sub-level.
    private Object targetSubLevel = null;
    // Selected once per aiming session — SableReferenceFrame or WorldReferenceFrame.
    // Used by all viewport-building methods for per-frame coordinate transforms.
    private ReferenceFrame referenceFrame = WorldReferenceFrame.INSTANCE;

    // Locked at enter() so the player does not "fight" the camera direction.
    private float lockedYaw = 0f;
    private float lockedPitch = 0f;
    private Vec3 lockedPos = null;

    // Local mirror of the currently-pushed viewport.
    private ViewportContext activeViewport = null;

    private final LerpedFloat blurProgress = LerpedFloat.linear().startWithValue(0);
    private final LerpedFloat zoomProgress = LerpedFloat.linear().startWithValue(0);
    private boolean rmbHeld = false;
    private boolean rmbHeldPrev = false;
    private boolean thermalHeld = false;
    private boolean thermalHeldPrev = false;

    public boolean isRangefinderHeld() { return rangefinderHeld; }

    /** Ticks the rangefinder must be held before the verdict is considered warmed up. */
    public static int rangefinderWarmupTicks() {
        return ArconConfigs.client().aiming.rangefinderWarmupTicks.get();
    }

    public int getRangefinderHoldTicks() { return rangefinderHoldTicks; }
    public boolean isRangefinderWarmedUp() {
        return rangefinderHoldTicks >= rangefinderWarmupTicks();
    }

    private float thermalFadeVal = 1.0f;
    private final LerpedFloat thermalFade = LerpedFloat.linear().startWithValue(1);
    private boolean transitionTargetThermal = false;
    private boolean inThermalTransition = false;
    private int transitionDelayTicks = 0;
    private boolean isTurningOnTransition = false;
    private float noiseFactor = 1.0f;

    // Suppresses an RMB press that's still held from the input that entered aiming mode.
    private boolean ignoreInitialRmb = false;

    // Ticks remaining during which the blur is chased toward 1.0.
    private int blurKickTicks = 0;

    private static int blurKickTicksEnter() {
        return ArconConfigs.client().aiming.blurKickTicksEnter.get();
    }

    private static int blurKickTicksZoom() {
        return ArconConfigs.client().aiming.blurKickTicksZoom.get();
    }

    private static double blurChase() {
        return ArconConfigs.client().aiming.blurChase.get();
    }


    /** Configured FOV reduction multiplier for RMB zoom. */
    public static float zoomFovFactor() {
        return ArconConfigs.client().aiming.zoomFovFactor.get();
    }

    // false is normal vision, true is thermal
    private boolean thermalVisionActive = false;
    
    // Rangefinder lens state (Button 5)
    private boolean rangefinderHeld = false;
    // Ticks Button 5 has been held; compared against rangefinderWarmupTicks().
    private int rangefinderHoldTicks = 0;

    public boolean isThermalVisionActive() { return thermalVisionActive; }

    private AimingModeManager() {}

    public boolean isActive() { return active; }
    public BlockPos getTargetPos() { return targetPos; }
    public Direction getFacing() { return facing; }
    public float getLockedYaw() { return lockedYaw; }
    public float getLockedPitch() { return lockedPitch; }
    public Vec3 getLockedPos() { return lockedPos; }

    public float getBlur(float partialTick) { return blurProgress.getValue(partialTick); }
    public float getZoom(float partialTick) { return zoomProgress.getValue(partialTick); }
    public float getThermalFade(float partialTick) { return thermalFade.getValue(partialTick); }
    public float getNoiseFactor() { return noiseFactor; }

    public void setRmbHeld(boolean held) {
        rmbHeld = held;
    }
    public void setThermalHeld(boolean held) {
        thermalHeld = held;
    }
    
    public void setRangefinderHeld(boolean held) {
        rangefinderHeld = held;
        if (held) {
            if (rangefinderHoldTicks < Integer.MAX_VALUE) rangefinderHoldTicks++;
        } else {
            rangefinderHoldTicks = 0;
        }
    }

    /**
     * Enters aiming mode for the given block. If already active on another
     * block, exits first.
     */
    public void enter(BlockPos pos, Direction facing) {
        // Re-enter for the same block is a no-op.
        if (active && pos.equals(targetPos)) return;
        if (active) exit();

        this.targetPos = pos.immutable();
        this.facing = facing;
        this.active = true;

        // Capture player pose as the locked baseline.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            lockedYaw = mc.player.getYRot();
            lockedPitch = mc.player.getXRot();
            lockedPos = mc.player.position();
        }

        // Detect Sable sub-level containing the block.
        this.targetSubLevel = mc.level == null ? null : SableBridge.getContainingSubLevel(mc.level, pos);
        this.referenceFrame = (targetSubLevel != null)
                ? new SableReferenceFrame(targetSubLevel)
                : WorldReferenceFrame.INSTANCE;
        if (targetSubLevel != null) {
            // Diagnostic: log the sub-level's render orientation and how it
            // transforms the local forward direction (0, 0, 1).
            Quaternionf q = SableBridge.getRenderOrientation(targetSubLevel, 1.0f);
            Vec3 testFwdLocal = new Vec3(0, 0, 1);
            Vec3 testFwdWorld = SableBridge.transformDirectionRender(targetSubLevel, testFwdLocal, 1.0f);
            CreateArmoredConstructs.LOGGER.debug(
                    "[AimMode] enter Sable diag: subLevelClass={}, orientation=({},{},{},{}), testFwd local(0,0,1) -> world({},{},{})",
                    targetSubLevel.getClass().getName(),
                    q.x, q.y, q.z, q.w,
                    testFwdWorld.x, testFwdWorld.y, testFwdWorld.z);
        }
        diagFramesLogged = 0;

        activeViewport = buildAimingViewport(pos, facing, 1.0f);
        ViewportRegistry.get().push(activeViewport);

        if (mc.level != null) {
            Vec3 localCenter = Vec3.atCenterOf(pos);
            Vec3 worldCenter = SableBridge.projectOutOfSubLevel(mc.level, localCenter);
            CreateArmoredConstructs.LOGGER.debug(
                    "[AimMode] enter: blockPos={}, facing={}, targetSubLevel={}, localCenter=({},{},{}), worldCenter=({},{},{}), viewport.pos={}, yaw={}, pitch={}",
                    pos, facing, targetSubLevel,
                    localCenter.x, localCenter.y, localCenter.z,
                    worldCenter.x, worldCenter.y, worldCenter.z,
                    activeViewport.position(),
                    activeViewport.yawDegrees(), activeViewport.pitchDegrees());
        }

        blurProgress.startWithValue(1);
        blurKickTicks = blurKickTicksEnter();
        zoomProgress.startWithValue(0);
        thermalFadeVal = 1.0f;
        thermalFade.startWithValue(1);
        inThermalTransition = false;
        transitionTargetThermal = false;
        transitionDelayTicks = 0;
        isTurningOnTransition = false;
        noiseFactor = 1.0f;
        rmbHeld = false;
        rmbHeldPrev = false;
        // Suppress an RMB still held from the input that triggered entry.
        // Cleared once RMB is released, so a fresh press after release still
        // fires zoom normally.
        ignoreInitialRmb = true;
    }

    /** Exits aiming mode and pops the viewport. Idempotent. */
    public void exit() {
        if (!active) return;
        active = false;
        ignoreInitialRmb = false;
        if (activeViewport != null) {
            try {
                ViewportRegistry.get().pop(this);
            } catch (IllegalStateException e) {
                // Should not happen under normal flow; log and attempt recovery
                // by emergency-clearing the registry.
                CreateArmoredConstructs.LOGGER.warn(
                        "AimingModeManager.exit(): viewport pop failed — {}", e.toString());
                ViewportRegistry.get().emergencyClear("aiming-mode exit pop failed");
            }
            activeViewport = null;
        }
        targetPos = null;
        facing = null;
        lockedPos = null;
        targetSubLevel = null;
        referenceFrame = WorldReferenceFrame.INSTANCE;
        diagFramesLogged = 0;
        blurProgress.startWithValue(0);
        zoomProgress.startWithValue(0);
        thermalFadeVal = 1.0f;
        thermalFade.startWithValue(1);
        inThermalTransition = false;
        transitionTargetThermal = false;
        transitionDelayTicks = 0;
        isTurningOnTransition = false;
        noiseFactor = 1.0f;
        blurKickTicks = 0;
        rmbHeld = false;
        rmbHeldPrev = false;
        thermalHeld = false;
        thermalHeldPrev = false;
        thermalVisionActive = false;
        rangefinderHeld = false;
        rangefinderHoldTicks = 0;
        // lockedYaw/lockedPitch are not reset here.
    }

    /**
     * Per-tick state maintenance. Exits if the target is no longer valid;
     * otherwise rebuilds the viewport and advances zoom, blur and thermal
     * transitions.
     */
    public void tick() {
        if (!active) return;
        if (!validateTarget()) {
            exit();
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        
        if ((thermalVisionActive || transitionTargetThermal) && targetPos != null) {
            BlockEntity be = mc.level.getBlockEntity(targetPos);
            if (be instanceof AimingModuleBlockEntity ame) {
                if (!ame.hasAdjacentThermalModule()) {
                    thermalVisionActive = false;
                    transitionTargetThermal = false;
                    inThermalTransition = false;
                    thermalFadeVal = 1.0f;
                    thermalFade.setValue(1);
                    noiseFactor = 1.0f;
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(CreateArmoredConstructs.THERMAL_TURN_OFF.get(), 1.0f));
                }
            }
        }

        if (targetPos != null && facing != null) {
            activeViewport = buildAimingViewport(targetPos, facing, 1f);
            try {
                // Use replaceTop so the swap doesn't count as a pop+push cycle.
                ViewportRegistry.get().replaceTop(this, activeViewport);
            } catch (IllegalStateException ignored) {
                // Should not happen — we own the top while active.
            }
        }

        if (ignoreInitialRmb && !rmbHeld) {
            ignoreInitialRmb = false;
        }
        boolean effectiveRmb = rmbHeld && !ignoreInitialRmb;

        if (effectiveRmb && !rmbHeldPrev) {

            blurProgress.setValue(1.0);
            blurKickTicks = Math.max(blurKickTicks, blurKickTicksZoom());
            if (mc.level != null && targetPos != null) {
                AllSoundEvents.CONTROLLER_CLICK.playAt(mc.level, targetPos, 1f, 1f, true);
            }
        }

        if (!effectiveRmb && rmbHeldPrev) {
            blurProgress.setValue(1.0);
            blurKickTicks = Math.max(blurKickTicks, blurKickTicksZoom());
        }
        rmbHeldPrev = effectiveRmb;

        if (mc.level != null && targetPos != null) {
            BlockEntity be = mc.level.getBlockEntity(targetPos);
            if (be instanceof AimingModuleBlockEntity ame) {
                ame.setButton3Pressed(effectiveRmb);
                ame.setButton4Pressed(thermalHeld);
                ame.setButton5Pressed(rangefinderHeld);
            }
        }

        if (thermalHeld && !thermalHeldPrev && !inThermalTransition) {
            inThermalTransition = true;
            transitionTargetThermal = !thermalVisionActive;
            isTurningOnTransition = transitionTargetThermal;
            thermalFadeVal = 0.0f;
            thermalFade.setValue(0.0);
            // 50 ticks (2.5 seconds) delay for turning thermal ON, no delay for turning OFF
            transitionDelayTicks = isTurningOnTransition ? 50 : 0;
            // Trigger the screen to go black like turning on the scope
            blurProgress.setValue(1.0);
            blurKickTicks = Math.max(blurKickTicks, 15);
            
            if (isTurningOnTransition) {
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(CreateArmoredConstructs.THERMAL_TURN_ON.get(), 1.0F));
            } else {
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(CreateArmoredConstructs.THERMAL_TURN_OFF.get(), 1.0F));
            }
        }
        thermalHeldPrev = thermalHeld;
        
        if (inThermalTransition) {
            if (thermalVisionActive != transitionTargetThermal) {
                // Black screen phase: wait out the delay, then switch vision, ready for fade in
                if (transitionDelayTicks > 0) {
                    transitionDelayTicks--;
                    thermalFadeVal = 0.0f;
                    thermalFade.setValue(0.0);
                    // Max desync during delay
                    noiseFactor = 3.5f; 
                } else {
                    thermalVisionActive = transitionTargetThermal;
                    if (thermalVisionActive) {
                        // Start the thermal work loop sound.
                        Minecraft.getInstance().getSoundManager().play(
                                new ThermalWorkLoopSound(CreateArmoredConstructs.THERMAL_WORK.get()));
                    }
                }
            } else {
                // Transitioning FROM black screen back to gameplay (Screen Fading In)
                if (isTurningOnTransition) {
                    // Turning ON: slower fade-in
                    thermalFadeVal = Math.min(1.0f, thermalFadeVal + 0.05f);
                    thermalFade.setValue(thermalFadeVal);
                    // Noise eases from 3.5 down to 1.0
                    noiseFactor = 1.0f + 2.5f * (1.0f - thermalFadeVal); 
                    
                    if (thermalFadeVal >= 1.0f) {
                        inThermalTransition = false;
                        noiseFactor = 1.0f;
                    }
                } else {
                    // Turning OFF: faster fade-in
                    thermalFadeVal = Math.min(1.0f, thermalFadeVal + 0.10f);
                    thermalFade.setValue(thermalFadeVal);
                    noiseFactor = 1.0f;
                    
                    if (thermalFadeVal >= 1.0f) {
                        inThermalTransition = false;
                    }
                }
            }
        } else {
            thermalFadeVal = 1.0f;
            thermalFade.setValue(1.0);
            noiseFactor = 1.0f;
        }

        // Blur animation: chase toward 1.0 while blurKickTicks remain, then chase back to 0.
        if (blurKickTicks > 0) {

            blurKickTicks--;
            blurProgress.chase(1.0, blurChase(), net.createmod.catnip.animation.LerpedFloat.Chaser.EXP);
        } else {
            blurProgress.chase(0.0, blurChase(), net.createmod.catnip.animation.LerpedFloat.Chaser.EXP);
        }
        blurProgress.tickChaser();

        // Zoom is hold-style and follows effectiveRmb directly.
        zoomProgress.startWithValue(effectiveRmb ? 1.0 : 0.0);
    }

    /* ------------------------------------------------------------------ */
    /* Internals                                                          */
    /* ------------------------------------------------------------------ */

    private boolean validateTarget() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || targetPos == null) return false;
        BlockState st = mc.level.getBlockState(targetPos);
        if (!(st.getBlock() instanceof AimingModuleBlock)) return false;
        Direction stFacing = st.getValue(AimingModuleBlock.FACING);
        if (stFacing != facing) return false;
        BlockEntity be = mc.level.getBlockEntity(targetPos);
        if (be instanceof AimingModuleBlockEntity ame && !ame.isPowered()) return false;
        // Distance check uses player→target world distance; for sub-level blocks
        // we project the local pos out to world space via Sable so the check
        // measures against the block's actual position (which moves with the
        // sub-level).
        Vec3 worldCenter = SableBridge.projectOutOfSubLevel(mc.level, Vec3.atCenterOf(targetPos));
        double d = mc.player.position().distanceTo(worldCenter);
        return d <= maxDistance();
    }

    private static final double RADIANS_PER_DEGREE = Math.PI / 180.0;

    private int diagFramesLogged = 0;

    /**
     * Builds a fresh {@link ViewportContext} placed {@link #cameraDistanceFront()}
     * from the block center along its facing direction, transformed by the
     * active reference frame. The rotation is the facing's yaw composed with
     * the sub-level orientation when there is one.
     */
    private ViewportContext buildAimingViewport(BlockPos pos, Direction facing, float partialTick) {
        // Anchor at the block center + facing direction, transformed to render-
        // coordinate space via the active reference frame.
        Vec3 blockCenterLocal = Vec3.atCenterOf(pos);
        Vec3 forwardLocal = Vec3.atLowerCornerOf(facing.getNormal());
        Vec3 cameraPosLocal = blockCenterLocal.add(forwardLocal.scale(cameraDistanceFront()));
        Vec3 cameraPos = referenceFrame.transformPos(cameraPosLocal, partialTick);

        // Camera-local rotation: raw yaw/pitch in Minecraft's convention
        // (yaw=0 = south, increases toward west; facing.toYRot() for NORTH=180).
        // Pitch=0 is level.
        float yawDeg = facing.toYRot();
        float pitchDeg = 0f;

        // Camera-local quaternion. rotationYXZ(y, x, z) = Ry * Rx * Rz.
        Quaternionf localRot = new Quaternionf().rotationYXZ(
                (float) (-yawDeg * RADIANS_PER_DEGREE),
                (float) (-pitchDeg * RADIANS_PER_DEGREE),
                0);

        // Global-space = referenceFrame orientation * local rotation. The
        // frame returns null when there is no sub-level rotation.
        Quaternionf subLevelOrient = referenceFrame.getOrientation(partialTick);
        Quaternionf globalRot = (subLevelOrient != null)
                ? new Quaternionf(subLevelOrient).mul(localRot)
                : localRot;

        // Recover yaw/pitch in Minecraft's player convention from globalRot.
        Vector3f euler = globalRot.getEulerAnglesYXZ(new Vector3f());
        float yawOut = -180.0f - (float) Math.toDegrees(euler.y);
        float pitchOut = (float) -Math.toDegrees(euler.x);

        // Diagnostic logging: capture the first 8 frames after enter().
        Minecraft mc = Minecraft.getInstance();
        if (diagFramesLogged < 8) {
            diagFramesLogged++;
            BlockState st = (mc.level == null) ? null : mc.level.getBlockState(pos);
            CreateArmoredConstructs.LOGGER.info(
                    "[AimMode] frame#{}: pt={}, blockState={}, mgr.facing={}, frame={}, "
                            + "cameraPosLocal=({},{},{}), cameraPosGlobal=({},{},{}), "
                            + "subLevelOrient={}, "
                            + "localRot={}, globalRot={}, yawOut={}, pitchOut={}",
                    diagFramesLogged, partialTick, st, facing,
                    referenceFrame.getClass().getSimpleName(),
                    cameraPosLocal.x, cameraPosLocal.y, cameraPosLocal.z,
                    cameraPos.x, cameraPos.y, cameraPos.z,
                    subLevelOrient,
                    localRot, globalRot, yawOut, pitchOut);
        }

        ProjectionProfile projection = new PerspectiveProjection(50f);

        return ViewportContext.builder()
                .id(ResourceLocation.fromNamespaceAndPath(
                        "arcon",
                        "aiming/" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ()))
                .owner(this)
                .position(cameraPos)
                .yawDegrees(yawOut)
                .pitchDegrees(pitchOut)
                .rotation(globalRot)
                .projection(projection)
                .framebuffer(null)
                .build();
    }

    /** Returns the Sable sub-level containing the target block, or {@code null}. */
    @Nullable
    public Object getTargetSubLevel() { return targetSubLevel; }

    /**
     * Rebuild and replace the active viewport's transform for the given
     * partial tick without changing ownership.
     */
    public void refreshViewportForFrame(float partialTick) {
        if (!active || targetPos == null || facing == null) return;
        ViewportContext rebuilt = buildAimingViewport(targetPos, facing, partialTick);
        this.activeViewport = rebuilt;
        try {
            ViewportRegistry.get().replaceTop(this, rebuilt);
        } catch (IllegalStateException ignored) {
            // We don't own the top; the local field is still updated.
        }
    }
}
