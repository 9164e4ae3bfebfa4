/*
 * Declares the server-side cannon tunables as one TOML section named cannon. registerAll opens
 * that section and constructs the inner CannonCategory inside it, whose constructor defines each
 * value through the base class helpers while ArconConfigs has a builder installed. The cannon
 * field stays null until then and is read through ArconConfigs.server().
 */
package com.lordavan.create_armored_constructs.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server configuration: Create Big Cannons integration timings, recoil
 * and projectile parameters.
 */
public final class ArconServerConfig extends ArconConfigBase {

    private static final class Comments {
        /**
         * A SERVER-type config in NeoForge is sent from the server to connecting clients, which is
         * the sync this description refers to.
         */
        static String cannonSection = "Create Big Cannons integration timings, recoil, and projectile parameters. Synced to clients to prevent desync.";
        static String cannonPostFireOpen = "Server ticks to wait after firing before opening the cannon breech.";
        static String cannonCartridgeEject = "Server ticks to wait after opening before ejecting the spent cartridge.";
        static String cannonReloadCooldown = "Minimum server ticks between two consecutive shots (cooldown).";
        static String cannonAutoClose = "Server ticks to wait before auto-closing the breech after reloading.";
        static String cannonSearchRadius = "Search radius (blocks) around the cannon for contraption entities to apply recoil to.";
        static String cannonBackVelocity = "Magnitude of the recoil velocity applied to nearby contraption passengers.";
        static String cannonBopsPower = "Initial charge power for the integrated BOPS projectile.";
    }

    public final class CannonCategory {
        public final ConfigInt postFireOpenDelayTicks;
        public final ConfigInt cartridgeEjectDelayTicks;
        public final ConfigInt reloadCooldownTicks;
        public final ConfigInt autoCloseDelayTicks;
        public final ConfigDouble contraptionSearchRadius;
        public final ConfigDouble backVelocityMagnitude;
        public final ConfigFloat bopsIntegratedChargePower;

        private CannonCategory() {
            // At 20 ticks per second, the defaults come to 3 s before opening, 4 s before
            // ejecting, a 4.5 s cooldown and a 1 s auto-close.
            this.postFireOpenDelayTicks = defineInt(60, 0, 600, "postFireOpenDelayTicks", Comments.cannonPostFireOpen);
            this.cartridgeEjectDelayTicks = defineInt(80, 0, 600, "cartridgeEjectDelayTicks", Comments.cannonCartridgeEject);
            // The cooldown may go up to 1200 ticks (60 s), twice the 600-tick cap on the other
            // three delays.
            this.reloadCooldownTicks = defineInt(90, 0, 1200, "reloadCooldownTicks", Comments.cannonReloadCooldown);
            this.autoCloseDelayTicks = defineInt(20, 0, 600, "autoCloseDelayTicks", Comments.cannonAutoClose);
            this.contraptionSearchRadius = defineDouble(8.0, 1.0, 32.0, "contraptionSearchRadius", Comments.cannonSearchRadius);
            // Same default and range as the client's cameraBackOffset (0.55, 0.0–2.0), but the two
            // are separate keys in separate files.
            this.backVelocityMagnitude = defineDouble(0.55, 0.0, 2.0, "backVelocityMagnitude", Comments.cannonBackVelocity);
            this.bopsIntegratedChargePower = defineFloat(25.0f, 1.0f, 200.0f, "bopsIntegratedChargePower", Comments.cannonBopsPower);
        }
    }

    public CannonCategory cannon;

    @Override
    public String getName() {
        return "server";
    }

    @Override
    public void registerAll(ModConfigSpec.Builder builder) {
        // The section body runs between push("cannon") and pop(), so every key in this file lives
        // under the cannon path.
        section("cannon", Comments.cannonSection, () -> cannon = new CannonCategory());
    }
}
