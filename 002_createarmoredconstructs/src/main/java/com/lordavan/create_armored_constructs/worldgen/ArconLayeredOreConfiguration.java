/*
 * Settings for a layered ore deposit: the layer pattern, the deposit's diameter in blocks and the
 * chance of dropping a block that touches air. The codec bounds size to 1..64 and the discard
 * chance to 0..1, and the pattern's own codec rejects invalid layer lists.
 */
package com.lordavan.create_armored_constructs.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ArconLayeredOreConfiguration(ArconLayerPattern layerPattern, int size,
                                           float discardChanceOnAirExposure) implements FeatureConfiguration {

    public static final Codec<ArconLayeredOreConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ArconLayerPattern.CODEC.fieldOf("layer_pattern").forGetter(ArconLayeredOreConfiguration::layerPattern),
            Codec.intRange(1, 64).fieldOf("size").forGetter(ArconLayeredOreConfiguration::size),
            Codec.floatRange(0, 1).fieldOf("discard_chance_on_air_exposure")
                    .forGetter(ArconLayeredOreConfiguration::discardChanceOnAirExposure))
            .apply(instance, ArconLayeredOreConfiguration::new));
}
