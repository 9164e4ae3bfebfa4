/*
 * Registers the industrial furnace recipe type and serializer under arcon:industrial_furnace, and
 * exposes them to Create through TYPE_INFO. It also offers lookups against the level's recipe
 * manager. A reload counter rises when tags update or when datapacks are synced to everyone, so
 * callers can compare a saved value with reloadEpoch to detect a reload. register must run with
 * the mod event bus before SERIALIZER, TYPE or TYPE_INFO are resolved.
 */
package com.lordavan.create_armored_constructs.recipe;

import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrialFurnaceRecipeTypes {
	/**
	 * The counter starts at 0 and only ever increases. Only changes in its value matter, not the
	 * value itself.
	 */
	private static final AtomicLong RELOAD_EPOCH = new AtomicLong();

	/**
	 * Increments whenever tags are updated or datapacks are synced to all players.
	 */
	public static long reloadEpoch() {
		return RELOAD_EPOCH.get();
	}

	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("arcon", "industrial_furnace");

	private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "arcon");
	private static final DeferredRegister<RecipeType<?>> TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, "arcon");

	public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<IndustrialFurnaceRecipe>> SERIALIZER =
			SERIALIZERS.register("industrial_furnace", () -> new StandardProcessingRecipe.Serializer<>(IndustrialFurnaceRecipe::new));

	public static final DeferredHolder<RecipeType<?>, RecipeType<IndustrialFurnaceRecipe>> TYPE =
			TYPES.register("industrial_furnace", () -> RecipeType.simple(ID));

	/**
	 * IndustrialFurnaceRecipe passes this object to its superclass. The getters resolve the
	 * deferred holders only when they are called, so the object can be built during class
	 * initialisation, before registration.
	 */
	public static final IRecipeTypeInfo TYPE_INFO = new IRecipeTypeInfo() {
		@Override
		public ResourceLocation getId() {
			return ID;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T extends RecipeSerializer<?>> T getSerializer() {
			// The cast is unchecked, so callers must ask for a type compatible with the registered
			// serializer.
			return (T) SERIALIZER.get();
		}

		@Override
		@SuppressWarnings("unchecked")
		public <I extends RecipeInput, R extends Recipe<I>> RecipeType<R> getType() {
			return (RecipeType<R>) TYPE.get();
		}
	};

	private IndustrialFurnaceRecipeTypes() {
	}

	public static void register(IEventBus modEventBus) {
		SERIALIZERS.register(modEventBus);
		TYPES.register(modEventBus);
		// These listeners go on the game event bus, not the mod bus that was passed in.
		NeoForge.EVENT_BUS.addListener((TagsUpdatedEvent event) -> RELOAD_EPOCH.incrementAndGet());
		NeoForge.EVENT_BUS.addListener((OnDatapackSyncEvent event) -> {
			// A sync aimed at a single player, with a non-null player, is skipped, so that case
			// does not advance the counter.
			if (event.getPlayer() == null) RELOAD_EPOCH.incrementAndGet();
		});
	}

	public static Optional<RecipeHolder<IndustrialFurnaceRecipe>> find(Level level, FurnaceRecipeInput input) {
		// The recipe manager returns the first recipe of this type whose matches accepts the
		// input.
		return level.getRecipeManager().getRecipeFor(TYPE.get(), input, level);
	}

	/**
	 * Whether an item may ever be fed into a furnace, regardless of whether the rest of any
	 * particular recipe is currently satisfied.
	 */
	public static boolean canBeInput(Level level, ItemStack stack) {
		if (stack.isEmpty()) return false;
		// Every recipe of this type is scanned on each call. The stack's count is ignored; it is
		// enough for any ingredient of any recipe to accept the item.
		return level.getRecipeManager().getAllRecipesFor(TYPE.get()).stream()
			.map(RecipeHolder::value)
			.anyMatch(recipe -> recipe.getIngredients().stream().anyMatch(ingredient -> ingredient.test(stack)));
	}

}
