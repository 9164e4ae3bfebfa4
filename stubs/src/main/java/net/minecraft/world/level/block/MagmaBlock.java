// Stand-in for Minecraft's MagmaBlock (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class MagmaBlock extends Block {
    public static final MapCodec<MagmaBlock> CODEC = simpleCodec(MagmaBlock::new);

    public MagmaBlock(Properties properties) { super(properties); }

    @Override
    protected MapCodec<MagmaBlock> codec() { return CODEC; }
}
