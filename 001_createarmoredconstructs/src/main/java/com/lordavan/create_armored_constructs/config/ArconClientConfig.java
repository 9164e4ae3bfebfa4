/*
 * Declares the client-side tunables as two TOML sections, aiming and thermal, each held as typed
 * handle fields on inner category objects. registerAll opens each section with the base class's
 * section helper and builds the matching category inside it, so every define call lands under that
 * section's path. The categories are inner (non-static) classes so their constructors can call the
 * enclosing instance's defineX helpers. Those helpers only work while ArconConfigs has a builder
 * installed, and aiming and thermal stay null until registerAll has run.
 */
package com.lordavan.create_armored_constructs.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client configuration. Runtime tunables for the aiming module
 * (FOV, distances, blur, zoom) and the thermal vision module
 * (transition timing, noise intensity, work-loop sound).
 *
 * <p>Server-side values live in {@link ArconServerConfig}.
 */
public final class ArconClientConfig extends ArconConfigBase {

    /**
     * Description strings that become TOML comments above each key, kept apart so each define call
     * stays a single line.
     */
    private static final class Comments {
        static String aimingSection = "Aiming mode settings: geometry, FOV, blur, zoom and secondary camera capture.";
        static String maxDistance = "Maximum distance (in blocks) from the aiming block before aim-mode auto-exits.";
        static String cameraDistanceFront = "Distance of the aim-mode camera from the block's center along its FACING direction.";
        static String viewportFillRatio = "Fraction of viewport width occupied by the aiming block. Lower = more visible space around it.";
        static String zoomFovFactor = "FOV multiplier at maximum zoom (1.0 - zoomFovFactor). 0.82 means final FOV is ~18% of base.";
        static String rangefinderWarmupTicks = "Hold-to-warmup ticks before the rangefinder displays a measurement. 0 = instant.";
        static String blurKickTicksEnter = "Length of the 'focus flash' blur effect when entering aim-mode (ticks).";
        static String blurKickTicksZoom = "Length of the blur kick on each zoom-in (ticks).";
        static String blurChase = "Speed at which blur decays to 0 after a kick. Higher = faster clear.";
        static String fboWidth = "Width of the secondary render FBO used by aiming module screen.";
        static String fboHeight = "Height of the secondary render FBO used by aiming module screen.";
        static String virtualFovDegrees = "Vertical FOV (degrees) for the secondary capture camera.";
        static String virtualNearPlane = "Near clip plane for the secondary capture camera.";
        static String cameraBackOffset = "Distance the capture camera sits behind the aiming block center (blocks).";

        static String thermalSection = "Thermal vision module settings: toggle transition timing and ambient sound.";
        static String thermalTransitionDelay = "Black-screen delay when toggling thermal vision on (ticks). 0 = instant.";
        static String thermalNoiseFactor = "Intensity of static noise overlay during thermal transition.";
        static String thermalWorkLoopSound = "Whether the thermal module plays its work-loop ambient sound.";
    }

    /**
     * Built only from registerAll. Each define call records the key, default, inclusive bounds and
     * comment on the current builder.
     */
    public final class AimingCategory {
        public final ConfigDouble maxDistance;
        public final ConfigDouble cameraDistanceFront;
        public final ConfigFloat viewportFillRatio;
        public final ConfigFloat zoomFovFactor;
        public final ConfigInt rangefinderWarmupTicks;
        public final ConfigInt blurKickTicksEnter;
        public final ConfigInt blurKickTicksZoom;
        public final ConfigDouble blurChase;
        public final ConfigInt fboWidth;
        public final ConfigInt fboHeight;
        public final ConfigFloat virtualFovDegrees;
        public final ConfigFloat virtualNearPlane;
        public final ConfigDouble cameraBackOffset;

        private AimingCategory() {
            // Values in a loaded file that fall outside [min, max] are rejected by the spec's
            // range check, so readers can rely on these bounds.
            this.maxDistance = defineDouble(6.0, 1.0, 32.0, "maxDistance", Comments.maxDistance);
            this.cameraDistanceFront = defineDouble(1.5, 0.1, 4.0, "cameraDistanceFront", Comments.cameraDistanceFront);
            this.viewportFillRatio = defineFloat(0.78f, 0.1f, 1.0f, "viewportFillRatio", Comments.viewportFillRatio);
            // The 0.99 upper bound keeps 1.0 minus the factor at 0.01 or more. The default 0.82
            // gives 1.0 − 0.82 = 0.18, matching the roughly 18% its description names.
            this.zoomFovFactor = defineFloat(0.82f, 0.0f, 0.99f, "zoomFovFactor", Comments.zoomFovFactor);
            this.rangefinderWarmupTicks = defineInt(10, 0, 60, "rangefinderWarmupTicks", Comments.rangefinderWarmupTicks);
            this.blurKickTicksEnter = defineInt(6, 0, 60, "blurKickTicksEnter", Comments.blurKickTicksEnter);
            this.blurKickTicksZoom = defineInt(4, 0, 60, "blurKickTicksZoom", Comments.blurKickTicksZoom);
            this.blurChase = defineDouble(0.45, 0.05, 1.0, "blurChase", Comments.blurChase);
            // Both FBO sides default to 512 and range from 64 to 2048 on their own, so the capture
            // target need not be square.
            this.fboWidth = defineInt(512, 64, 2048, "fboWidth", Comments.fboWidth);
            this.fboHeight = defineInt(512, 64, 2048, "fboHeight", Comments.fboHeight);
            this.virtualFovDegrees = defineFloat(70.0f, 30.0f, 120.0f, "virtualFovDegrees", Comments.virtualFovDegrees);
            this.virtualNearPlane = defineFloat(0.05f, 0.001f, 1.0f, "virtualNearPlane", Comments.virtualNearPlane);
            this.cameraBackOffset = defineDouble(0.55, 0.0, 2.0, "cameraBackOffset", Comments.cameraBackOffset);
        }
    }

    public final class ThermalCategory {
        public final ConfigInt transitionDelayTicks;
        public final ConfigFloat noiseFactor;
        public final ConfigBool workLoopSoundEnabled;

        private ThermalCategory() {
            // The default of 50 ticks is 2.5 seconds at the standard 20 ticks per second. A value
            // of 0 is allowed, and its description calls that instant.
            this.transitionDelayTicks = defineInt(50, 0, 200, "transitionDelayTicks", Comments.thermalTransitionDelay);
            this.noiseFactor = defineFloat(1.0f, 0.0f, 5.0f, "noiseFactor", Comments.thermalNoiseFactor);
            this.workLoopSoundEnabled = defineBool(true, "workLoopSoundEnabled", Comments.thermalWorkLoopSound);
        }
    }

    /**
     * Assigned inside the section bodies of registerAll and read through ArconConfigs.client()
     * after registration.
     */
    public AimingCategory aiming;
    public ThermalCategory thermal;

    @Override
    public String getName() {
        return "client";
    }

    @Override
    public void registerAll(ModConfigSpec.Builder builder) {
        // Each section call pushes its name, runs the body and pops in a finally block, so the
        // thermal keys are never nested under aiming even if a body throws.
        section("aiming", Comments.aimingSection, () -> aiming = new AimingCategory());
        section("thermal", Comments.thermalSection, () -> thermal = new ThermalCategory());
    }
}
