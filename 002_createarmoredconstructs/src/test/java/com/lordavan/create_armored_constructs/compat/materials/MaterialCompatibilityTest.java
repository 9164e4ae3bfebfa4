/*
 * Cross-mod material compatibility: the mod's data puts its materials in the common (c:) tags, and
 * on a server data load the catalog items leave them when export is off; equivalent processing
 * recipes are merged or partitioned; the arcon:material ingredient accepts equivalents as configured. Apply's ingredient cache reset casts
 * to IngredientCacheAccess, which only MaterialIngredientCacheMixin adds (game only): here it throws
 * after the tags are rebuilt, and the recipe steps after it are driven through the mod's own
 * (private) methods.
 */
package com.lordavan.create_armored_constructs.compat.materials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagEntry;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * setUp snapshots the item tags, block tags and recipes, and tearDown puts them back, so each test
 * starts from the same data.
 */
class MaterialCompatibilityTest {
    /**
     * The three common tags for nickel ingots, nickel plates and raw chromium that the tests fill
     * and check.
     */
    private static final TagKey<Item> NICKEL_INGOTS = tag("c", "ingots/nickel");
    private static final TagKey<Item> NICKEL_PLATES = tag("c", "plates/nickel");
    private static final TagKey<Item> RAW_CHROMIUM = tag("c", "raw_materials/chromium");
    /**
     * A tag outside the common namespace. The export test rebuilds it through a blueprint that
     * includes #c:ingots/nickel.
     */
    private static final TagKey<Item> METALS = tag("steel_test", "metals");

    private MinecraftServer server;
    private ArconServerConfig.MaterialsCategory materials;
    /**
     * Insertion order is kept so the restored tags are bound in the order they were read.
     */
    private final Map<TagKey<Item>, List<Holder<Item>>> originalTags = new LinkedHashMap<>();
    private final Map<TagKey<Block>, List<Holder<Block>>> originalBlockTags = new LinkedHashMap<>();
    private List<RecipeHolder<?>> originalRecipes;

