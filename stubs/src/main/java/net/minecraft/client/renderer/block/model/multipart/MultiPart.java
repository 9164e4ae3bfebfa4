// Stand-in for Minecraft's MultiPart (not the real class): bakes each selector's model and combines them
// into a MultiPartBakedModel like the real one.
package net.minecraft.client.renderer.block.model.multipart;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.MultiPartBakedModel;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import org.jetbrains.annotations.Nullable;

public class MultiPart implements UnbakedModel {
    private final StateDefinition<Block, BlockState> definition;
    private final List<Selector> selectors;

    public MultiPart(StateDefinition<Block, BlockState> definition, List<Selector> selectors) {
        this.definition = definition;
        this.selectors = selectors;
    }

    public List<Selector> getSelectors() { return selectors; }

    public Set<Object> getMultiVariants() { return new HashSet<>(selectors.stream().map(Selector::getVariant).toList()); }

    /**
     * Always an empty list in this stub; the real MultiPart gathers the dependencies of every
     * selector's model.
     */
    @Override
    public Collection<ResourceLocation> getDependencies() { return List.of(); }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> resolver) {
        selectors.forEach(s -> s.getVariant().resolveParents(resolver));
    }

    @Nullable
    @Override
    public BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state) {
        MultiPartBakedModel.Builder builder = new MultiPartBakedModel.Builder();
        boolean any = false;
        for (Selector selector : selectors) {
            BakedModel baked = selector.getVariant().bake(baker, spriteGetter, state);
            if (baked != null) {
                builder.add(selector.getPredicate(definition), baked);
                any = true;
            }
        }
        return any ? builder.build() : null;
    }
}
