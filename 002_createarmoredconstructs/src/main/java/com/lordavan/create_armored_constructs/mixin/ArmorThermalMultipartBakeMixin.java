/*
 * For multipart models owned by blocks in the "arcon" namespace, caches the baked result for each
 * ModelState on the MultiPart instance. Repeated bakes with the same transform therefore return
 * one shared BakedModel instead of baking again. Models from any other namespace bypass the cache
 * and bake normally every time.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.multipart.MultiPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(MultiPart.class)
public abstract class ArmorThermalMultipartBakeMixin {
	@Shadow @Final private StateDefinition<Block, BlockState> definition;

	/**
	 * Each MultiPart has its own cache, and it lives as long as that instance. Keys are matched
	 * with HashMap equality on ModelState.
	 */
	@Unique
	private final Map<ModelState, BakedModel> arcon$thermalBakes = new HashMap<>();

	@WrapMethod(method = "bake")
	private BakedModel arcon$shareThermalMultipart(
			ModelBaker baker,
			Function<Material, TextureAtlasSprite> textureGetter,
			ModelState modelTransform,
			Operation<BakedModel> original
	) {
		if (!BuiltInRegistries.BLOCK.getKey(definition.getOwner()).getNamespace()
				.equals("arcon")) {
			return original.call(baker, textureGetter, modelTransform);
		}

		// Holding the lock across lookup, bake and store means that concurrent calls on one
		// instance bake each transform at most once. It also means those bakes run one after
		// another.
		synchronized (arcon$thermalBakes) {
			BakedModel cached = arcon$thermalBakes.get(modelTransform);
			if (cached != null) {
				return cached;
			}

			BakedModel baked = original.call(baker, textureGetter, modelTransform);
			// A null result is not cached, so the next call with the same transform bakes again.
			if (baked != null) {
				arcon$thermalBakes.put(modelTransform, baked);
			}
			return baked;
		}
	}
}