    private static TagKey<Item> tag(String namespace, String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    /**
     * Looks up the mod's catalog item by the id MaterialCatalog.own gives for the path.
     */
    private static Item own(String path) {
        return BuiltInRegistries.ITEM.get(MaterialCatalog.own(path));
    }

    @BeforeEach
    void setUp() {
        server = ArconTestHost.boot().server();
        materials = ArconConfigs.server().compatibility.materials;
        // Each tag's holders are copied into a list, so later bindTags calls cannot change the
        // snapshot.
        BuiltInRegistries.ITEM.getTags().forEach(p -> originalTags.put(p.getFirst(), p.getSecond().stream().toList()));
        BuiltInRegistries.BLOCK.getTags().forEach(p -> originalBlockTags.put(p.getFirst(), p.getSecond().stream().toList()));
        // A copy of the recipe list, so tearDown can drop any recipe a test added or the resolver
        // removed.
        originalRecipes = new ArrayList<>(server.getRecipeManager().getRecipes());
        // Every test starts with the common tags holding the mod's items plus vanilla items.
        bindTags();
    }

    /** The tags as a data load reads them. */
    private void bindTags() {
        // Other mods' equivalents (iron ingot, paper, nugget stand in for their nickel, plate, raw chromium).
        Map<TagKey<Item>, List<Holder<Item>>> tags = new LinkedHashMap<>(originalTags);
        // The mod's item comes first in each tag, followed by one vanilla item.
        tags.put(NICKEL_INGOTS, List.of(own("nickel_ingot").builtInRegistryHolder(), Items.IRON_INGOT.builtInRegistryHolder()));
        tags.put(NICKEL_PLATES, List.of(own("nickel_sheet").builtInRegistryHolder(), Items.PAPER.builtInRegistryHolder()));
        tags.put(RAW_CHROMIUM, List.of(own("raw_chromium").builtInRegistryHolder(), Items.IRON_NUGGET.builtInRegistryHolder()));
        // Here METALS holds the nickel ingot directly. With export off, it is rebuilt from the
        // captured blueprint.
        tags.put(METALS, List.of(own("nickel_ingot").builtInRegistryHolder(), Items.IRON_INGOT.builtInRegistryHolder()));
        // The map starts from the snapshot, so tags not set here stay bound after the registry's
        // tags are replaced.
        BuiltInRegistries.ITEM.bindTags(tags);
    }

    @AfterEach
    void tearDown() {
        // The switches are reset before the reload below, so that reload runs with export on
        // again.
        materials.exportArconMaterialsToCommonTags.raw().set(true);
        materials.acceptExternalIngots.raw().set(true);
        materials.enableCreateProcessingCompatibility.raw().set(true);
        ArconConfigs.server().compatibility.recipes.outputPreference.raw().set(ArconServerConfig.MaterialOutputPreference.DEFAULT);
        // Drops the recipes the tests added and brings back any the resolver removed.
        server.getRecipeManager().replaceRecipes(originalRecipes);
        // An empty blueprint, so no captured tag file is rebuilt in the next test.
        MaterialCompatibility.captureTagBlueprint("tags/item", Map.of());
        BuiltInRegistries.ITEM.bindTags(originalTags);
        BuiltInRegistries.BLOCK.bindTags(originalBlockTags);
        // Posted after the snapshots are bound again, so the listeners run on the restored tags
        // and config.
        tagsLoaded();
    }

    /** A server data load, as the start posts it; the step after the tags needs the mixin. */
    private void tagsLoaded() {
        // An exception of another type, or none, fails the calling test.
        assertThrows(ClassCastException.class, () -> NeoForge.EVENT_BUS.post(
                new TagsUpdatedEvent(server.registryAccess(), TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD)));
    }

    private RecipeHolder<?> recipe(String id, String json) {
        // Recipe.CODEC picks the serializer from the JSON's "type".
        Recipe<?> recipe = Recipe.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
        RecipeHolder<?> holder = new RecipeHolder<>(ResourceLocation.parse(id), recipe);
        // Added to the live manager and returned, so a test can inspect the ingredients after
        // resolving.
        server.getRecipeManager().add(holder);
        return holder;
    }

    private void resolveProcessing() throws Exception {
        // The resolver is private and static. It is invoked reflectively with a null receiver, and
        // its failures come back wrapped in InvocationTargetException.
        Method method = MaterialCompatibility.class.getDeclaredMethod("resolveProcessing", MinecraftServer.class);
        method.setAccessible(true);
        method.invoke(null, server);
    }

    /**
     * The mod's own nickel input: the item, the common tag it falls back on, and the processing
     * switch turned on.
     */
    private static final String OWN_NICKEL = "{\"type\":\"arcon:material\",\"item\":\"arcon:nickel_ingot\",\"tag\":\"c:ingots/nickel\",\"processing\":true}";

    /**
     * Both presses accept nickel ingots, one through the material ingredient and one through the
     * plain tag, so their inputs overlap.
     */
    private void nickelPresses() {
        recipe("arcon:pressing/nickel_sheet", "{\"type\":\"create:pressing\",\"ingredients\":[" + OWN_NICKEL
                + "],\"results\":[{\"id\":\"arcon:nickel_sheet\"}]}");
        recipe("othermod:pressing/nickel_plate", "{\"type\":\"create:pressing\",\"ingredients\":[{\"tag\":\"c:ingots/nickel\"}],"
                + "\"results\":[{\"id\":\"minecraft:paper\"}]}");
    }

    @Test
    void theModsMaterialsStandInTheCommonTagsWhileExported() {
        // The tags as the start loaded them from the data packs.
        BuiltInRegistries.ITEM.bindTags(originalTags);
        // The block side of the export: chromite ore is checked in the common chromium ores tag.
        TagKey<Block> chromiumOres = TagKey.create(Registries.BLOCK, MaterialCatalog.common("ores/chromium"));
        Holder<Block> chromite = BuiltInRegistries.BLOCK.get(MaterialCatalog.own("chromite_ore")).builtInRegistryHolder();
        // Before the reload, the data packs put the catalog item and the ore in their common tags.
        assertTrue(new ItemStack(own("nickel_ingot")).is(NICKEL_INGOTS));
        assertTrue(chromite.is(chromiumOres));
        // With export off, a server data load takes both items back out.
        materials.exportArconMaterialsToCommonTags.raw().set(false);
        tagsLoaded();
        assertFalse(new ItemStack(own("nickel_ingot")).is(NICKEL_INGOTS));
        assertFalse(chromite.is(chromiumOres));
    }

    @Test
    void exportOffStripsCommonTagsEquivalentPressesMergeAndTheIngredientAcceptsEquivalents() throws Exception {
        // The tag files as MaterialTagBlueprintMixin captures them: a tag that includes #c:ingots/nickel.
        Map<ResourceLocation, List<TagLoader.EntryWithSource>> blueprint = new LinkedHashMap<>();
        // Captured as the tag loader reads tag files: METALS includes the whole nickel ingots tag
        // by reference.
        blueprint.put(METALS.location(), List.of(new TagLoader.EntryWithSource(TagEntry.tag(NICKEL_INGOTS.location()), "test")));
        MaterialCompatibility.captureTagBlueprint("tags/item", blueprint);
        materials.exportArconMaterialsToCommonTags.raw().set(false);
        // The reload strips the catalog item from the common tag and rebuilds METALS from the
        // blueprint, so METALS loses it as well.
        tagsLoaded();
        assertFalse(new ItemStack(own("nickel_ingot")).is(NICKEL_INGOTS), "the catalog item left c:ingots/nickel");
        assertTrue(new ItemStack(Items.IRON_INGOT).is(NICKEL_INGOTS), "other mods' items stay");
        assertFalse(new ItemStack(own("nickel_ingot")).is(METALS), "tags that include it are rebuilt");
        assertTrue(new ItemStack(Items.IRON_INGOT).is(METALS));

        // Parsed through Ingredient.CODEC, the arcon:material type becomes a custom ingredient.
        Ingredient material = Ingredient.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(OWN_NICKEL)).getOrThrow();
        assertInstanceOf(MaterialIngredient.class, material.getCustomIngredient());
        assertTrue(material.test(new ItemStack(Items.IRON_INGOT)), "an equivalent ingot is accepted");
        materials.acceptExternalIngots.raw().set(false);
        // The switch is read on each test call, so the same ingredient changes its answer without
        // a reload.
        assertFalse(material.test(new ItemStack(Items.IRON_INGOT)), "not when external ingots are refused");
        assertTrue(material.test(new ItemStack(own("nickel_ingot"))));

        // Export back on and the data reloaded: equivalent nickel presses are merged into the mod's.
        materials.exportArconMaterialsToCommonTags.raw().set(true);
        // The tags are bound again because the earlier reload removed the catalog item from them.
        materials.acceptExternalIngots.raw().set(true);
        bindTags();
        tagsLoaded();
        assertTrue(new ItemStack(own("nickel_ingot")).is(NICKEL_INGOTS), "exported again");
        nickelPresses();
        // With the DEFAULT preference, the resolver keeps the mod's press and removes the other
        // mod's press.
        resolveProcessing();
        RecipeManager manager = server.getRecipeManager();
        assertTrue(manager.byKey(ResourceLocation.parse("arcon:pressing/nickel_sheet")).isPresent());
        assertTrue(manager.byKey(ResourceLocation.parse("othermod:pressing/nickel_plate")).isEmpty(), "the duplicate is removed");
    }

