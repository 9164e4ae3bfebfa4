/*
 * For blocks in the "arcon" namespace, caches each Selector's predicate by StateDefinition. The
 * original predicate is built once per definition and reused after that, while other namespaces
 * build a new predicate on every call.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.renderer.block.model.multipart.Selector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Selector.class)
public abstract class ArmorThermalMultipartPredicateMixin {
	@Unique
	private final Map<StateDefinition<Block, BlockState>, Predicate<BlockState>>
			arcon$predicates = new IdentityHashMap<>();

	@WrapMethod(method = "getPredicate")
	private Predicate<BlockState> arcon$shareThermalPredicate(
			StateDefinition<Block, BlockState> definition,
			Operation<Predicate<BlockState>> original
	) {
		if (!BuiltInRegistries.BLOCK.getKey(definition.getOwner()).getNamespace()
				.equals("arcon")) {
			return original.call(definition);
		}

		synchronized (arcon$predicates) {
			// Because computeIfAbsent runs under the lock, the original predicate builder runs at
			// most once for each definition.
			return arcon$predicates.computeIfAbsent(definition, original::call);
		}
	}
}
