/*
 * Ore generation: the mod's configured features (data/arcon/worldgen/configured_feature) decoded
 * with their feature's codec and placed into stone, as configured (layer pattern, size, discard
 * chance, the vanilla stones of each layer), and turned off by the oreGeneration toggles; plus the
 * layer pattern and config rules (an unknown block fails to decode).
 */
package com.lordavan.create_armored_constructs.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.compat.materials.MaterialCompatibility;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

import org.junit.jupiter.api.Test;

class ArconOreFeatureTest {
    /**
     * DEPOSIT and ORE are 40 blocks apart along x. The radius-11 deposit cube spans x 6189 to 6211
     * and the radius-3 ore cube spans x 6237 to 6243, so this test counts each cube without seeing
     * blocks from the other.
     */
    private static final BlockPos DEPOSIT = new BlockPos(6200, 40, 200);
    private static final BlockPos ORE = new BlockPos(6240, 40, 200);

    /**
     * Both features are placed with seed 7, so the same blocks land on every run. The finally
     * block switches both toggles back on and clears both cubes to air, so a failed assertion
     * leaves no state behind for later tests.
     */
    @Test
    void configuredFeaturesPlaceTheirOresAndTheTogglesTurnThemOff() {
        ServerLevel level = ArconTestHost.boot().level();
        // This is the live server config section. The toggles are flipped through raw() and only
        // reach the features after applyMaterials runs.
        var ores = ArconConfigs.server().compatibility.oreGeneration;
        withVanillaOreTags(() -> {
            try {
                ArconLayeredOreConfiguration layered = configured("magnesite_deposit", ArconWorldgen.LAYERED_MINERAL.get());
                // The decoded size must equal the 24 written in magnesite_deposit.json, so a
                // change to that file fails here before any placement runs.
                assertEquals(24, layered.size());
                // A radius of 11 makes a cube 23 blocks on a side, which is large enough to hold a
                // size-24 deposit.
                fill(level, DEPOSIT, 11, Blocks.STONE);
                assertTrue(ArconWorldgen.LAYERED_MINERAL.get().place(layered, level, RandomSource.create(7), DEPOSIT));
                Map<Block, Integer> placed = count(level, DEPOSIT, 11);
                assertTrue(placed.getOrDefault(CreateArmoredConstructs.MAGNESITE.get(), 0) > 0, placed.toString());
                // Finding calcite next to magnesite shows that placement moved on to a second
                // layer instead of filling one layer only.
                assertTrue(placed.getOrDefault(Blocks.CALCITE, 0) > 0, "the layers alternate materials: " + placed);

                OreConfiguration nickel = configured("ore_nickel", ArconWorldgen.MATERIAL_ORE.get());
                fill(level, ORE, 3, Blocks.STONE);
                assertTrue(ArconWorldgen.MATERIAL_ORE.get().place(nickel, level, RandomSource.create(7), ORE));
                int nickelOres = count(level, ORE, 3).getOrDefault(CreateArmoredConstructs.NICKEL_ORE.get(), 0);
                // A placement may skip targets, so the count can be below size but above zero. The
                // config's size is the upper bound.
                assertTrue(nickelOres > 0 && nickelOres <= nickel.size, "at most size blocks: " + nickelOres);

                // Turned off in the config: neither feature places anything.
                fill(level, DEPOSIT, 11, Blocks.STONE);
                fill(level, ORE, 3, Blocks.STONE);
                ores.magnesite.raw().set(false);
                ores.nickel.raw().set(false);
                applyMaterials();
                assertFalse(ArconWorldgen.LAYERED_MINERAL.get().place(layered, level, RandomSource.create(7), DEPOSIT));
                assertFalse(ArconWorldgen.MATERIAL_ORE.get().place(nickel, level, RandomSource.create(7), ORE));
                // 23 * 23 * 23 = 12167 is every block of the deposit cube. A map holding only that
                // much stone proves the disabled feature wrote nothing; the ore cube is left out
                // of this count.
                assertEquals(Map.of(Blocks.STONE, 23 * 23 * 23), count(level, DEPOSIT, 11));
            } finally {
                // These lines sit in finally so the toggles are restored even when an assertion
                // above throws. applyMaterials is run again so the features see the restored
                // values.
                ores.magnesite.raw().set(true);
                ores.nickel.raw().set(true);
                applyMaterials();
                fill(level, DEPOSIT, 11, Blocks.AIR);
                fill(level, ORE, 3, Blocks.AIR);
            }
        });
    }

