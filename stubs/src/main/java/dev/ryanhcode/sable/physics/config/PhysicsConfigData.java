// Stand-in for Sable's PhysicsConfigData (not the real class): physics settings read from config.
package dev.ryanhcode.sable.physics.config;

public class PhysicsConfigData {
    public static volatile int configuredSubsteps = 4;

    public int substepsPerTick = 4;

    public void updateFromConfig() {
        this.substepsPerTick = configuredSubsteps;
    }
}