    @Test
    void preferenceAndCollisionRulesDecideWhichRecipeKeepsAnInput() throws Exception {
        // Set before the recipes are added and resolved, so the preference decides which press
        // survives.
        ArconConfigs.server().compatibility.recipes.outputPreference.raw().set(ArconServerConfig.MaterialOutputPreference.PREFER_EXTERNAL);
        nickelPresses();
        RecipeHolder<?> ownCrush = recipe("arcon:crushing/raw_chromium", "{\"type\":\"create:crushing\",\"ingredients\":[{\"type\":"
                + "\"arcon:material\",\"item\":\"arcon:raw_chromium\",\"tag\":\"c:raw_materials/chromium\",\"processing\":true}],"
                + "\"results\":[{\"id\":\"arcon:crushed_raw_chromium\"}]}");
        RecipeHolder<?> foreignCrush = recipe("othermod:crushing/raw_chromium", "{\"type\":\"create:crushing\",\"ingredients\":"
                + "[{\"tag\":\"c:raw_materials/chromium\"}],\"results\":[{\"id\":\"minecraft:gunpowder\"}]}");
        // Resolves both the overlapping presses and the overlapping crushing recipes in one pass.
        resolveProcessing();

        RecipeManager manager = server.getRecipeManager();
        // PREFER_EXTERNAL reverses the DEFAULT outcome of the export test.
        assertTrue(manager.byKey(ResourceLocation.parse("arcon:pressing/nickel_sheet")).isEmpty(), "PREFER_EXTERNAL keeps the other press");
        assertTrue(manager.byKey(ResourceLocation.parse("othermod:pressing/nickel_plate")).isPresent());
        // Overlapping crushing inputs are split: each recipe keeps its own raw item.
        Ingredient own = ownCrush.value().getIngredients().getFirst();
        // The foreign recipe only had a plain tag ingredient. After the split it no longer accepts
        // the mod's raw chromium.
        Ingredient foreign = foreignCrush.value().getIngredients().getFirst();
        // Each crushing recipe keeps only its own raw item and refuses the other's.
        assertTrue(own.test(new ItemStack(own("raw_chromium"))) && !own.test(new ItemStack(Items.IRON_NUGGET)));
        assertTrue(foreign.test(new ItemStack(Items.IRON_NUGGET)) && !foreign.test(new ItemStack(own("raw_chromium"))));

        // The material ingredient's switches: a processing input needs processing compatibility.
        MaterialIngredient processing = new MaterialIngredient(MaterialCatalog.own("raw_chromium"), RAW_CHROMIUM.location(), true);
        assertTrue(processing.test(new ItemStack(Items.IRON_NUGGET)));
        materials.enableCreateProcessingCompatibility.raw().set(false);
        // Turning off processing compatibility makes it refuse the nugget it accepted a moment
        // before.
        assertFalse(processing.test(new ItemStack(Items.IRON_NUGGET)));
        // With processing compatibility off, only the ingredient's own item is listed.
        assertEquals(1, processing.getItems().count(), "only its own item is listed");
        // An empty stack is never accepted.
        assertFalse(processing.test(ItemStack.EMPTY));
    }
}
