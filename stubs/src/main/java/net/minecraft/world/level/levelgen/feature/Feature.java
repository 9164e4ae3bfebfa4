// Stand-in for Minecraft's Feature (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelWriter;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

import java.util.function.Function;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configuredCodec;

    public Feature(Codec<FC> codec) { this.configuredCodec = codec; }

    public Codec<FC> configCodec() { return configuredCodec; }

    protected void setBlock(LevelWriter level, BlockPos pos, BlockState state) { level.setBlock(pos, state, Block.UPDATE_ALL); }

    public abstract boolean place(FeaturePlaceContext<FC> context);

    /**
     * Vanilla's version also takes a chunk generator and puts it into the context; this one builds
     * a context without any generator.
     */
    public boolean place(FC config, WorldGenLevel level, RandomSource random, BlockPos origin) {
        return level.ensureCanWrite(origin) && place(new FeaturePlaceContext<>(level, random, origin, config));
    }

    public static boolean isAdjacentToAir(Function<BlockPos, BlockState> states, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (Direction d : Direction.values()) {
            cursor.setWithOffset(pos, d);
            if (states.apply(cursor).isAir()) return true;
        }
        return false;
    }
}
