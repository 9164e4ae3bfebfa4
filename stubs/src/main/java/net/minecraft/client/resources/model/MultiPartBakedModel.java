// Stand-in for Minecraft's MultiPartBakedModel (not the real class): the parts whose predicates match a
// state are combined (selector bitsets cached per state, like the real one).
package net.minecraft.client.resources.model;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * Combines the parts whose predicates accept a state, caching the matching indexes per state
 * instance. Before each matching part is asked for quads, the random is reset to one shared seed,
 * so every such part draws the same sequence. Flags, particle sprite and transforms come from the
 * first part. An empty selector list makes the constructor throw.
 */
public class MultiPartBakedModel implements BakedModel {
    private final List<Pair<Predicate<BlockState>, BakedModel>> selectors;
    private final BakedModel defaultModel;
    private final Map<BlockState, BitSet> selectorCache = new java.util.IdentityHashMap<>();

    public MultiPartBakedModel(List<Pair<Predicate<BlockState>, BakedModel>> selectors) {
        this.selectors = selectors;
        this.defaultModel = selectors.iterator().next().getSecond();
    }

    public BitSet getSelectors(@Nullable BlockState state) {
        if (state == null) return new BitSet();
        BitSet bits = selectorCache.get(state);
        if (bits == null) {
            bits = new BitSet();
            for (int i = 0; i < selectors.size(); i++) {
                if (selectors.get(i).getFirst().test(state)) bits.set(i);
            }
            selectorCache.put(state, bits);
        }
        return bits;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction direction, RandomSource random) {
        if (state == null) return List.of();
        BitSet bits = getSelectors(state);
        List<BakedQuad> quads = new ArrayList<>();
        long seed = random.nextLong();
        for (int i = 0; i < bits.length(); i++) {
            if (bits.get(i)) {
                random.setSeed(seed);
                quads.addAll(selectors.get(i).getSecond().getQuads(state, direction, random));
            }
        }
        return quads;
    }

    @Override public boolean useAmbientOcclusion() { return defaultModel.useAmbientOcclusion(); }
    @Override public boolean isGui3d() { return defaultModel.isGui3d(); }
    @Override public boolean usesBlockLight() { return defaultModel.usesBlockLight(); }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public TextureAtlasSprite getParticleIcon() { return defaultModel.getParticleIcon(); }
    @Override public ItemTransforms getTransforms() { return defaultModel.getTransforms(); }
    @Override public ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }

    public static class Builder {
        private final List<Pair<Predicate<BlockState>, BakedModel>> selectors = new ArrayList<>();

        public void add(Predicate<BlockState> predicate, BakedModel model) {
            selectors.add(Pair.of(predicate, model));
        }

        public BakedModel build() {
            return new MultiPartBakedModel(selectors);
        }
    }
}
