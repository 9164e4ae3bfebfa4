/*
 * Declares the client-only settings: scheduling for distant cloud effects, cook-off visuals and
 * audio, and ERA presentation. Each category is an inner class whose field initializers call the
 * base-class helpers, so constructing one defines its entries in the active ModConfigSpec builder
 * under the current section. registerAll builds the categories inside named sections, which
 * fixes both the file layout and the translation keys. The category fields stay null until
 * registerAll has run.
 */
package com.lordavan.create_armored_constructs.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ArconClientConfig extends ArconConfigBase {
    /**
     * Assigned only in registerAll, so reading any category before that gives null.
     */
    public AmmoCookoffCategory ammoCookoff;
    public EraCategory era;
    public PerformanceCategory performance;
    public AimingCategory aiming;
    public ThermalCategory thermal;

    @Override
    public String getName() {
        // Becomes the second segment of every translation key, as in
        // arcon.config.client.era.volume.
        return "client";
    }

    /**
     * Non-static, so its initializers reach the outer b, i and d helpers. Creating it while no
     * builder is set throws IllegalStateException from requireBuilder.
     */
    public final class PerformanceCategory {
        public final ConfigBool cbcCloudDistanceLod = b(true, "cbcCloudDistanceLod", "Reduce only distant Arcon CBC secondary cloud density; nearby native quality, size, lifetime and blast wave are retained.");
        /**
         * Range is 32 to 256 blocks with a default of 64, bounds passed to defineInRange.
         */
        public final ConfigInt cbcCloudFullDetailDistance = i(64, 32, 256, "cbcCloudFullDetailDistance", "Full native cloud detail within this distance from the cloud surface, not its center.");
    }

    public final class AimingCategory {
        public final ConfigDouble maxDistance = d(6.0, 1.0, 32.0, "maxDistance", "Maximum distance (in blocks) from the aiming block before aim-mode auto-exits.");
        public final ConfigDouble cameraDistanceFront = d(1.5, 0.1, 4.0, "cameraDistanceFront", "Distance of the aim-mode camera from the block's center along its FACING direction.");
        public final ConfigFloat viewportFillRatio = f(0.78f, 0.1f, 1.0f, "viewportFillRatio", "Fraction of viewport width occupied by the aiming block. Lower = more visible space around it.");
        public final ConfigFloat zoomFovFactor = f(0.82f, 0.0f, 0.99f, "zoomFovFactor", "FOV multiplier at maximum zoom (1.0 - zoomFovFactor). 0.82 means final FOV is ~18% of base.");
        public final ConfigInt rangefinderWarmupTicks = i(10, 0, 60, "rangefinderWarmupTicks", "Hold-to-warmup ticks before the rangefinder displays a measurement. 0 = instant.");
        public final ConfigInt blurKickTicksEnter = i(6, 0, 60, "blurKickTicksEnter", "Length of the 'focus flash' blur effect when entering aim-mode (ticks).");
        public final ConfigInt blurKickTicksZoom = i(4, 0, 60, "blurKickTicksZoom", "Length of the blur kick on each zoom-in (ticks).");
        public final ConfigDouble blurChase = d(0.45, 0.05, 1.0, "blurChase", "Speed at which blur decays to 0 after a kick. Higher = faster clear.");
        public final ConfigInt fboWidth = i(512, 64, 2048, "fboWidth", "Width of the secondary render FBO used by aiming module screen.");
        public final ConfigInt fboHeight = i(512, 64, 2048, "fboHeight", "Height of the secondary render FBO used by aiming module screen.");
        public final ConfigFloat virtualFovDegrees = f(70.0f, 30.0f, 120.0f, "virtualFovDegrees", "Vertical FOV (degrees) for the secondary capture camera.");
        public final ConfigFloat virtualNearPlane = f(0.05f, 0.001f, 1.0f, "virtualNearPlane", "Near clip plane for the secondary capture camera.");
        public final ConfigDouble cameraBackOffset = d(0.55, 0.0, 2.0, "cameraBackOffset", "Distance the capture camera sits behind the aiming block center (blocks).");
    }

    public final class ThermalCategory {
        public final ConfigInt transitionDelayTicks = i(50, 0, 200, "transitionDelayTicks", "Black-screen delay when toggling thermal vision on (ticks). 0 = instant.");
        public final ConfigFloat noiseFactor = f(1.0f, 0.0f, 5.0f, "noiseFactor", "Intensity of static noise overlay during thermal transition.");
        public final ConfigBool workLoopSoundEnabled = b(true, "workLoopSoundEnabled", "Whether the thermal module plays its work-loop ambient sound.");
    }

    public final class AmmoCookoffCategory {
        public final ConfigBool enableCookoffDustCloud = b(true, "enableCookoffDustCloud", "Finite layered explosion dust, independent from sustained fire smoke.");
        public final ConfigBool enableCookoffGroundDust = b(true, "enableCookoffGroundDust", "Terrain-following outward dust front using bounded surface probes.");
        /**
         * The size and lifetime multipliers here share a 0.25 to 2.0 range with a default of 1.0.
         * The density entries start at 0.0, so an effect can be turned down to nothing by density
         * alone.
         */
        public final ConfigDouble cookoffDustScaleMultiplier = d(1.0D, 0.25D, 2.0D, "cookoffDustScaleMultiplier", "Uniform dust sprite scale within the shared live particle limit.");
        public final ConfigDouble cookoffDustDensity = d(1.0D, 0.0D, 2.0D, "cookoffDustDensity", "Dust emission density with distance LOD and global spawn budget.");
        public final ConfigDouble cookoffDustLifetimeMultiplier = d(1.0D, 0.25D, 2.0D, "cookoffDustLifetimeMultiplier", "Dust lifetime multiplier, capped at 240 ticks.");
        public final ConfigBool enableSandDustTint = b(true, "enableSandDustTint", "Resolve sand/red sand tint once when each dust group is born.");
        /**
         * The default of 3.0 is also the upper bound, so from the default this setting can only
         * shrink the visuals.
         */
        public final ConfigDouble cookoffExplosionVisualScale = d(3.0D, 0.25D, 3.0D, "cookoffExplosionVisualScale", "Additional cinematic scale over the existing CBC presentation, independent from damage.");
        public final ConfigBool flameParticles = b(true, "flameParticles", "Render large overlapping seven-frame fullbright flame sprites.");
        public final ConfigBool smokeParticles = b(true, "smokeParticles", "Render separate buoyant smoke trails.");
        /**
         * The range 1 to 256 does not allow a zero spawn budget.
         */
        public final ConfigInt maximumParticlesPerTick = i(40, 1, 256, "maximumParticlesPerTick", "Shared particle spawn budget across all visible incidents.");
        public final ConfigInt cookoffVisualDistance = i(192, 32, 384, "cookoffVisualDistance", "Cook-off visibility distance; smooth density/opacity fading preserves shared budgets.");
        /**
         * Not a separate entry: it refers to the same ConfigInt object as cookoffVisualDistance,
         * so both names read one setting and no second key is defined.
         */
        public final ConfigInt effectDistance = cookoffVisualDistance;
        public final ConfigBool enableCookoffParticleDistanceFade = b(true, "enableCookoffParticleDistanceFade", "Smoothly fade particles in the outer fifth of their visual distance.");
        public final ConfigBool enableCookoffParticleRenderFix = b(true, "enableCookoffParticleRenderFix", "Composite only Arcon-owned CBC smoke with fire, sorted far-to-near without smoke depth writes.");
        public final ConfigBool vehicleExplosionAudio = b(true, "vehicleExplosionAudio", "Receive orchestrated vehicle explosion audio.");
        public final ConfigDouble nearExplosionVolume = d(1.0D, 0.0D, 2.0D, "nearExplosionVolume", "Near vehicle blast gain, still respecting Minecraft Blocks and master volume.");
        public final ConfigDouble distantExplosionVolumeMultiplier = d(1.0D, 0.0D, 2.0D, "distantExplosionVolumeMultiplier", "Distant vehicle blast gain based on true source distance.");
        public final ConfigBool vehicleDebrisAudio = b(true, "vehicleDebrisAudio", "Include the quieter recorded near debris layer.");
        /**
         * Range is 3 to 32 active voices, with a default of 16.
         */
        public final ConfigInt maxConcurrentVehicleExplosionSounds = i(16, 3, 32, "maxConcurrentVehicleExplosionSounds", "Maximum active acoustic voices; pending events capped at 128 and deduplicated.");
        public final ConfigInt flameFrameTicks = i(2, 1, 10, "flameFrameTicks", "Base frame timing; resource profiles supply varied frame delays and independent phases.");
        /**
         * The default equals the 2.0 upper bound, so the default is the largest flame size
         * allowed.
         */
        public final ConfigDouble flameScale = d(2.0D, 0.25D, 2.0D, "flameScale", "Uniform flame size multiplier. Maximum diameter is twelve blocks; frame proportions are preserved.");
        public final ConfigDouble particleDensity = d(1.0D, 0.0D, 2.0D, "particleDensity", "Local particle density, reduced automatically with distance and global limits.");
        public final ConfigInt maximumFlameParticles = i(360, 16, 512, "maximumFlameParticles", "Global live flame limit across all emitters.");
        public final ConfigInt maximumSmokeParticles = i(192, 16, 512, "maximumSmokeParticles", "Global live smoke limit across all emitters.");
        public final ConfigBool fireballParticles = b(true, "fireballParticles", "Sparse two-frame burning fireballs with bounded smoke trails.");
        /**
         * Unlike the other live limits, which start at 16, this one allows 0, so fireballs can be
         * capped to none.
         */
        public final ConfigInt maximumFireballParticles = i(24, 0, 64, "maximumFireballParticles", "Global fireball limit, also included in the live flame budget.");
        public final ConfigInt smokeEmissionInterval = i(2, 1, 40, "smokeEmissionInterval", "Ticks between exterior smoke attempts per incident, shared by all vents.");
        public final ConfigBool visualWind = b(true, "visualWind", "Apply smooth ambient wind and vehicle-relative airflow to flames and smoke.");
        /**
         * Measured in blocks per tick, so the 0.035 default is 0.7 blocks per second at 20 ticks
         * per second.
         */
        public final ConfigDouble windStrength = d(0.035D, 0.0D, 0.2D, "windStrength", "Ambient visual wind speed in blocks per tick.");
        public final ConfigDouble slipstreamFactor = d(1.0D, 0.0D, 2.0D, "slipstreamFactor", "Vehicle motion contribution to relative airflow. Smoke responds more strongly.");
        public final ConfigDouble turbulenceStrength = d(0.008D, 0.0D, 0.03D, "turbulenceStrength", "Small smooth deterministic flow perturbations.");
        public final ConfigDouble interiorFlameDensity = d(1.5D, 0.0D, 3.0D, "interiorFlameDensity", "Interior fire overlap; always constrained by shared particle and spawn budgets.");
        public final ConfigDouble interiorSmokeDensity = d(1.0D, 0.0D, 3.0D, "interiorSmokeDensity", "Interior smoke density, biased toward upper cells and capped in alpha.");
        public final ConfigDouble ventFlameScale = d(1.6D, 0.25D, 2.0D, "ventFlameScale", "Exterior jet sprite size multiplier, independent from compartment fire.");
        public final ConfigDouble ventFlameDensity = d(1.5D, 0.0D, 3.0D, "ventFlameDensity", "Exterior jet overlap and spawn density within global budgets.");
        /**
         * The only boolean in this config that defaults to false.
         */
        public final ConfigBool directionalFlameRendering = b(false, "directionalFlameRendering", "Align each flame frame with camera-projected relative flow, including sideways and downward vents.");
        public final ConfigDouble smokeScale = d(1.0D, 0.25D, 2.0D, "smokeScale", "Uniform smoke size multiplier; rising lifetime profiles cap cloud diameter at eight blocks.");
        public final ConfigDouble smokeDensity = d(0.9D, 0.0D, 3.0D, "smokeDensity", "Smoke emission density, constrained by shared spawn and live particle limits.");
        public final ConfigDouble ventFlameLength = d(1.0D, 0.25D, 2.0D, "ventFlameLength", "Visual stream length multiplier; collision clipping and hard eight-block cap remain active.");
        public final ConfigBool improvedSmoke = b(true, "improvedSmoke", "Use three supplied smoke sprites with varied scale, roll and opacity.");
        public final ConfigBool largeCBCExplosionVisuals = b(true, "largeCBCExplosionVisuals", "Show the server cook-off event through real CBC blast-wave and cloud particle types.");
        /**
         * Range is 1 to 128 controllers, with a default of 32.
         */
        public final ConfigInt cbcCloudControllersPerTick = i(32, 1, 128, "cbcCloudControllersPerTick", "Admission budget for native CBC cloud controllers; excess clouds are queued, never resized or replaced. Blast-wave and sound start immediately.");
        public final ConfigDouble explosionVisualMultiplier = d(1.0D, 0.25D, 2.0D, "explosionVisualMultiplier", "Local CBC visual size adjustment, capped independently from gameplay damage.");
        public final ConfigBool particleLOD = b(true, "particleLOD", "Reduce distant particle density within the global budgets.");
        public final ConfigInt interiorFireRenderDistance = i(192, 8, 384, "interiorFireRenderDistance", "Maximum interior fire visibility distance; normal depth testing still hides sealed compartments.");
    }

    /**
     * Volume allows up to 4.0, twice the upper bound of the cook-off gain settings.
     */
    public final class EraCategory {
        public final ConfigBool particles = b(true, "particles", "Show ERA activation effects.");
        public final ConfigDouble volume = d(0.7D, 0.0D, 4.0D, "volume", "ERA activation sound volume.");
    }

    // Categories are built here because their fields need the active builder
    @Override
    public void registerAll(ModConfigSpec.Builder builder) {
        // Sections are pushed into the builder in this order, performance first. Each section name
        // becomes a key segment, so the cook-off flameScale key is
        // arcon.config.client.ammoCookoff.flameScale.
        section("performance", "Optional client work scheduling, independent from gameplay.", () -> performance = new PerformanceCategory());
        section("ammoCookoff", "Ammunition cook-off visual effects only.", () -> ammoCookoff = new AmmoCookoffCategory());
        section("era", "ERA presentation only.", () -> era = new EraCategory());
        section("aiming", "Aiming mode settings: geometry, FOV, blur, zoom and secondary camera capture.", () -> aiming = new AimingCategory());
        section("thermal", "Thermal vision module settings: toggle transition timing and ambient sound.", () -> thermal = new ThermalCategory());
    }
}
