/*
 * The vanilla ore feature, except that it places nothing when MaterialCompatibility.generates
 * rejects the block of any target state. In that case it returns false before the parent runs;
 * otherwise placement and its result come unchanged from OreFeature.
 */
package com.lordavan.create_armored_constructs.worldgen;

import com.lordavan.create_armored_constructs.compat.materials.MaterialCompatibility;

import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public final class ArconMaterialOreFeature extends OreFeature {

    public ArconMaterialOreFeature() {
        super(OreConfiguration.CODEC);
    }

    @Override
    public boolean place(final FeaturePlaceContext<OreConfiguration> context) {
        if (context.config().targetStates.stream()
                .anyMatch(target -> !MaterialCompatibility.generates(target.state.getBlock()))) {
            return false;
        }
        return super.place(context);
    }
}
