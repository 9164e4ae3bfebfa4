// Stand-in for Minecraft's Ingredient with NeoForge's custom ingredients (not the real class):
// items and tags (or one custom ingredient), with a working test, getItems and JSON/NBT codec.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(Stream.empty());

    /** {"item": id}, {"tag": id}, a list of those, or {"type": id, ...} for a NeoForge custom ingredient. */
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            return decodeIngredient(ops, input).map(ingredient -> Pair.of(ingredient, input));
        }

        @Override
        public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
            return encodeIngredient(input, ops);
        }

        @Override
        public String toString() {
            return "Ingredient";
        }
    };
    /**
     * Unlike Minecraft, whose non-empty codec rejects an ingredient with no values, this stub
     * reuses CODEC, so an empty list such as [] decodes to an empty ingredient.
     */
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC;
    public static final Codec<List<Ingredient>> LIST_CODEC = CODEC.listOf();
    /**
     * Like CODEC_NONEMPTY, this does not check for empty lists, unlike Minecraft's non-empty list
     * codec.
     */
    public static final Codec<List<Ingredient>> LIST_CODEC_NONEMPTY = LIST_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final Value[] values;
    @Nullable private final ICustomIngredient customIngredient;

    protected Ingredient(Stream<? extends Value> values) {
        this.values = values.toArray(Value[]::new);
        this.customIngredient = null;
    }

    public Ingredient(ICustomIngredient customIngredient) {
        this.values = new Value[0];
        this.customIngredient = customIngredient;
    }

    public static Ingredient fromValues(Stream<? extends Value> values) {
        return new Ingredient(values);
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        return fromValues(stacks.filter(stack -> !stack.isEmpty()).map(ItemValue::new));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return fromValues(Stream.of(new TagValue(tag)));
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (customIngredient != null) return customIngredient.test(stack);
        if (values.length == 0) return stack.isEmpty();
        for (Value value : values) {
            if (value instanceof ItemValue item && stack.is(item.item().getItem())) return true;
            if (value instanceof TagValue tag && stack.is(tag.tag())) return true;
        }
        return false;
    }

    /** Every stack this ingredient stands for (not cached, so tag changes show at once). */
    public ItemStack[] getItems() {
        if (customIngredient != null) return customIngredient.getItems().toArray(ItemStack[]::new);
        List<ItemStack> out = new ArrayList<>();
        for (Value value : values) {
            for (ItemStack stack : value.getItems()) {
                boolean seen = false;
                for (ItemStack present : out) {
                    if (ItemStack.isSameItemSameComponents(present, stack)) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) out.add(stack);
            }
        }
        return out.toArray(ItemStack[]::new);
    }

    public Value[] getValues() {
        return values.clone();
    }

    public boolean isEmpty() {
        return customIngredient == null && values.length == 0;
    }

    public boolean hasNoItems() {
        return getItems().length == 0;
    }

    public boolean isSimple() {
        return customIngredient == null || customIngredient.isSimple();
    }

    public boolean isCustom() {
        return customIngredient != null;
    }

    @Nullable
    public ICustomIngredient getCustomIngredient() {
        return customIngredient;
    }

    @Override
    public String toString() {
        return customIngredient != null ? "Ingredient[" + customIngredient + "]" : "Ingredient" + Arrays.toString(values);
    }

    // ---- codec ----------------------------------------------------------------------------

    private static <T> DataResult<Ingredient> decodeIngredient(DynamicOps<T> ops, T input) {
        DataResult<Stream<T>> list = ops.getStream(input);
        if (list.result().isPresent()) {
            List<Value> values = new ArrayList<>();
            for (T element : list.result().get().toList()) {
                DataResult<Ingredient> one = decodeIngredient(ops, element);
                if (one.result().isEmpty()) return one;
                Ingredient ingredient = one.result().get();
                if (ingredient.isCustom()) return DataResult.error(() -> "Custom ingredients cannot be listed: " + element);
                values.addAll(Arrays.asList(ingredient.values));
            }
            return DataResult.success(fromValues(values.stream()));
        }
        DataResult<MapLike<T>> mapResult = ops.getMap(input);
        if (mapResult.result().isEmpty()) return DataResult.error(() -> "Not an ingredient: " + input);
        MapLike<T> map = mapResult.result().get();
        T type = map.get("type");
        if (type != null) {
            Optional<String> typeId = ops.getStringValue(type).result();
            if (typeId.isEmpty()) return DataResult.error(() -> "Ingredient type is not a string: " + type);
            IngredientType<?> ingredientType = NeoForgeRegistries.INGREDIENT_TYPES.get(ResourceLocation.parse(typeId.get()));
            if (ingredientType == null) return DataResult.error(() -> "Unknown ingredient type: " + typeId.get());
            return decodeCustom(ingredientType, ops, input);
        }
        T item = map.get("item");
        if (item != null) {
            Optional<String> id = ops.getStringValue(item).result();
            if (id.isEmpty()) return DataResult.error(() -> "Ingredient item is not a string: " + item);
            Optional<Item> found = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id.get()));
            if (found.isEmpty() || found.get() == Items.AIR) return DataResult.error(() -> "Unknown item: " + id.get());
            return DataResult.success(of(found.get()));
        }
        T tag = map.get("tag");
        if (tag != null) {
            Optional<String> id = ops.getStringValue(tag).result();
            if (id.isEmpty()) return DataResult.error(() -> "Ingredient tag is not a string: " + tag);
            return DataResult.success(of(TagKey.create(Registries.ITEM, ResourceLocation.parse(id.get()))));
        }
        return DataResult.error(() -> "Ingredient needs an item, a tag or a type: " + input);
    }

    private static <C extends ICustomIngredient, T> DataResult<Ingredient> decodeCustom(IngredientType<C> type, DynamicOps<T> ops, T input) {
        return type.codec().codec().parse(ops, input).map(Ingredient::new);
    }

    private static <T> DataResult<T> encodeIngredient(Ingredient ingredient, DynamicOps<T> ops) {
        if (ingredient.customIngredient != null) return encodeCustom(ingredient.customIngredient.getType(), ingredient.customIngredient, ops);
        if (ingredient.values.length == 1) return DataResult.success(encodeValue(ingredient.values[0], ops));
        List<T> encoded = new ArrayList<>();
        for (Value value : ingredient.values) encoded.add(encodeValue(value, ops));
        return DataResult.success(ops.createList(encoded.stream()));
    }

    @SuppressWarnings("unchecked")
    private static <C extends ICustomIngredient, T> DataResult<T> encodeCustom(IngredientType<C> type, ICustomIngredient custom, DynamicOps<T> ops) {
        ResourceLocation id = NeoForgeRegistries.INGREDIENT_TYPES.getKey(type);
        if (id == null) return DataResult.error(() -> "Unregistered ingredient type: " + type);
        return type.codec().codec().encodeStart(ops, (C) custom)
                .flatMap(map -> ops.mergeToMap(map, ops.createString("type"), ops.createString(id.toString())));
    }

    private static <T> T encodeValue(Value value, DynamicOps<T> ops) {
        Map<T, T> map = new LinkedHashMap<>();
        if (value instanceof TagValue tag) {
            map.put(ops.createString("tag"), ops.createString(tag.tag().location().toString()));
        } else if (value instanceof ItemValue item) {
            map.put(ops.createString("item"), ops.createString(BuiltInRegistries.ITEM.getKey(item.item().getItem()).toString()));
        }
        return ops.createMap(map);
    }

    // ---- values ---------------------------------------------------------------------------

    public interface Value {
        Collection<ItemStack> getItems();
    }

    public record ItemValue(ItemStack item) implements Value {
        @Override
        public Collection<ItemStack> getItems() {
            return List.of(item);
        }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public Collection<ItemStack> getItems() {
            List<ItemStack> out = new ArrayList<>();
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) out.add(new ItemStack(holder));
            return out;
        }
    }
}
