/*
 * Places a roughly spherical ore blob whose blocks come from bands of layers stacked along a
 * random direction. resolveLayers fixes each band's material, span and radial threshold. place
 * then walks every block in the sphere and projects it onto that direction, with simplex noise
 * bending the bands. It finds the block's band with layerAt, trims the edge with a second noise
 * field and writes the first target whose rule accepts the current block. Writes go through
 * BulkSectionAccess straight into chunk sections, without block updates.
 */
package com.lordavan.create_armored_constructs.worldgen;

import com.lordavan.create_armored_constructs.compat.materials.MaterialCompatibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.BulkSectionAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

public final class ArconLayeredOreFeature extends Feature<ArconLayeredOreConfiguration> {

    /**
     * Noise shift of the ramp before dividing by size; larger deposits get proportionally less
     * wobble at their band borders.
     */
    private static final float MAX_LAYER_DISPLACEMENT = 1.75f;
    private static final float LAYER_NOISE_FREQUENCY = 0.125f;
    /**
     * Radial noise can shrink a layer's threshold by at most this fraction, mapping noise -1..1
     * onto a factor of 0.75..1.
     */
    private static final float MAX_RADIAL_THRESHOLD_REDUCTION = 0.25f;
    private static final float RADIAL_NOISE_FREQUENCY = 0.125f;

    public ArconLayeredOreFeature() {
        super(ArconLayeredOreConfiguration.CODEC);
    }

    @Override
    public boolean place(final FeaturePlaceContext<ArconLayeredOreConfiguration> context) {
        // Skips the whole deposit when MaterialCompatibility.generates rejects any target block of
        // any layer.
        if (context.config().layerPattern().layers().stream()
                .flatMap(layer -> layer.targets().stream())
                .anyMatch(target -> !MaterialCompatibility.generates(target.state.getBlock()))) {
            return false;
        }

        final RandomSource random = context.random();
        final BlockPos origin = context.origin();
        final WorldGenLevel level = context.level();
        final ArconLayeredOreConfiguration config = context.config();
        // Only places at origins below the ocean-floor heightmap.
        if (origin.getY() >= level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, origin.getX(), origin.getZ())) return false;

