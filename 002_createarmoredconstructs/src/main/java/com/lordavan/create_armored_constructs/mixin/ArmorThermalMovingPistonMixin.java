/*
 * Carries a thermal record along with a block moved by a vanilla piston. When the moving block
 * entity is constructed for an armor block, it takes the record PistonThermalTransfer holds for
 * its position. It saves and loads that record under "ArconThermal" and exposes it through
 * ArmorThermalDropSource. When movement ends, whether by a normal tick or by finalTick, the record
 * is installed into the block that lands at the entity's position.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalDropSource;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRecord;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.armor.thermal.PistonThermalTransfer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PistonMovingBlockEntity.class)
public abstract class ArmorThermalMovingPistonMixin implements ArmorThermalDropSource {
	/**
	 * Null when there is nothing to carry, and reset to null once the record has been installed.
	 */
	@Unique
	private ArmorThermalRecord arcon$record;

	@Override
	public ArmorThermalRecord arcon$dropRecord() {
		return arcon$record;
	}

	@Inject(
			method = {
					"<init>(Lnet/minecraft/core/BlockPos;"
							+ "Lnet/minecraft/world/level/block/state/BlockState;"
							+ "Lnet/minecraft/world/level/block/state/BlockState;"
							+ "Lnet/minecraft/core/Direction;ZZ)V"
			},
			at = @At("RETURN")
	)
	private void arcon$capture(
			BlockPos pos,
			BlockState state,
			BlockState moved_block,
			Direction direction,
			boolean extending,
			boolean source,
			CallbackInfo callback
	) {
		if (ArmorDamage.applies(moved_block)) {
			// The lookup uses the moving entity's own position, which is where the block will come
			// to rest. Any null result is later treated as nothing to restore.
			arcon$record = PistonThermalTransfer.forTarget(pos);
		}
	}

	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void arcon$save(
			CompoundTag nbt,
			HolderLookup.Provider registries,
			CallbackInfo callback
	) {
		if (arcon$record != null) {
			nbt.put("ArconThermal", arcon$record.save());
		}
	}

	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void arcon$load(
			CompoundTag nbt,
			HolderLookup.Provider registries,
			CallbackInfo callback
	) {
		// A missing key clears the field, so a loaded entity never keeps a record from before.
		arcon$record = nbt.contains("ArconThermal")
				? ArmorThermalRecord.load(nbt.getCompound("ArconThermal"))
				: null;
	}

	/**
	 * Runs after every tick. Restoring only acts once the block at the entity's position counts
	 * for ArmorDamage, so ticks during the movement leave the record in place.
	 */
	@Inject(method = "tick", at = @At("RETURN"))
	private static void arcon$finishTick(
			Level level,
			BlockPos pos,
			BlockState state,
			PistonMovingBlockEntity entity,
			CallbackInfo callback
	) {
		((ArmorThermalMovingPistonMixin) (Object) entity).arcon$restore(entity);
	}

	/**
	 * Covers movement that is ended early through finalTick, using the same restore step as a
	 * normal finish.
	 */
	@Inject(method = "finalTick", at = @At("RETURN"))
	private void arcon$finishForced(CallbackInfo callback) {
		arcon$restore((PistonMovingBlockEntity) (Object) this);
	}

	@Unique
	private void arcon$restore(PistonMovingBlockEntity entity) {
		if (arcon$record == null || !(entity.getLevel() instanceof ServerLevel level)) {
			return;
		}

		BlockPos pos = entity.getBlockPos();
		// If the landed block never counts for ArmorDamage, the record is kept. Clearing it after
		// installing stops tick and finalTick from installing it twice.
		if (ArmorDamage.applies(level.getBlockState(pos))) {
			ArmorThermalSystem.install(level, pos, arcon$record);
			arcon$record = null;
		}
	}
}
