/*
 * Watches every block change made in a server-side chunk. Before the change, when ammo cookoff is
 * enabled and the call is on the server thread, replacing a block that has a block entity with a
 * different block is reported to CBCImpactCompat as destroyed storage. After the change, the
 * previous state returned by setBlockState and the new state are handed to
 * ArmorThermalSystem.changed.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.compat.CBCImpactCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class ArmorThermalChunkMixin {
	/**
	 * This hook is placed at HEAD so that chunk.getBlockState still returns the state being
	 * replaced.
	 */
	@Inject(method = "setBlockState", at = @At("HEAD"))
	private void arcon$confirmedStorageDamage(
			BlockPos position,
			BlockState replacement,
			boolean moving,
			CallbackInfoReturnable<BlockState> callback
	) {
		LevelChunk chunk = (LevelChunk) (Object) this;
		// Placements made as part of moving blocks are skipped, and so are client-side chunks.
		if (moving || !(chunk.getLevel() instanceof ServerLevel level)) {
			return;
		}
		if (
				!level.getServer().isSameThread()
						|| !ArconConfigs.server().ammoCookoff.enabled.get()
		) {
			return;
		}

		BlockState previous = chunk.getBlockState(position);
		// Swapping one state of the same block for another does not count as destroying storage;
		// only a change to a different block does.
		if (previous.hasBlockEntity() && previous.getBlock() != replacement.getBlock()) {
			CBCImpactCompat.storageDestroyed(level, position);
		}
	}

	/**
	 * Unlike the HEAD hook, this one applies no moving, thread or config check, so thermal updates
	 * also run for moving placements. A null previous state is skipped.
	 */
	@Inject(method = "setBlockState", at = @At("RETURN"))
	private void arcon$thermalChange(
			BlockPos position,
			BlockState replacement,
			boolean moving,
			CallbackInfoReturnable<BlockState> callback
	) {
		BlockState previous = callback.getReturnValue();
		LevelChunk chunk = (LevelChunk) (Object) this;
		if (previous != null && chunk.getLevel() instanceof ServerLevel level) {
			ArmorThermalSystem.changed(level, chunk, position, previous, replacement);
		}
	}
}
