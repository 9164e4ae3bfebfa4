// Stand-in for Minecraft's ModelBakery (not the real class): the shared constants.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only the game's shared constants, with none of its model loading. Destroy stages run from
 * 0 to 9: block/destroy_stage_3, for example, maps to textures/block/destroy_stage_3.png and then
 * to a crumbling render type.
 */
public class ModelBakery {
    public static final Material FIRE_0 = new Material(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.withDefaultNamespace("block/fire_0"));
    public static final Material FIRE_1 = new Material(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.withDefaultNamespace("block/fire_1"));
    public static final Material LAVA_FLOW = new Material(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.withDefaultNamespace("block/lava_flow"));
    public static final Material WATER_FLOW = new Material(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.withDefaultNamespace("block/water_flow"));
    public static final Material WATER_OVERLAY = new Material(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.withDefaultNamespace("block/water_overlay"));
    public static final Material BANNER_BASE = new Material(ResourceLocation.withDefaultNamespace("textures/atlas/banner_patterns.png"), ResourceLocation.withDefaultNamespace("entity/banner_base"));
    public static final List<ResourceLocation> DESTROY_STAGES = IntStream.range(0, 10)
            .mapToObj(i -> ResourceLocation.withDefaultNamespace("block/destroy_stage_" + i)).collect(Collectors.toList());
    public static final List<ResourceLocation> BREAKING_LOCATIONS = DESTROY_STAGES.stream()
            .map(l -> ResourceLocation.withDefaultNamespace("textures/" + l.getPath() + ".png")).collect(Collectors.toList());
    public static final List<RenderType> DESTROY_TYPES = BREAKING_LOCATIONS.stream().map(RenderType::crumbling).collect(Collectors.toList());
    public static final ModelResourceLocation MISSING_MODEL_VARIANT = ModelResourceLocation.vanilla("builtin/missing", "missing");
    public static final ResourceLocation MISSING_MODEL_LOCATION = ResourceLocation.withDefaultNamespace("builtin/missing");
}
