// Stand-in for Minecraft's RuleTest (not the real class): block-state predicates for ore targets, decoded by "predicate_type".
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Map;

public abstract class RuleTest {
    /**
     * Only these four predicate types decode here, from a fixed map. Vanilla looks each type up in
     * the rule-test registry, which also holds random-match and other types.
     */
    private static final Map<String, MapCodec<? extends RuleTest>> TYPES = Map.of(
            "minecraft:always_true", MapCodec.unit(() -> AlwaysTrueTest.INSTANCE),
            "minecraft:block_match", BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").xmap(BlockMatchTest::new, t -> t.block),
            "minecraft:blockstate_match", BlockState.CODEC.fieldOf("block_state").xmap(BlockStateMatchTest::new, t -> t.state),
            "minecraft:tag_match", TagKey.codec(Registries.BLOCK).fieldOf("tag").xmap(TagMatchTest::new, t -> t.tag));

    public static final Codec<RuleTest> CODEC = Codec.STRING.dispatch("predicate_type", RuleTest::typeName,
            name -> TYPES.get(name.contains(":") ? name : "minecraft:" + name));

    public abstract boolean test(BlockState state, RandomSource random);

    protected abstract String typeName();

    public static final class AlwaysTrueTest extends RuleTest {
        public static final AlwaysTrueTest INSTANCE = new AlwaysTrueTest();

        private AlwaysTrueTest() {}

        @Override public boolean test(BlockState state, RandomSource random) { return true; }

        @Override protected String typeName() { return "minecraft:always_true"; }
    }

    public static final class BlockMatchTest extends RuleTest {
        private final Block block;

        public BlockMatchTest(Block block) { this.block = block; }

        @Override public boolean test(BlockState state, RandomSource random) { return state.is(block); }

        @Override protected String typeName() { return "minecraft:block_match"; }
    }

    public static final class BlockStateMatchTest extends RuleTest {
        private final BlockState state;

        public BlockStateMatchTest(BlockState state) { this.state = state; }

        @Override public boolean test(BlockState state, RandomSource random) { return state == this.state; }

        @Override protected String typeName() { return "minecraft:blockstate_match"; }
    }

    public static final class TagMatchTest extends RuleTest {
        private final TagKey<Block> tag;

        public TagMatchTest(TagKey<Block> tag) { this.tag = tag; }

        @Override public boolean test(BlockState state, RandomSource random) { return state.is(tag); }

        @Override protected String typeName() { return "minecraft:tag_match"; }
    }
}
