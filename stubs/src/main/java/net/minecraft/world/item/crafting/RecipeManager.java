// Stand-in for Minecraft's RecipeManager (not the real class): holds recipes by type and id and finds matching ones.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RecipeManager {
    @Nullable private final HolderLookup.Provider registries;
    private final Map<RecipeType<?>, Map<ResourceLocation, RecipeHolder<?>>> byType = new LinkedHashMap<>();
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();
    private final List<String> loadErrors = new ArrayList<>();

    public RecipeManager(@Nullable HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public RecipeManager() {
        this(null);
    }

    /**
     * Replaces all recipes with those parsed from JSON (id to recipe JSON with a "type");
     * unreadable ones are skipped and their messages kept in getLoadErrors().
     */
    public void load(Map<ResourceLocation, JsonElement> recipes) {
        // Minecraft only logs recipes it cannot parse; this stub also keeps their messages, and
        // clears them at the start of each load.
        loadErrors.clear();
        List<RecipeHolder<?>> holders = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : recipes.entrySet()) {
            Optional<RecipeHolder<?>> holder = fromJson(e.getKey(), e.getValue());
            holder.ifPresent(holders::add);
        }
        replaceRecipes(holders);
    }

    private Optional<RecipeHolder<?>> fromJson(ResourceLocation id, JsonElement json) {
        // Parses with plain JsonOps and never uses the registries passed to the constructor,
        // unlike Minecraft, which parses recipes through registry-aware ops built from them.
        var result = Recipe.CODEC.parse(JsonOps.INSTANCE, json);
        if (result.result().isEmpty()) {
            loadErrors.add(id + ": " + result.error().map(err -> err.message()).orElse("unreadable"));
            return Optional.empty();
        }
        return Optional.of(new RecipeHolder<>(id, result.result().get()));
    }

    public List<String> getLoadErrors() {
        return Collections.unmodifiableList(loadErrors);
    }

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byType.clear();
        byName.clear();
        for (RecipeHolder<?> holder : recipes) add(holder);
    }

    /** Adds (or replaces by id) one recipe. */
    public void add(RecipeHolder<?> holder) {
        RecipeHolder<?> old = byName.put(holder.id(), holder);
        if (old != null) {
            Map<ResourceLocation, RecipeHolder<?>> oldType = byType.get(old.value().getType());
            if (oldType != null) oldType.remove(holder.id());
        }
        byType.computeIfAbsent(holder.value().getType(), t -> new LinkedHashMap<>()).put(holder.id(), holder);
    }

    @SuppressWarnings("unchecked")
    private <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        Map<ResourceLocation, RecipeHolder<?>> map = byType.get(type);
        if (map == null) return List.of();
        return (Collection<RecipeHolder<T>>) (Collection<?>) map.values();
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (RecipeHolder<T>) null);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level,
            @Nullable ResourceLocation lastRecipe) {
        RecipeHolder<?> last = lastRecipe == null ? null : byName.get(lastRecipe);
        @SuppressWarnings("unchecked") RecipeHolder<T> typed = last != null && last.value().getType() == type ? (RecipeHolder<T>) last : null;
        return getRecipeFor(type, input, level, typed);
    }

    /** The first recipe of the type that matches (the last used one is tried first). */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level,
            @Nullable RecipeHolder<T> lastRecipe) {
        if (input.isEmpty()) return Optional.empty();
        if (lastRecipe != null && lastRecipe.value().matches(input, level)) return Optional.of(lastRecipe);
        for (RecipeHolder<T> holder : byType(type)) {
            if (holder.value().matches(input, level)) return Optional.of(holder);
        }
        return Optional.empty();
    }

    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return List.copyOf(byType(type));
    }

    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<T> holder : byType(type)) {
            if (holder.value().matches(input, level)) out.add(holder);
        }
        out.sort((a, b) -> a.value().getResultItem(level.registryAccess()).getDescriptionId()
                .compareTo(b.value().getResultItem(level.registryAccess()).getDescriptionId()));
        return out;
    }

    public <I extends RecipeInput, T extends Recipe<I>> NonNullList<ItemStack> getRemainingItemsFor(RecipeType<T> type, I input, Level level) {
        Optional<RecipeHolder<T>> recipe = getRecipeFor(type, input, level);
        if (recipe.isPresent()) return recipe.get().value().getRemainingItems(input);
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) out.set(i, input.getItem(i));
        return out;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    public Collection<RecipeHolder<?>> getOrderedRecipes() {
        List<RecipeHolder<?>> out = new ArrayList<>();
        for (Map<ResourceLocation, RecipeHolder<?>> map : byType.values()) out.addAll(map.values());
        return out;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(byName.values());
    }

    public Stream<ResourceLocation> getRecipeIds() {
        return byName.keySet().stream();
    }

    @Nullable
    public HolderLookup.Provider registries() {
        return registries;
    }
}
