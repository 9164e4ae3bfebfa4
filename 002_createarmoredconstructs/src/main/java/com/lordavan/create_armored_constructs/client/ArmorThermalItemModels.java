/*
 * Replaces baked models at bake time so that items and placed blocks of thermal hull armor show
 * their scale or rust wear. wrap walks every registered block that ArmorDamage.applies to. It
 * swaps the block's inventory model for a wrapper whose item overrides build an ItemStage from the
 * matching block-state model. It also swaps each worn block-state model for one whose particle
 * sprites come from particle. particle and ItemStage share one sprite lookup, whose paths have the
 * same form as the ones ArmorThermalSprites registers.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRecord;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalHullArmorBlock;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.block.PaintedHullArmorBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class ArmorThermalItemModels {
    private ArmorThermalItemModels() {
    }

    /** Make particles match worn thermal armor. */
    public static TextureAtlasSprite particle(BlockState state, TextureAtlasSprite model) {
        // Non-thermal states keep the model's own particle sprite.
        if (!ArmorDamage.applies(state))
            return model;
        // The material is the second underscore-separated segment of the block's registry path, so
        // a path "a_b_c" gives "b".
        String material = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().split("_")[1];
        int scale = state.getValue(ThermalHullArmorBlock.SCALE);
        int rust = state.getValue(ThermalHullArmorBlock.RUST);
        // Unworn states need no override.
        if (scale == 0 && rust == 0)
            return model;
        // Rust wins over scale: with scale 2 and rust 3 the kind is "rust" and the stage is 3;
        // only with rust 0 is the scale value used.
        String kind = rust > 0 ? "rust" : "scaled";
        int stage = rust > 0 ? rust : scale;
        // For material "m", variant 1, pattern 0 and rust 3 the path is
        // "block/thermal/m_v1_p0_rust_3", looked up on the block atlas in the "arcon" namespace.
        String sprite = "block/thermal/" + material + "_v" + state.getValue(HullArmorBlock.VARIANT) + "_p" + state.getValue(ThermalHullArmorBlock.PATTERN) + "_" + kind + "_" + stage;
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(ResourceLocation.fromNamespaceAndPath("arcon", sprite));
    }

    /**
     * Must run during ModifyBakingResult, after base models are baked, because it reads and
     * replaces entries in the event's model map; blocks without a baked inventory model are left
     * untouched.
     */
    public static void wrap(ModelEvent.ModifyBakingResult event) {
        BuiltInRegistries.BLOCK.forEach(block -> {
            if (!ArmorDamage.applies(block.defaultBlockState()))
                return;
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            ModelResourceLocation location = ModelResourceLocation.inventory(id);
            BakedModel base = event.getModels().get(location);
            if (base == null)
                return;
            // One cache per block, shared by every resolve call for that block's item model and
            // keyed by the visual block state.
            Map<BlockState, BakedModel> cache = new LinkedHashMap<>();
            ItemOverrides overrides = new ItemOverrides() {
                @Override
                public BakedModel resolve(BakedModel original, ItemStack stack, ClientLevel level, LivingEntity holder, int seed) {
                    // The base model's own overrides run first so any item override it defines
                    // still applies; a null result falls back to the base model.
                    BakedModel clean = base.getOverrides().resolve(base, stack, level, holder, seed);
                    if (clean == null)
                        clean = base;
                    var record = ArmorDamage.read(stack);
                    // Only the scale stage of the stack's record decides here; at stage 0 the
                    // plain item model is returned.
                    if (ArmorThermalRecord.stage(record.scale) == 0)
                        return clean;
                    // The visual state combines the stack's chosen variant with its wear record,
                    // so stacks with the same variant and wear share one cache entry.
                    BlockState state = ThermalHullArmorBlock.visual(block.defaultBlockState().setValue(HullArmorBlock.VARIANT, ArmorVariantSelection.get(stack)), record);
                    BakedModel cached = cache.get(state);
                    if (cached != null)
                        return cached;
                    BakedModel geometry = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
                    BakedModel result = new ItemStage(clean, geometry, state);
                    // The cache is emptied wholesale at 512 entries rather than evicting single
                    // entries, which bounds its size.
                    if (cache.size() >= 512)
                        cache.clear();
                    cache.put(state, result);
                    return result;
                }
            };
            // The wrapper keeps every other behaviour of the base model and only swaps in the
            // overrides above.
            event.getModels().put(location, new BakedModelWrapper<>(base) {
                @Override
                public ItemOverrides getOverrides() {
                    return overrides;
                }
            });

            // Every worn state of the block gets its particle sprite rerouted; unworn states and
            // states without a baked model are skipped.
            for (var state : block.getStateDefinition().getPossibleStates()) {
                if (state.getValue(ThermalHullArmorBlock.SCALE) == 0 && state.getValue(ThermalHullArmorBlock.RUST) == 0)
                    continue;
                ModelResourceLocation key = BlockModelShaper.stateToModelLocation(id, state);
                BakedModel model = event.getModels().get(key);
                if (model == null)
                    continue;
                event.getModels().put(key, new BakedModelWrapper<>(model) {
                    @Override
                    public TextureAtlasSprite getParticleIcon() {
                        return particle(state, originalModel.getParticleIcon());
                    }

                    @Override
                    public TextureAtlasSprite getParticleIcon(ModelData data) {
                        return particle(state, originalModel.getParticleIcon(data));
                    }
                });
            }
        });
    }

    /** Item model that keeps the base item's transforms but renders the baked thermal block quads. */
    private static final class ItemStage extends BakedModelWrapper<BakedModel> {
        /**
         * Quads are gathered once in the constructor into faces and unculled, so getQuads never
         * calls back into the geometry model.
         */
        final BlockState state;
        final Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        final List<BakedQuad> unculled;

        ItemStage(BakedModel original, BakedModel geometry, BlockState state) {
            super(original);
            this.state = state;
            for (var direction : Direction.values())
                faces.put(direction, quads(geometry, direction));
            unculled = quads(geometry, null);
        }

        private List<BakedQuad> quads(BakedModel geometry, Direction face) {
            // A fixed seed makes the chosen quads identical for every ItemStage of the same state.
            List<BakedQuad> source = geometry.getQuads(state, face, RandomSource.create(42), ModelData.EMPTY, null);
            // Non-painted blocks keep the geometry quads as an immutable copy.
            if (!(state.getBlock() instanceof PaintedHullArmorBlock))
                return List.copyOf(source);
            // Painted blocks: tinted quads are made untinted for the item model.
            return source.stream().map(q -> q.isTinted()
                    ? new BakedQuad(q.getVertices(), -1, q.getDirection(), q.getSprite(), q.isShade(), q.hasAmbientOcclusion())
                    : q).toList();
        }

        @Override
        public java.util.List<BakedQuad> getQuads(BlockState block, Direction face, RandomSource random) {
            // A null face returns the unculled quads, and every direction has an entry from the
            // constructor; the incoming state and random are ignored.
            return face == null ? unculled : faces.get(face);
        }

        @Override
        public java.util.List<BakedQuad> getQuads(BlockState block, Direction face, RandomSource random, ModelData data, RenderType type) {
            // Model data and render type are ignored, so the same precomputed quads serve every
            // pass.
            return getQuads(block, face, random);
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            return particle(state, originalModel.getParticleIcon());
        }

        @Override
        public TextureAtlasSprite getParticleIcon(ModelData data) {
            return getParticleIcon();
        }

        /**
         * Rendered as a single pass with this model, using the one render type below.
         */
        public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
            return List.of(this);
        }

        public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
            // Solid entity rendering on the block atlas, since the quads reference block-atlas
            // sprites.
            return List.of(RenderType.entitySolid(TextureAtlas.LOCATION_BLOCKS));
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean apply) {
            // The base item's display transform is applied to the pose, but this model is returned
            // so the thermal quads are what gets drawn.
            originalModel.applyTransform(context, pose, apply);
            return this;
        }
    }
}