        // size spans the bands in ramp units and is one more than the configured size; radius and
        // radiusBound set the block loop. For a configured size of 8: radius 4 and bound 3, so
        // offsets run -3..3 and normalised coordinates -0.75..0.75.
        final int size = config.size() + 1;
        final float radius = config.size() * 0.5f;
        final int radiusBound = Mth.ceil(radius) - 1;
        final List<ResolvedLayer> resolvedLayers = resolveLayers(config.layerPattern(), size, random);
        // Builds a unit direction: uniformY lies in -1..1, and the horizontal part is scaled by
        // sqrt(1 - y²) and turned through a random angle.
        final float uniformY = (float) Math.cbrt(Mth.randomBetween(random, -1.0f, 1.0f));
        final float horizontalScale = Mth.sqrt(1.0f - uniformY * uniformY);
        final float horizontalAngle = random.nextFloat() * 6.2831855f;
        final float uniformX = Mth.cos(horizontalAngle) * horizontalScale;
        final float uniformZ = Mth.sin(horizontalAngle) * horizontalScale;
        final SimplexNoise layerNoise = new SimplexNoise(random);
        final SimplexNoise radialNoise = new SimplexNoise(random);
        int placedBlocks = 0;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        try (final BulkSectionAccess sectionAccess = new BulkSectionAccess(level)) {
            for (int dzBlock = -radiusBound; dzBlock <= radiusBound; dzBlock++) {
                final float dz = dzBlock / radius;
                if (dz * dz > 1) continue;
                for (int dxBlock = -radiusBound; dxBlock <= radiusBound; dxBlock++) {
                    final float dx = dxBlock / radius;
                    if (dx * dx + dz * dz > 1) continue;
                    for (int dyBlock = -radiusBound; dyBlock <= radiusBound; dyBlock++) {
                        final float dy = dyBlock / radius;
                        final float distanceSquared = dx * dx + dy * dy + dz * dz;
                        if (distanceSquared > 1 || level.isOutsideBuildHeight(origin.getY() + dyBlock)) continue;

                        final int x = origin.getX() + dxBlock;
                        final int y = origin.getY() + dyBlock;
                        final int z = origin.getZ() + dzBlock;
                        // ramp is the normalised offset projected onto that direction, roughly
                        // -1..1, the same scale as the band starts produced by resolveLayers.
                        float ramp = uniformX * dx + uniformY * dy + uniformZ * dz;
                        ramp += layerNoise.getValue(x * LAYER_NOISE_FREQUENCY, y * LAYER_NOISE_FREQUENCY,
                                z * LAYER_NOISE_FREQUENCY) * (MAX_LAYER_DISPLACEMENT / size);
                        final ResolvedLayer layer = layerAt(resolvedLayers, ramp);
                        final float radialMultiplier = Mth.map((float)
                                        radialNoise.getValue(x * RADIAL_NOISE_FREQUENCY, y * RADIAL_NOISE_FREQUENCY,
                                                z * RADIAL_NOISE_FREQUENCY),
                                -1, 1, 1 - MAX_RADIAL_THRESHOLD_REDUCTION, 1.0f);
                        // Keeps a block only inside its band's threshold, scaled by the radial
                        // noise factor. Since thresholds lie in 0.5..1, bands differ in how far
                        // they reach toward the rim.
                        if (distanceSquared > layer.radialThreshold * radialMultiplier) continue;

                        pos.set(x, y, z);
                        // Positions the region cannot write are skipped, as are null sections.
                        if (!level.ensureCanWrite(pos)) continue;
                        final LevelChunkSection section = sectionAccess.getSection(pos);
                        if (section == null) continue;
                        final BlockState current = section.getBlockState(
                                SectionPos.sectionRelative(x), SectionPos.sectionRelative(y), SectionPos.sectionRelative(z));
                        // Targets are tried in order, and the first that accepts the current block
                        // wins.
                        for (final OreConfiguration.TargetBlockState target : layer.layer.targets()) {
                            if (canPlace(current, sectionAccess::getBlockState, random, config, target, pos)) {
                                section.setBlockState(SectionPos.sectionRelative(x), SectionPos.sectionRelative(y),
                                        SectionPos.sectionRelative(z), target.state, false);
                                placedBlocks++;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return placedBlocks > 0;
    }

    /**
     * Rolls layers until their thicknesses reach size, then shifts the stack down by a random part
     * of the overshoot and maps each start from 0..size onto -1..1. Example: size 9 and
     * thicknesses 5 and 6 give a total of 11; a random 0.5 makes cumulative -1. The first layer is
     * kept with start negative infinity, and the second gets 4 * 2/9 - 1 ≈ -0.11. Layers that end
     * below 0 are dropped. The first kept layer always starts at negative infinity, so every ramp
     * finds a band.
     */
    private static List<ResolvedLayer> resolveLayers(final ArconLayerPattern pattern, final int size, final RandomSource random) {
        final List<TemporaryLayer> temporary = new ArrayList<>();
        float total = 0;
        ArconLayerPattern.Layer previous = null;
        while (total < size) {
            final ArconLayerPattern.Layer layer = pattern.rollNext(previous, random);
            final float thickness = Mth.randomBetween(random, layer.minSize(), layer.maxSize());
            temporary.add(new TemporaryLayer(layer, thickness));
            total += thickness;
            previous = layer;
        }

        final List<ResolvedLayer> resolved = new ArrayList<>(temporary.size());
        float cumulative = -(total - size) * random.nextFloat();
        for (final TemporaryLayer entry : temporary) {
            final float start = resolved.isEmpty()
                    ? Float.NEGATIVE_INFINITY
                    : (cumulative * (2.0f / size)) - 1.0f;
            cumulative += entry.thickness;
            if (cumulative >= 0) {
                resolved.add(new ResolvedLayer(entry.layer, Mth.randomBetween(random, 0.5f, 1), start));
            }
        }
        return resolved;
    }

    private static ResolvedLayer layerAt(final List<ResolvedLayer> layers, final float ramp) {
        // binarySearch on start returns either the band with that start or -(insertion point) - 1;
        // -2 - index turns the latter into the band just before. For starts -inf, -0.2 and 0.4
        // with ramp 0.1 it returns -3, giving index 1.
        final int index = Collections.binarySearch(layers, new ResolvedLayer(null, 0, ramp));
        return layers.get(index < 0 ? -2 - index : index);
    }

    private boolean canPlace(final BlockState state, final Function<BlockPos, BlockState> adjacentState,
                             final RandomSource random, final ArconLayeredOreConfiguration config, final OreConfiguration.TargetBlockState target,
                             final BlockPos.MutableBlockPos pos) {
        // When the discard chance is positive, a roll below it places the block only if none of
        // its neighbours is air; the random draw happens only in that case.
        if (!target.target.test(state, random)) return false;
        return config.discardChanceOnAirExposure() <= 0 || random.nextFloat() >= config.discardChanceOnAirExposure()
                || !isAdjacentToAir(adjacentState, pos);
    }

    private record TemporaryLayer(ArconLayerPattern.Layer layer, float thickness) {}

    private record ResolvedLayer(ArconLayerPattern.Layer layer, float radialThreshold, float start)
            implements Comparable<ResolvedLayer> {
        @Override
        public int compareTo(final ResolvedLayer other) {
            return Float.compare(start, other.start);
        }
    }
}
