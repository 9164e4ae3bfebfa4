// Stand-in for Minecraft's SoulFireBlock (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class SoulFireBlock extends BaseFireBlock {
    public static final MapCodec<SoulFireBlock> CODEC = simpleCodec(SoulFireBlock::new);

    public SoulFireBlock(Properties properties) { super(properties, 2.0F); }

    @Override
    protected MapCodec<SoulFireBlock> codec() { return CODEC; }

    public static boolean canSurviveOnBlock(BlockState state) { return state.is(BlockTags.SOUL_FIRE_BASE_BLOCKS); }
}
