/*
 * A recipe ingredient that always matches one exact item and, when the server config allows, also
 * any item in a given item tag. The codec reads the item and tag ids plus an optional processing
 * flag that defaults to false. Both test and getItems call acceptsExternal on every use, so the
 * current config is read each time rather than fixed when the recipe loads. isSimple returns
 * false, so matching goes through test instead of a precomputed item list.
 */
package com.lordavan.create_armored_constructs.compat.materials;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

public record MaterialIngredient(
        ResourceLocation item, ResourceLocation tag, boolean processing)
        implements ICustomIngredient {
    public static final MapCodec<MaterialIngredient> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ResourceLocation.CODEC.fieldOf("item").forGetter(MaterialIngredient::item),
            ResourceLocation.CODEC.fieldOf("tag").forGetter(MaterialIngredient::tag),
            Codec.BOOL.optionalFieldOf("processing", false).forGetter(MaterialIngredient::processing))
            .apply(i, MaterialIngredient::new));

    /**
     * Decides whether tag members count. Before the server config is loaded it answers true. After
     * that, cross-mod materials must be enabled, and processing ingredients also need processing
     * compatibility. Items outside the arcon namespace use the external-recipe switch. arcon items
     * pick a switch by the first path segment of the tag: c:ingots/tin gives family "ingots", and
     * a path with no slash uses the whole path.
     */
    public boolean acceptsExternal() {
        ArconServerConfig config = ArconConfigs.server();
        if (!config.specification.isLoaded()) return true;
        ArconServerConfig.MaterialsCategory m = config.compatibility.materials;
        if (!m.enableCrossModMaterials.get() || processing && !m.enableCreateProcessingCompatibility.get()) {
            return false;
        }
        if (!item.getNamespace().equals("arcon")) {
            return m.enableExternalRecipeCompatibility.get();
        }

        String family = tag.getPath().split("/", 2)[0];
        return switch (family) {
            case "ingots" -> m.acceptExternalIngots.get();
            case "plates" -> m.acceptExternalPlates.get();
            case "raw_materials", "crushed_raw_materials", "ores", "storage_blocks" -> m.acceptExternalRawMaterials.get();
            default -> m.acceptExternalOtherMaterials.get();
        };
    }

    @Override
    public boolean test(ItemStack stack) {
        // Empty stacks never match. The exact item is checked first, so the config lookup runs
        // only when that check fails.
        return !stack.isEmpty() && (stack.is(BuiltInRegistries.ITEM.get(item))
                || acceptsExternal() && stack.is(TagKey.create(Registries.ITEM, tag)));
    }

    @Override
    public Stream<ItemStack> getItems() {
        // containsKey keeps an unknown id from contributing whatever get returns for it.
        Stream<Item> own = BuiltInRegistries.ITEM.containsKey(item)
                ? Stream.of(BuiltInRegistries.ITEM.get(item))
                : Stream.empty();
        // An unbound tag yields an empty Optional and so no items. distinct below drops the own
        // item when the tag also lists it.
        Stream<Item> external = acceptsExternal()
                ? BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, tag))
                        .stream()
                        .flatMap(HolderSet.Named::stream)
                        .map(Holder::value)
                : Stream.empty();
        return Stream.concat(own, external).distinct().map(ItemStack::new);
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return MaterialCompatibilityRegistry.MATERIAL.get();
    }
}
