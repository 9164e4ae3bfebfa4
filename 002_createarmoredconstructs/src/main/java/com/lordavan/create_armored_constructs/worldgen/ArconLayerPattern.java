/*
 * Weighted list of ore layers from which a layered deposit draws materials so that no layer
 * directly follows itself. Decoding checks the list and reports failures as codec errors, while
 * direct construction throws. rollNext then picks the next layer by weight among all entries other
 * than the previous one.
 */
package com.lordavan.create_armored_constructs.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public record ArconLayerPattern(List<Layer> layers) {

    public static final Codec<ArconLayerPattern> CODEC = Layer.CODEC.listOf()
            .comapFlatMap(ArconLayerPattern::decode, ArconLayerPattern::layers);

    public ArconLayerPattern {
        layers = List.copyOf(layers);
        final String error = validationError(layers);
        if (error != null) throw new IllegalArgumentException(error);
    }

    private static DataResult<ArconLayerPattern> decode(final List<Layer> layers) {
        final String error = validationError(layers);
        return error == null ? DataResult.success(new ArconLayerPattern(layers)) : DataResult.error(() -> error);
    }

    /**
     * At least two entries are needed so rollNext always has a candidate besides the previous
     * layer. Weights are summed as a long so a total above Integer.MAX_VALUE is caught instead of
     * wrapping.
     */
    private static String validationError(final List<Layer> layers) {
        if (layers.size() < 2) return "Layer pattern needs at least two entries to alternate materials";
        long totalWeight = 0;
        for (final Layer layer : layers) totalWeight += layer.weight();
        return totalWeight > Integer.MAX_VALUE ? "Layer pattern total weight exceeds the supported integer range" : null;
    }

    public Layer rollNext(final Layer previous, final RandomSource random) {
        // Previous is matched by reference and is left out of both the sum and the walk. Example:
        // weights 3, 1, 2 with the first as previous give a total of 3; a roll of 0 picks the
        // second layer, and 1 or 2 picks the third.
        final int totalWeight = layers.stream().filter(layer -> layer != previous).mapToInt(Layer::weight).sum();
        int remaining = random.nextInt(totalWeight);
        for (final Layer layer : layers) {
            if (layer == previous) continue;
            remaining -= layer.weight();
            if (remaining < 0) return layer;
        }
        throw new IllegalStateException("Layer pattern has no selectable layer");
    }

    public record Layer(List<OreConfiguration.TargetBlockState> targets, int minSize, int maxSize, int weight) {

        public static final Codec<Layer> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                OreConfiguration.TargetBlockState.CODEC.listOf().fieldOf("targets").forGetter(Layer::targets),
                Codec.intRange(1, 64).fieldOf("min_size").forGetter(Layer::minSize),
                Codec.intRange(1, 64).fieldOf("max_size").forGetter(Layer::maxSize),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("weight").forGetter(Layer::weight))
                .apply(instance, Layer::new));

        public Layer {
            targets = List.copyOf(targets);
            // The codec enforces the ranges, but min_size above max_size is only caught here, as
            // an exception thrown from Layer::new.
            if (minSize < 1 || maxSize > 64 || minSize > maxSize || weight < 1) {
                throw new IllegalArgumentException("Invalid layer size or weight");
            }
        }
    }
}