    @Test
    void rutileAndBorateDepositsLayerDioriteAndSandstone() {
        ServerLevel level = ArconTestHost.boot().level();
        // east(80) puts this cube at x 6269 to 6291, clear of the cubes used by the other tests.
        BlockPos origin = DEPOSIT.east(80);
        withVanillaOreTags(() -> {
            try {
                // Map.of gives no fixed iteration order. The order does not matter, because each
                // deposit refills the cube with stone before it is placed.
                for (var deposit : Map.of("rutile_deposit", Blocks.DIORITE, "borate_deposit", Blocks.SANDSTONE).entrySet()) {
                    fill(level, origin, 11, Blocks.STONE);
                    // The return value of place is not asserted; the blocks counted below carry
                    // the check.
                    ArconWorldgen.LAYERED_MINERAL.get().place(configured(deposit.getKey(), ArconWorldgen.LAYERED_MINERAL.get()),
                            level, RandomSource.create(7), origin);
                    Map<Block, Integer> placed = count(level, origin, 11);
                    // The cube starts as solid stone, so any air in it would mean the feature
                    // removed blocks. The layer stone must appear: diorite for rutile and
                    // sandstone for borate.
                    assertTrue(placed.containsKey(deposit.getValue()) && !placed.containsKey(Blocks.AIR), deposit.getKey() + ": " + placed);
                }
            } finally {
                fill(level, origin, 11, Blocks.AIR);
            }
        });
    }

    @Test
    void depositBlocksTouchingAirAreDiscardedAsConfigured() {
        ServerLevel level = ArconTestHost.boot().level();
        BlockPos origin = DEPOSIT.east(40);
        // Each layer's only target turns stone into its own block. The three numbers are min
        // thickness 2, max thickness 4 and weight 1; the min-above-max check in the last test
        // shows the order.
        RuleTest stone = new RuleTest.BlockMatchTest(Blocks.STONE);
        ArconLayerPattern pattern = new ArconLayerPattern(List.of(
                new ArconLayerPattern.Layer(List.of(OreConfiguration.target(stone, CreateArmoredConstructs.MAGNESITE.get().defaultBlockState())), 2, 4, 1),
                new ArconLayerPattern.Layer(List.of(OreConfiguration.target(stone, Blocks.CALCITE.defaultBlockState())), 2, 4, 1)));
        // Only a radius-5 cube is stone. Blocks placed on its outer shell therefore border
        // whatever lies outside, which gives air exposure to test.
        fill(level, origin, 5, Blocks.STONE);
        try {
            // The size is 16 and the discard chance is 1.0, so every target with an air neighbour
            // must be skipped rather than placed. Seed 3 fixes which blocks are tried.
            ArconWorldgen.LAYERED_MINERAL.get().place(new ArconLayeredOreConfiguration(pattern, 16, 1.0f), level, RandomSource.create(3), origin);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int placed = 0;
            // Every block in the cube that is no longer stone counts as placed. All six of its
            // neighbours must be non-air, including neighbours just outside the cube.
            for (BlockPos at : BlockPos.betweenClosed(origin.offset(-5, -5, -5), origin.offset(5, 5, 5))) {
                if (level.getBlockState(at).is(Blocks.STONE)) continue;
                placed++;
                for (Direction d : Direction.values())
                    assertFalse(level.getBlockState(pos.setWithOffset(at, d)).isAir(), "an ore touching air at " + at);
            }
            // This guards against a vacuous pass in which nothing was placed and the loop above
            // checked nothing.
            assertTrue(placed > 0);
        } finally {
            fill(level, origin, 5, Blocks.AIR);
        }
    }

    @Test
    void layerPatternsAndConfigsRejectWhatCannotAlternate() {
        RuleTest stone = new RuleTest.BlockMatchTest(Blocks.STONE);
        var targets = List.of(OreConfiguration.target(stone, Blocks.CALCITE.defaultBlockState()));
        // The layer constructor requires min to be no greater than max; here 5 > 3.
        assertThrows(IllegalArgumentException.class, () -> new ArconLayerPattern.Layer(targets, 5, 3, 1), "min above max");
        var one = new ArconLayerPattern.Layer(targets, 1, 2, 3);
        var two = new ArconLayerPattern.Layer(targets, 1, 2, 1);
        // rollNext must return a layer other than the current one, so a pattern needs at least two
        // layers.
        assertThrows(IllegalArgumentException.class, () -> new ArconLayerPattern(List.of(one)), "one layer cannot alternate");
        var huge = new ArconLayerPattern.Layer(targets, 1, 2, Integer.MAX_VALUE);
        // The weights Integer.MAX_VALUE + 3 overflow an int. The constructor rejects them instead
        // of letting the total wrap.
        assertThrows(IllegalArgumentException.class, () -> new ArconLayerPattern(List.of(huge, one)), "total weight overflows");
        ArconLayerPattern pattern = new ArconLayerPattern(List.of(one, two));
        RandomSource random = RandomSource.create(1);
        // With exactly two layers, the only layer that can follow `one` is `two`, so all 20 rolls
        // with seed 1 must return it.
        for (int i = 0; i < 20; i++) assertEquals(two, pattern.rollNext(one, random), "never the same layer twice");

        // The shipped config object is edited in place. Each bad value is reset before the next
        // one is set, so each assertion breaks only one rule.
        JsonObject json = configJson("magnesite_deposit");
        assertTrue(decodes(ArconLayeredOreConfiguration.CODEC, json));
        json.addProperty("size", 65);
        assertFalse(decodes(ArconLayeredOreConfiguration.CODEC, json), "size above 64");
        json.addProperty("size", 24);
        json.addProperty("discard_chance_on_air_exposure", 1.5);
        assertFalse(decodes(ArconLayeredOreConfiguration.CODEC, json), "discard chance above 1");
        json.addProperty("discard_chance_on_air_exposure", 0.0);
        // Layer 1's first target now names a block that is not registered.
        json.getAsJsonArray("layer_pattern").get(1).getAsJsonObject().getAsJsonArray("targets").get(0).getAsJsonObject()
                .getAsJsonObject("state").addProperty("Name", "minecraft:no_such_block");
        assertFalse(decodes(ArconLayeredOreConfiguration.CODEC, json), "an unknown block");
        // Index 2 is removed before index 1 so the indices do not shift. This also drops layer 1
        // with its unknown block, leaving a single layer as the only fault; the shipped file must
        // therefore have at least three layers.
        json.getAsJsonArray("layer_pattern").remove(2);
        json.getAsJsonArray("layer_pattern").remove(1);
        assertFalse(decodes(ArconLayeredOreConfiguration.CODEC, json), "a single layer");
    }

