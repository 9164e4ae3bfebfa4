/*
 * Adjusts item and block tags, ore generation and recipes to the compatibility config each time
 * server data loads or a server starts. Both tags() and start() funnel into apply(). apply()
 * rebinds tags from the unfiltered snapshots, recomputes disabled deposits, clears cached
 * ingredient displays and, if configured, removes or splits recipes that overlap with other
 * namespaces' recipes. It then reloads Create's recipe finders. The snapshots, blueprints and
 * disabled set are static state that stop() resets. generates() reads the disabled set for each
 * ore block.
 */
package com.lordavan.create_armored_constructs.compat.materials;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe;
import com.simibubi.create.foundation.recipe.RecipeFinder;
import com.simibubi.create.foundation.recipe.trie.RecipeTrieFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagEntry;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.crafting.DifferenceIngredient;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = "arcon")
public final class MaterialCompatibility {
    /**
     * Registry tag contents captured before any rebinding, so a later apply() filters the original
     * lists rather than already stripped ones; an empty map means no snapshot has been taken yet.
     */
    private static Map<TagKey<Item>, List<Holder<Item>>> itemTags = Map.of();
    private static Map<TagKey<Block>, List<Holder<Block>>> blockTags = Map.of();
    /**
     * Raw tag file entries per tag id, given by captureTagBlueprint; while empty, exports() skips
     * the rebuild of tag references.
     */
    private static volatile Map<ResourceLocation, List<TagLoader.EntryWithSource>> itemBlueprint = Map.of();
    private static volatile Map<ResourceLocation, List<TagLoader.EntryWithSource>> blockBlueprint = Map.of();
    /**
     * Metal names such as "nickel" whose ore blocks must not generate.
     */
    private static volatile Set<String> disabledDeposits = Set.of();

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tags(TagsUpdatedEvent event) {
        // Only server data loads count; tag updates that arrive in client packets are ignored.
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) return;
        // Freshly loaded tags are unfiltered, so the snapshot is retaken before apply() strips
        // anything.
        itemTags = snapshot(BuiltInRegistries.ITEM);
        blockTags = snapshot(BuiltInRegistries.BLOCK);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server or an unloaded config this does nothing, and start() performs the
        // apply instead.
        if (server != null && ArconConfigs.server().specification.isLoaded()) apply(server);
    }

    @SubscribeEvent
    public static void start(ServerAboutToStartEvent event) { apply(event.getServer()); }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Emptying the snapshots makes the next server's apply() take new ones instead of reusing
        // this server's tags.
        itemTags = Map.of(); blockTags = Map.of(); disabledDeposits = Set.of(); itemBlueprint = Map.of(); blockBlueprint = Map.of();
    }

    public static void captureTagBlueprint(String directory, Map<ResourceLocation, List<TagLoader.EntryWithSource>> tags) {
        // Other tag directories are ignored; only item and block tags have blueprints.
        if (!directory.equals("tags/item") && !directory.equals("tags/block")) return;
        LinkedHashMap<ResourceLocation, List<TagLoader.EntryWithSource>> copy = new LinkedHashMap<>();
        // Each entry list is copied, so later changes by the caller do not reach the stored
        // blueprint.
        tags.forEach((id, values) -> copy.put(id, List.copyOf(values)));
        if (directory.equals("tags/item")) itemBlueprint = Map.copyOf(copy);
        else blockBlueprint = Map.copyOf(copy);
    }

    private static <T> Map<TagKey<T>, List<Holder<T>>> snapshot(Registry<T> registry) {
        LinkedHashMap<TagKey<T>, List<Holder<T>>> result = new LinkedHashMap<>();
        // Each tag's holders are collected into a list, and the LinkedHashMap keeps the registry's
        // tag order.
        registry.getTags().forEach(pair -> result.put(pair.getFirst(), pair.getSecond().stream().toList()));
        return result;
    }

    // When exporting is off, catalog items are stripped from common tags and tag references are rebuilt from the captured blueprint.
    private static <T> void exports(
        Registry<T> registry,
        Map<TagKey<T>, List<Holder<T>>> source,
        boolean enabled,
        Map<ResourceLocation, List<TagLoader.EntryWithSource>> blueprint,
        String directory
    ) {
        LinkedHashMap<TagKey<T>, List<Holder<T>>> result = new LinkedHashMap<>();
        // Tags outside the "c" namespace, and all tags when exporting is on, keep their lists; for
        // example, with exporting off c:ingots/nickel loses arcon:nickel_ingot but keeps nickel
        // ingots from other namespaces.
        source.forEach((tag, values) -> result.put(tag, enabled || !tag.location().getNamespace().equals("c") ? values : values.stream().filter(holder -> {
            ResourceLocation id = registry.getKey(holder.value());
            return !id.getNamespace().equals("arcon") || !MaterialCatalog.ITEMS.containsKey(id.getPath());
        }).toList()));
        // Tags that include a common tag by reference still list catalog items until they are
        // rebuilt, so every "c" tag is replaced by a flat element list and all references are
        // resolved again.
        if (!enabled && !blueprint.isEmpty()) {
            LinkedHashMap<ResourceLocation, List<TagLoader.EntryWithSource>> builders = new LinkedHashMap<>(blueprint);
            result.forEach((tag, values) -> {
                if (tag.location().getNamespace().equals("c"))
                    builders.put(tag.location(), values.stream().map(h -> new TagLoader.EntryWithSource(TagEntry.element(registry.getKey(h.value())), "arcon_material_config")).toList());
            });
            // registry::getHolder resolves element ids to holders while the loader expands the
            // builders.
            TagLoader<Holder<T>> loader = new TagLoader<>(registry::getHolder, directory);
            // The built map replaces the filtered one completely, so the filtered lists only
            // survive through the builders.
            result.clear();
            loader.build(builders).forEach((id, values) -> result.put(TagKey.create(registry.key(), id), List.copyOf(values)));
        }
        // Replaces the registry's tag bindings with the computed map.
        registry.bindTags(result);
    }

    public static void apply(MinecraftServer server) {
        ArconServerConfig.CompatibilityCategory c = ArconConfigs.server().compatibility;
        // start() can run before any tag update, so the snapshot is taken lazily here.
        if (itemTags.isEmpty()) itemTags = snapshot(BuiltInRegistries.ITEM);
        if (blockTags.isEmpty()) blockTags = snapshot(BuiltInRegistries.BLOCK);
        // Exporting needs both the cross-mod switch and the export switch; if either is off,
        // catalog items are stripped.
        boolean export = c.materials.enableCrossModMaterials.get() && c.materials.exportArconMaterialsToCommonTags.get();
        exports(BuiltInRegistries.ITEM, itemTags, export, itemBlueprint, "tags/item");
        exports(BuiltInRegistries.BLOCK, blockTags, export, blockBlueprint, "tags/block");
        // Runs after the rebinding, but it reads the unfiltered snapshot, so the export setting
        // does not change which deposits are disabled.
        updateDeposits();
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            // Tag contents may have changed, so every recipe ingredient drops its cached material
            // display.
            holder.value().getIngredients().forEach(i -> ((IngredientCacheAccess) i).arcon$invalidateMaterialDisplay());
            // Sequenced assembly keeps its main ingredient and its step recipes outside
            // getIngredients(), so these are cleared separately.
            if (holder.value() instanceof SequencedAssemblyRecipe assembly) {
                ((IngredientCacheAccess) assembly.getIngredient()).arcon$invalidateMaterialDisplay();
                assembly.getSequence().forEach(step -> step.getRecipe().getIngredients().forEach(i -> ((IngredientCacheAccess) i).arcon$invalidateMaterialDisplay()));
            }
        }
        if (c.materials.preventDuplicateProcessingRecipes.get()) {
            // Raw storage recipes are partitioned before processing recipes are deduplicated.
            resolveRawStorage(server);
            resolveProcessing(server);
        }
        // Create's recipe finders cache lookups, so they are reloaded to see the changed
        // ingredients and the removed recipes.
        RecipeFinder.LISTENER.onResourceManagerReload(server.getResourceManager());
        RecipeTrieFinder.LISTENER.onResourceManagerReload(server.getResourceManager());
    }

    /**
     * For each "arcon" 3x3 compression recipe into a raw storage block, and each single-input
     * decompression into nine raw items, the MaterialIngredient is narrowed to its own native
     * item. That item is then taken out of other namespaces' recipes that make the same common tag
     * output, so only the "arcon" recipe accepts it.
     */
    private static void resolveRawStorage(MinecraftServer server) {
        Collection<RecipeHolder<?>> all = server.getRecipeManager().getRecipes();
        for (RecipeHolder<?> holder : all) {
            if (!holder.id().getNamespace().equals("arcon")) continue;
            Recipe<?> recipe = holder.value();
            ItemStack output = recipe.getResultItem(server.registryAccess());
            ResourceLocation outputId = BuiltInRegistries.ITEM.getKey(output.getItem());
            // The output's path picks the form, for example raw_chromium_block gives
            // "storage_blocks/raw_chromium".
            String form = MaterialCatalog.ITEMS.get(outputId.getPath());
            if (recipe instanceof ShapedRecipe shaped && shaped.getWidth() == 3 && shaped.getHeight() == 3 && output.getCount() == 1 && form != null && form.startsWith("storage_blocks/raw_")
                && recipe.getIngredients().getFirst().getCustomIngredient() instanceof MaterialIngredient material) {
                Ingredient nativeInput = Ingredient.of(BuiltInRegistries.ITEM.get(material.item()));
                // Width and height were both checked as 3, so there are exactly nine slots, and
                // each gets the native item.
                for (int i = 0; i < 9; i++) recipe.getIngredients().set(i, nativeInput);
                for (RecipeHolder<?> other : all) {
                    // Only foreign shaped 3x3 recipes are candidates.
                    if (other.id().getNamespace().equals("arcon") || !(other.value() instanceof ShapedRecipe foreign) || foreign.getWidth() != 3 || foreign.getHeight() != 3) continue;
                    ItemStack result = foreign.getResultItem(server.registryAccess());
                    // The foreign result must be one item in the same common tag, for example
                    // c:storage_blocks/raw_chromium.
                    if (result.getCount() != 1 || !result.is(TagKey.create(Registries.ITEM, MaterialCatalog.common(form)))) continue;
                    Set<Item> first = ingredientItems(foreign.getIngredients().getFirst());
                    // The foreign recipe must use the same item set in all nine slots and accept
                    // the native item; removing it from the centre slot alone is enough, because a
                    // shaped recipe needs every slot to match.
                    if (foreign.getIngredients().stream().allMatch(i1 -> ingredientItems(i1).equals(first)) && foreign.getIngredients().get(4).test(new ItemStack(BuiltInRegistries.ITEM.get(material.item()))))
                        foreign.getIngredients().set(4, DifferenceIngredient.of(foreign.getIngredients().get(4), nativeInput));
                }
            } else if (recipe instanceof ShapelessRecipe && recipe.getIngredients().size() == 1 && output.getCount() == 9 && form != null && form.startsWith("raw_materials/")
                && recipe.getIngredients().getFirst().getCustomIngredient() instanceof MaterialIngredient material && material.tag().getPath().startsWith("storage_blocks/raw_")) {
                // Decompression case, where the material's tag is a raw storage block tag and the
                // native input is that block item.
                Ingredient nativeInput = Ingredient.of(BuiltInRegistries.ITEM.get(material.item()));
                recipe.getIngredients().set(0, nativeInput);
                for (RecipeHolder<?> other : all) {
                    if (other.id().getNamespace().equals("arcon") || !(other.value() instanceof ShapelessRecipe foreign) || foreign.getIngredients().size() != 1) continue;
                    ItemStack result = foreign.getResultItem(server.registryAccess());
                    // A foreign single-input recipe giving nine items in the same common raw tag
                    // and accepting the native block loses that block.
                    if (result.getCount() == 9 && result.is(TagKey.create(Registries.ITEM, MaterialCatalog.common(form))) && foreign.getIngredients().getFirst().test(new ItemStack(BuiltInRegistries.ITEM.get(material.item()))))
                        foreign.getIngredients().set(0, DifferenceIngredient.of(foreign.getIngredients().getFirst(), nativeInput));
                }
            }
        }
    }

    /**
     * Ids are sorted as strings, so "first" below is a fixed alphabetical choice on every run.
     */
    private static void resolveProcessing(MinecraftServer server) {
        RecipeManager manager = server.getRecipeManager();
        ArrayList<RecipeHolder<?>> all = new ArrayList<>(manager.getRecipes());
        all.sort(Comparator.comparing(h -> h.id().toString()));
        HashSet<RecipeHolder<?>> removed = new HashSet<>();
        // If arcon:pressing/nickel_sheet is absent, its input set is empty and no duplicate nickel
        // presses are grouped.
        Optional<RecipeHolder<?>> ownNickel = all.stream().filter(h -> h.id().toString().equals("arcon:pressing/nickel_sheet")).findFirst();
        Set<Item> ownNickelInputs = ownNickel.map(h -> ingredientItems(h.value().getIngredients().getFirst())).orElse(Set.of());
        List<RecipeHolder<?>> nickelPresses = all.stream()
            .filter(h -> equivalentNickelPress(h, server) && ingredientItems(h.value().getIngredients().getFirst()).equals(ownNickelInputs))
            .toList();
        // Deduplication happens only with more than one equivalent press, at least one of which is
        // in the "arcon" namespace.
        if (nickelPresses.size() > 1 && nickelPresses.stream().anyMatch(h -> h.id().getNamespace().equals("arcon"))) {
            boolean external = ArconConfigs.server().compatibility.recipes.outputPreference.get() == ArconServerConfig.MaterialOutputPreference.PREFER_EXTERNAL;
            // With PREFER_EXTERNAL this picks the first non-"arcon" press, otherwise the first
            // "arcon" press, and it falls back to the first in id order.
            RecipeHolder<?> preferred = nickelPresses.stream().filter(h -> external != h.id().getNamespace().equals("arcon")).findFirst().orElse(nickelPresses.getFirst());
            nickelPresses.stream().filter(h -> h != preferred).forEach(removed::add);
            CreateArmoredConstructs.LOGGER.info("Material compatibility selected nickel press {} from {} equivalent recipes", preferred.id(), nickelPresses.size());
        }
        int partitioned = 0;
        // "arcon" unary processing recipes with a material input, in id order; families of recipes
        // sharing a tag are found from this map.
        LinkedHashMap<RecipeHolder<?>, MaterialIngredient> owners = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : all) {
            if (removed.contains(holder) || !holder.id().getNamespace().equals("arcon")) continue;
            if (holder.value() instanceof ProcessingRecipe<?, ?> p && unary(p) && p.getIngredients().getFirst().getCustomIngredient() instanceof MaterialIngredient m)
                owners.put(holder, m);
        }
        for (RecipeHolder<?> own : all) {
            if (removed.contains(own) || !own.id().getNamespace().equals("arcon") || !(own.value() instanceof ProcessingRecipe<?, ?> recipe) || !unary(recipe) || !(recipe.getIngredients().getFirst().getCustomIngredient() instanceof MaterialIngredient material)) continue;
            Ingredient nativeInput = Ingredient.of(BuiltInRegistries.ITEM.get(material.item()));
            Ingredient ownInput = recipe.getIngredients().getFirst();
            List<Map.Entry<RecipeHolder<?>, MaterialIngredient>> sameFamily = owners.entrySet().stream()
                .filter(e -> e.getKey().value().getType() == recipe.getType() && e.getValue().tag().equals(material.tag()))
                .toList();
            // Among own recipes sharing a tag, the first keeps the tag minus the others' native items; the rest take only their native item
            if (sameFamily.size() > 1) {
                // Example: crushing recipes A and B share tag T with native items a and b; A,
                // first by id, gets T minus b, and B gets only b.
                if (sameFamily.getFirst().getKey() != own) ownInput = nativeInput;
                else for (Map.Entry<RecipeHolder<?>, MaterialIngredient> entry : sameFamily)
                    if (entry.getKey() != own) ownInput = DifferenceIngredient.of(ownInput, Ingredient.of(BuiltInRegistries.ITEM.get(entry.getValue().item())));
            }
            // Only foreign, surviving unary recipes of the same type can collide.
            for (RecipeHolder<?> foreign : all) {
                if (removed.contains(foreign) || foreign.id().getNamespace().equals("arcon") || foreign.value().getType() != recipe.getType() || !(foreign.value() instanceof ProcessingRecipe<?, ?> other) || !unary(other)) continue;
                Ingredient theirs = other.getIngredients().getFirst();
                if (!overlaps(ownInput, theirs)) continue;
                // The foreign recipe keeps everything except the "arcon" native item, and the
                // "arcon" recipe gives up everything the foreign one kept. Example: own {arcon
                // ore, other ore} and foreign {other ore, arcon ore} give foreign {other ore} and
                // own {arcon ore}.
                Ingredient foreignOnly = DifferenceIngredient.of(theirs, nativeInput);
                ownInput = DifferenceIngredient.of(ownInput, foreignOnly);
                other.getIngredients().set(0, foreignOnly);
                // A foreign recipe that accepted nothing but the native item is left empty, so it
                // is dropped.
                if (foreignOnly.getItems().length == 0) removed.add(foreign);
                // Counts collisions, so one foreign recipe can add once for each "arcon" recipe it
                // meets.
                partitioned++;
            }
            // Written back only after all foreign recipes are handled, so later checks in this
            // loop see the narrowed input of each earlier "arcon" recipe.
            recipe.getIngredients().set(0, ownInput);
        }
        // The manager's recipes are replaced by every sorted recipe except the removed ones.
        manager.replaceRecipes(all.stream().filter(h -> !removed.contains(h)).toList());
        CreateArmoredConstructs.LOGGER.info("Material compatibility: {} redundant recipes removed, {} input collisions partitioned", removed.size(), partitioned);
    }

    /**
     * True for one item ingredient, no fluid inputs, and one of five Create processing types.
     */
    private static boolean unary(ProcessingRecipe<?, ?> recipe) {
        return recipe.getIngredients().size() == 1
            && recipe.getFluidIngredients().isEmpty()
            && Set.of("create:pressing", "create:crushing", "create:milling", "create:splashing", "create:haunting")
                .contains(BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType()).toString());
    }

    /**
     * Matches a plain nickel press: pressing with zero duration, one guaranteed output item with
     * no component changes in c:plates/nickel, no fluids or heat, and an input that accepts the
     * "arcon" nickel ingot and contains only c:ingots/nickel items.
     */
    private static boolean equivalentNickelPress(RecipeHolder<?> holder, MinecraftServer server) {
        if (!(holder.value() instanceof ProcessingRecipe<?, ?> r) || !unary(r) || !BuiltInRegistries.RECIPE_TYPE.getKey(r.getType()).toString().equals("create:pressing")
            || r.getProcessingDuration() != 0 || r.getRollableResults().size() != 1 || !r.getFluidResults().isEmpty() || r.getRequiredHeat() != HeatCondition.NONE) return false;
        ProcessingOutput output = r.getRollableResults().getFirst();
        ItemStack stack = r.getResultItem(server.registryAccess());
        return stack.getCount() == 1 && output.getChance() == 1.0f && stack.getComponentsPatch().isEmpty()
            && stack.is(TagKey.create(Registries.ITEM, MaterialCatalog.common("plates/nickel")))
            && r.getIngredients().getFirst().test(new ItemStack(BuiltInRegistries.ITEM.get(MaterialCatalog.own("nickel_ingot"))))
            && Arrays.stream(r.getIngredients().getFirst().getItems()).allMatch(s -> s.is(TagKey.create(Registries.ITEM, MaterialCatalog.common("ingots/nickel"))));
    }

    /**
     * Uses b as a predicate against each item a lists.
     */
    private static boolean overlaps(Ingredient a, Ingredient b) {
        return Arrays.stream(a.getItems()).anyMatch(b);
    }

    /**
     * Compares ingredients by item type only, ignoring counts and components.
     */
    private static Set<Item> ingredientItems(Ingredient ingredient) {
        return Arrays.stream(ingredient.getItems()).map(ItemStack::getItem).collect(Collectors.toSet());
    }

    /**
     * A metal is disabled when ore generation is off, its own switch is off, or avoidance is on
     * and its common ore tag holds a placeable ore from another namespace.
     */
    private static void updateDeposits() {
        var c = ArconConfigs.server().compatibility.oreGeneration;
        Map<String, Boolean> enabled = Map.of("chromium", c.chromium.get(), "tungsten", c.tungsten.get(), "manganese", c.manganese.get(), "bauxite", c.bauxite.get(), "nickel", c.nickel.get(), "magnesite", c.magnesite.get(), "rutile", c.rutile.get(), "borate", c.borate.get());
        HashSet<String> disabled = new HashSet<>();
        enabled.forEach((metal, allow) -> {
            List<Holder<Item>> original = itemTags.getOrDefault(TagKey.create(Registries.ITEM, MaterialCatalog.common("ores/" + metal)), List.of());
            // Only BlockItem entries count, so non-placeable items in an ore tag never disable a
            // deposit.
            boolean otherOre = original.stream().anyMatch(h -> h.value() instanceof BlockItem && !BuiltInRegistries.ITEM.getKey(h.value()).getNamespace().equals("arcon"));
            if (!c.enabled.get() || !allow || (c.avoidEquivalentExternalOres.get() && otherOre)) disabled.add(metal);
        });
        disabledDeposits = Set.copyOf(disabled);
    }

    /**
     * Blocks from other namespaces, and "arcon" blocks that are not catalog ores, always generate.
     * Example: deepslate_wolframite_ore maps to "ores/tungsten", and substring(5) gives "tungsten"
     * to check.
     */
    public static boolean generates(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (!id.getNamespace().equals("arcon")) return true;
        String material = MaterialCatalog.ITEMS.get(id.getPath());
        return material == null || !material.startsWith("ores/") || !disabledDeposits.contains(material.substring(5));
    }

    private MaterialCompatibility() {}
}
