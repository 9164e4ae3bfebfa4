/*
 * Declares the common tunables in three TOML sections: kontakt (reactive armor), rangefinder and
 * power. Each section is filled by constructing an inner category class whose constructor calls
 * the base class's defineX helpers. Those helpers write to the builder ArconConfigs installs
 * around registerAll, so the categories can only be created from inside registerAll. The kontakt,
 * rangefinder and power fields are null until then and are reached through ArconConfigs.common().
 */
package com.lordavan.create_armored_constructs.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common configuration: reactive armor tuning, rangefinder precision
 * and power generator / consumer balance.
 */
public final class ArconCommonConfig extends ArconConfigBase {

    /**
     * Description strings emitted as TOML comments. The power formula and overload rule quoted
     * here are descriptions only; the calculation itself is done by code that reads these values.
     */
    private static final class Comments {
        static String kontaktSection = "Reactive armor Kontakt-1 settings: explosion interception radius and detonation sound.";
        static String kontaktSearchRadius = "Search radius (in blocks) for active Kontakt-1 slots when an explosion detonates.";
        static String kontaktSoundVolume = "Volume of the slot detonation sound (1.0 = vanilla).";
        static String kontaktSoundPitch = "Pitch of the slot detonation sound. Higher = sharper.";

        static String rangefinderSection = "Rangefinder settings: max measurement distance and update frequency.";
        static String rangefinderMaxRange = "Maximum raycast distance for the rangefinder (blocks). Default 64.";
        static String rangefinderTickInterval = "Server ticks between rangefinder measurements. 4 = 5 Hz. Lower = smoother but more network traffic.";
        static String rangefinderUpdateEpsilon = "Minimum distance delta (blocks) before sending a sync packet to clients.";

        static String powerSection = "Power Generator and consumer settings: stress output, transmission range, and per-block SU cost.";
        static String powerMaxDistance = "Maximum distance (blocks) at which the Power Generator can supply energy to consumers.";
        static String powerMinSpeed = "Minimum rotational speed (RPM) required for the generator to start producing energy.";
        static String powerMaxSpeed = "Rotational speed (RPM) at which energy output saturates (clamped before SU calculation).";
        static String powerSpeedFactor = "Multiplier: SU = (RPM - minSpeed) * speedToSuFactor, clamped to maxStressOutput.";
        static String powerMaxOutput = "Maximum total SU the generator can supply. Total consumption across consumers above this triggers overload.";
        static String powerUpdateInterval = "Server ticks between balance recalculations. 20 = once per second.";
        static String powerAimingConsumption = "Stress Units consumed by AimingModule when powered.";
        static String powerOouConsumption = "Stress Units consumed by Optical Observation Unit when powered.";
        static String powerThermalConsumption = "Stress Units consumed by Thermal Vision Module when powered.";
    }

    /**
     * An inner class so its constructor can use the enclosing section's define helpers.
     * Constructing it outside registerAll throws IllegalStateException from requireBuilder.
     */
    public final class KontaktCategory {
        public final ConfigDouble explosionSearchRadius;
        public final ConfigFloat detonateSoundVolume;
        public final ConfigFloat detonateSoundPitch;

        private KontaktCategory() {
            // The search radius is bounded to 1–16 blocks, with a default of 4.
            this.explosionSearchRadius = defineDouble(4.0, 1.0, 16.0, "explosionSearchRadius", Comments.kontaktSearchRadius);
            this.detonateSoundVolume = defineFloat(0.6f, 0.0f, 2.0f, "detonateSoundVolume", Comments.kontaktSoundVolume);
            this.detonateSoundPitch = defineFloat(1.4f, 0.5f, 2.0f, "detonateSoundPitch", Comments.kontaktSoundPitch);
        }
    }

    public final class RangefinderCategory {
        public final ConfigDouble maxRange;
        public final ConfigInt tickInterval;
        public final ConfigDouble updateEpsilon;

        private RangefinderCategory() {
            this.maxRange = defineDouble(64.0, 8.0, 256.0, "maxRange", Comments.rangefinderMaxRange);
            // At 20 ticks per second, the default of 4 gives 20 / 4 = 5 measurements per second.
            // The lower bound of 1 means every tick, and 40 means every 2 seconds.
            this.tickInterval = defineInt(4, 1, 40, "tickInterval", Comments.rangefinderTickInterval);
            // A value of 0 allows a sync for any change at all. The default of 0.05 skips changes
            // smaller than a twentieth of a block.
            this.updateEpsilon = defineDouble(0.05, 0.0, 1.0, "updateEpsilon", Comments.rangefinderUpdateEpsilon);
        }
    }

    public final class PowerCategory {
        public final ConfigDouble maxTransmissionDistance;
        public final ConfigFloat minSpeedForOutput;
        public final ConfigFloat maxSpeed;
        public final ConfigFloat speedToSuFactor;
        public final ConfigFloat maxStressOutput;
        public final ConfigInt updateIntervalTicks;
        public final ConfigInt aimingConsumption;
        public final ConfigInt opticalObsConsumption;
        public final ConfigInt thermalConsumption;

        private PowerCategory() {
            // Each power value is bounded only against its own range; no check here relates
            // minSpeedForOutput to maxSpeed.
            this.maxTransmissionDistance = defineDouble(20.0, 1.0, 64.0, "maxTransmissionDistance", Comments.powerMaxDistance);
            this.minSpeedForOutput = defineFloat(32.0f, 1.0f, 256.0f, "minSpeedForOutput", Comments.powerMinSpeed);
            this.maxSpeed = defineFloat(128.0f, 32.0f, 512.0f, "maxSpeed", Comments.powerMaxSpeed);
            // By the formula in its description, at the default maxSpeed of 128 RPM the output is
            // (128 − 32) × 8 = 768 SU, which is under the default cap of 1024.
            this.speedToSuFactor = defineFloat(8.0f, 0.1f, 64.0f, "speedToSuFactor", Comments.powerSpeedFactor);
            this.maxStressOutput = defineFloat(1024.0f, 64.0f, 8192.0f, "maxStressOutput", Comments.powerMaxOutput);
            this.updateIntervalTicks = defineInt(20, 1, 200, "updateIntervalTicks", Comments.powerUpdateInterval);
            // The consumer defaults sum to 128 + 64 + 256 = 448 SU, so one of each fits within the
            // default 1024 SU output. A cost of 0 is allowed.
            this.aimingConsumption = defineInt(128, 0, 4096, "aimingConsumption", Comments.powerAimingConsumption);
            this.opticalObsConsumption = defineInt(64, 0, 4096, "opticalObsConsumption", Comments.powerOouConsumption);
            this.thermalConsumption = defineInt(256, 0, 4096, "thermalConsumption", Comments.powerThermalConsumption);
        }
    }

    /**
     * Assigned by the section bodies in registerAll, in the order kontakt, rangefinder, power.
     */
    public KontaktCategory kontakt;
    public RangefinderCategory rangefinder;
    public PowerCategory power;

    @Override
    public String getName() {
        return "common";
    }

    @Override
    public void registerAll(ModConfigSpec.Builder builder) {
        section("kontakt", Comments.kontaktSection, () -> kontakt = new KontaktCategory());
        section("rangefinder", Comments.rangefinderSection, () -> rangefinder = new RangefinderCategory());
        section("power", Comments.powerSection, () -> power = new PowerCategory());
    }
}
