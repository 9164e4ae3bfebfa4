// Stand-in for Minecraft's OreFeature (not the real class): places a rough blob of the configured targets around the origin.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public class OreFeature extends Feature<OreConfiguration> {
    public OreFeature(Codec<OreConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<OreConfiguration> context) {
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        WorldGenLevel level = context.level();
        OreConfiguration config = context.config();
        // Unlike vanilla, which strings random spheres along a line segment, this fills a single
        // sphere and stops at size blocks. For example, size 8 gives radius 1.5, scanned over
        // offsets -2 to 2.
        double radius = Math.max(1.0, Math.cbrt(config.size) * 0.75);
        int r = (int) Math.ceil(radius);
        int placed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (placed >= config.size) return placed > 0;
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    pos.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (level.isOutsideBuildHeight(pos) || !level.ensureCanWrite(pos)) continue;
                    BlockState current = level.getBlockState(pos);
                    for (OreConfiguration.TargetBlockState target : config.targetStates) {
                        if (!target.target.test(current, random)) continue;
                        if (config.discardChanceOnAirExposure > 0 && random.nextFloat() < config.discardChanceOnAirExposure
                                && isAdjacentToAir(level::getBlockState, pos)) break;
                        level.setBlock(pos.immutable(), target.state, Block.UPDATE_CLIENTS);
                        placed++;
                        break;
                    }
                }
            }
        }
        return placed > 0;
    }
}
