// Stand-in for Create's ProcessingRecipeParams (not the real class): what a processing recipe is
// made of; decoded from {"ingredients", "results", "processing_time", "heat_requirement"}.
package com.simibubi.create.content.processing.recipe;

import java.util.List;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;

public class ProcessingRecipeParams {
    public static final MapCodec<ProcessingRecipeParams> CODEC = codec(ProcessingRecipeParams::new);
    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingRecipeParams> STREAM_CODEC = streamCodec(CODEC);

    protected NonNullList<Ingredient> ingredients = NonNullList.create();
    protected NonNullList<ProcessingOutput> results = NonNullList.create();
    protected NonNullList<FluidStack> fluidIngredients = NonNullList.create();
    protected NonNullList<FluidStack> fluidResults = NonNullList.create();
    protected int processingDuration = 0;
    protected HeatCondition requiredHeat = HeatCondition.NONE;

    public ProcessingRecipeParams() {
    }

    public static <P extends ProcessingRecipeParams> MapCodec<P> codec(Supplier<P> factory) {
        // Only item ingredients and item results are decoded here, so fluidIngredients and
        // fluidResults always stay empty. Create's own codec also accepts fluid entries in these
        // lists.
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(p -> p.ingredients),
                ProcessingOutput.CODEC.listOf().fieldOf("results").forGetter(p -> p.results),
                Codec.INT.optionalFieldOf("processing_time", 0).forGetter(p -> p.processingDuration),
                HeatCondition.CODEC.optionalFieldOf("heat_requirement", HeatCondition.NONE).forGetter(p -> p.requiredHeat)
        ).apply(instance, (List<Ingredient> ingredients, List<ProcessingOutput> results, Integer duration, HeatCondition heat) -> {
            P params = factory.get();
            params.ingredients.addAll(ingredients);
            params.results.addAll(results);
            params.processingDuration = duration;
            params.requiredHeat = heat;
            return params;
        }));
    }

    public static <P extends ProcessingRecipeParams> StreamCodec<RegistryFriendlyByteBuf, P> streamCodec(MapCodec<P> codec) {
        return ByteBufCodecs.fromCodecWithRegistries(codec.codec());
    }

    public NonNullList<Ingredient> ingredients() { return ingredients; }
    public NonNullList<ProcessingOutput> results() { return results; }
    public int processingDuration() { return processingDuration; }
    public HeatCondition requiredHeat() { return requiredHeat; }

    public ProcessingRecipeParams withIngredients(List<Ingredient> ingredients) {
        this.ingredients.clear();
        this.ingredients.addAll(ingredients);
        return this;
    }

    public ProcessingRecipeParams withResults(List<ProcessingOutput> results) {
        this.results.clear();
        this.results.addAll(results);
        return this;
    }

    public ProcessingRecipeParams withProcessingDuration(int ticks) {
        this.processingDuration = ticks;
        return this;
    }

    public ProcessingRecipeParams withRequiredHeat(HeatCondition heat) {
        this.requiredHeat = heat;
        return this;
    }
}
