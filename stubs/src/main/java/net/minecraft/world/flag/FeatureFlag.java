// Stand-in for Minecraft's FeatureFlag (not the real class): one bit of a feature flag set.
package net.minecraft.world.flag;

public final class FeatureFlag {
    final int bit;

    FeatureFlag(int bit) {
        this.bit = bit;
    }
}
