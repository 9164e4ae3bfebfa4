// Stand-in for Minecraft's FeatureConfiguration (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