    // ---- helpers ----

    private static JsonObject featureJson(String name) {
        // The path resolves to arcon:worldgen/configured_feature/<name>.json in the booted
        // server's resources, so the test reads the packaged data file itself.
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath("arcon", "worldgen/configured_feature/" + name + ".json");
        try (Reader reader = ArconTestHost.boot().server().getResourceManager().getResourceOrThrow(file).openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            // A missing file or unparsable JSON becomes an AssertionError. The test then fails
            // instead of the helper declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static JsonObject configJson(String name) {
        // This returns only the config member. That is what the codec decodes, without the type
        // member.
        return featureJson(name).getAsJsonObject("config");
    }

    /** The mod's configured feature: its type names the feature, whose codec decodes the config. */
    private static <C extends FeatureConfiguration> C configured(String name, Feature<C> feature) {
        // The json's type must resolve to the very feature passed in. A file pointing at another
        // feature fails here, before its config is decoded with the wrong codec.
        JsonObject json = featureJson(name);
        assertEquals(feature, BuiltInRegistries.FEATURE.get(ResourceLocation.parse(json.get("type").getAsString())));
        // getOrThrow throws on a decode error, so a broken shipped file fails the calling test
        // directly.
        return feature.configCodec().parse(JsonOps.INSTANCE, json.get("config")).getOrThrow();
    }

    private static boolean decodes(Codec<?> codec, JsonObject json) {
        try {
            // result() is empty when decoding reports an error. The catch also counts as a failure
            // an IllegalArgumentException thrown by a layer or pattern constructor during
            // decoding.
            return codec.parse(JsonOps.INSTANCE, json).result().isPresent();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Material compatibility recomputes the disabled deposits; its ingredient cache step needs a mixin (game only). */
    private static void applyMaterials() {
        // assertThrows both runs the recompute and requires it to end in a ClassCastException. If
        // the call ever completes in this host, the test fails and this helper must change.
        assertThrows(ClassCastException.class, () -> MaterialCompatibility.apply(ArconTestHost.boot().server()));
    }

    /** The vanilla ore-replaceable tags the features target (the stand-in host has no vanilla data pack). */
    private static void withVanillaOreTags(Runnable body) {
        // This takes a snapshot of every current block tag with its holders copied into lists, so
        // the restore in the finally block rebinds exactly what was there before.
        Map<TagKey<Block>, List<Holder<Block>>> original = new LinkedHashMap<>();
        BuiltInRegistries.BLOCK.getTags().forEach(p -> original.put(p.getFirst(), p.getSecond().stream().toList()));
        // bindTags replaces all block tags at once. The new map therefore starts from the full
        // snapshot, so the two additions keep every other tag.
        Map<TagKey<Block>, List<Holder<Block>>> with = new LinkedHashMap<>(original);
        // put overwrites either tag if it already exists. The stone tag holds only stone and the
        // deepslate tag holds only deepslate.
        with.put(TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("stone_ore_replaceables")),
                List.of(Blocks.STONE.builtInRegistryHolder()));
        with.put(TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("deepslate_ore_replaceables")),
                List.of(Blocks.DEEPSLATE.builtInRegistryHolder()));
        BuiltInRegistries.BLOCK.bindTags(with);
        try {
            body.run();
        } finally {
            // This restores the snapshot even when the body throws, so later tests see the host's
            // own tags.
            BuiltInRegistries.BLOCK.bindTags(original);
        }
    }

    /**
     * A radius r covers (2r + 1)^3 blocks: 12167 for r = 11 and 343 for r = 3.
     */
    private static void fill(ServerLevel level, BlockPos center, int radius, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius)))
            level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Counts are keyed by block, ignoring state properties. The LinkedHashMap keeps blocks in the
     * order they are first met.
     */
    private static Map<Block, Integer> count(ServerLevel level, BlockPos center, int radius) {
        Map<Block, Integer> counts = new LinkedHashMap<>();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius)))
            counts.merge(level.getBlockState(pos).getBlock(), 1, Integer::sum);
        return counts;
    }
}
