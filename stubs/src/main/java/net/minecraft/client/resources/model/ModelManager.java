// Stand-in for Minecraft's ModelManager (not the real class): keeps baked models by location. A location
// nobody registered gets its own plain empty model (kept, so the same one comes back), unless
// unknownModelsAreMissing is set, in which case it gets the missing model like the real game.
package net.minecraft.client.resources.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class ModelManager implements AutoCloseable {
    public static final ResourceLocation MISSING_TEXTURE = ResourceLocation.withDefaultNamespace("missingno");
    private final Map<ModelResourceLocation, BakedModel> bakedRegistry = new ConcurrentHashMap<>();
    private final BakedModel missingModel;
    private final BlockModelShaper blockModelShaper;
    public boolean unknownModelsAreMissing;

    public ModelManager() {
        this.missingModel = new SimpleBakedModel(new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS,
                new SpriteContents(MISSING_TEXTURE, 16, 16), 16, 16, 0, 0));
        this.blockModelShaper = new BlockModelShaper(this);
    }

    public BakedModel getModel(ModelResourceLocation location) {
        BakedModel model = bakedRegistry.get(location);
        if (model != null) return model;
        if (unknownModelsAreMissing) return missingModel;
        return bakedRegistry.computeIfAbsent(location, l -> new SimpleBakedModel(missingModel.getParticleIcon()));
    }

    /** Registers a baked model (what baking does in the real game). */
    public void register(ModelResourceLocation location, BakedModel model) {
        bakedRegistry.put(location, model);
    }

    public Map<ModelResourceLocation, BakedModel> getModels() {
        return bakedRegistry;
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    public BlockModelShaper getBlockModelShaper() {
        return blockModelShaper;
    }

    @Override
    public void close() {}
}
