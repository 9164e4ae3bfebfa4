/*
 * Gives each Create contraption its own thermal store and carries armor damage and heat records
 * through assembly, saving and disassembly. During assembly, capture snapshots records and power
 * sources under local positions. writeNBT and readNBT persist that store under "ArconThermal" for
 * server data only. On disassembly, the records are first mapped to world positions so that block
 * drops can carry them. When addBlocksToWorld returns, each record is installed into the block
 * that was placed for it, and the store is then cleared.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalDropContext;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRecord;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.armor.thermal.ContraptionThermalAccess;
import com.lordavan.create_armored_constructs.armor.thermal.ContraptionThermalData;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Contraption.class, remap = false)
public abstract class ArmorThermalContraptionMixin implements ContraptionThermalAccess {
	/**
	 * Holds one data object per contraption, which other code reaches through
	 * ContraptionThermalAccess.
	 */
	@Unique
	private final ContraptionThermalData arcon$thermal = new ContraptionThermalData();

	@Shadow
	protected abstract BlockPos toLocalPos(BlockPos position);

	/**
	 * Keyed by world position. It is non-null only while addBlocksToWorld is running, and the drop
	 * hook reads it.
	 */
	@Unique
	private Map<BlockPos, ArmorThermalRecord> arcon$dropRecords;

	@Override
	public ContraptionThermalData arcon$thermalData() {
		return arcon$thermal;
	}

	/**
	 * Runs once for each block that capture returns, after the block has been captured.
	 */
	@Inject(method = "capture", at = @At("RETURN"))
	private void arcon$capture(
			Level world,
			BlockPos pos,
			CallbackInfoReturnable<Pair<StructureTemplate.StructureBlockInfo, BlockEntity>> callback
	) {
		Pair<StructureTemplate.StructureBlockInfo, BlockEntity> pair = callback.getReturnValue();
		if (pair == null || !(world instanceof ServerLevel level)) {
			return;
		}

		if (ArmorDamage.applies(pair.getLeft().state())) {
			ArmorThermalRecord record =
					ArmorThermalSystem.snapshot(level, pos, pair.getLeft().state());
			// Records with zero scale and zero heat are not kept. For example, scale 0 with heat 0
			// is skipped, while scale 0 with heat 5 is stored.
			if (record.scale > 0.0D || record.heat > 0.0D) {
				// Stored under the local position packed with asLong, so the key stays valid
				// however the contraption moves.
				arcon$thermal.store.records.put(toLocalPos(pos).asLong(), record);
			}
		}
		// Power sources are tracked separately from armor records, so a single block can be both.
		if (ArmorThermalSystem.power(pair.getLeft().state()) > 0.0D) {
			arcon$thermal.store.sources.add(toLocalPos(pos).asLong());
		}
	}

	@Inject(method = "writeNBT", at = @At("RETURN"))
	private void arcon$save(
			HolderLookup.Provider registries,
			boolean forClient,
			CallbackInfoReturnable<CompoundTag> callback
	) {
		// Client sync data omits the store, so thermal records stay on the server.
		if (!forClient) {
			callback.getReturnValue().put(
					"ArconThermal",
					arcon$thermal.store.serializeNBT(registries)
			);
		}
	}

	@Inject(method = "readNBT", at = @At("RETURN"))
	private void arcon$load(
			Level world,
			CompoundTag nbt,
			boolean clientPacket,
			CallbackInfo callback
	) {
		// If the key is missing, the current store is left unchanged rather than emptied.
		if (!clientPacket && nbt.contains("ArconThermal")) {
			arcon$thermal.store.deserializeNBT(
					world.registryAccess(),
					nbt.getCompound("ArconThermal")
			);
		}
	}

	/**
	 * The whole method is wrapped so that the drop map exists before any block drop occurs inside
	 * addBlocksToWorld.
	 */
	@WrapMethod(method = "addBlocksToWorld")
	private void arcon$indexDisassembly(
			Level world,
			StructureTransform transform,
			Operation<Void> original
	) {
		// The earlier map is saved and then restored in finally. A nested call or a thrown
		// exception therefore puts back the previous map instead of leaving this call's map
		// behind.
		Map<BlockPos, ArmorThermalRecord> previous = arcon$dropRecords;
		Map<BlockPos, ArmorThermalRecord> records = new HashMap<>();
		for (var entry : arcon$thermal.store.records.long2ObjectEntrySet()) {
			BlockPos world_pos =
					transform.apply(BlockPos.of(entry.getLongKey()));
			// If two local positions transform to the same world position, whichever entry is
			// iterated first is kept.
			records.putIfAbsent(world_pos, entry.getValue());
		}
		arcon$dropRecords = records;
		try {
			original.call(world, transform);
		} finally {
			arcon$dropRecords = previous;
		}
	}

	/**
	 * Installs a record only where the block at the transformed position still counts for
	 * ArmorDamage. Records whose block was dropped or replaced are not installed.
	 */
	@Inject(method = "addBlocksToWorld", at = @At("RETURN"))
	private void arcon$restore(
			Level world,
			StructureTransform transform,
			CallbackInfo callback
	) {
		if (!(world instanceof ServerLevel level)) {
			return;
		}
		for (var entry : arcon$thermal.store.records.long2ObjectEntrySet()) {
			BlockPos position =
					transform.apply(BlockPos.of(entry.getLongKey()));
			if (ArmorDamage.applies(world.getBlockState(position))) {
				ArmorThermalSystem.install(level, position, entry.getValue());
			}
		}
		// Clearing the store afterwards means a record is never installed twice, even if the same
		// contraption places its blocks again.
		arcon$thermal.store.records.clear();
	}

	/**
	 * Each block drop inside addBlocksToWorld is matched against the drop map by world position.
	 * When a record is found, the drop runs inside ArmorThermalDropContext.run with that record.
	 */
	@WrapOperation(
			method = "addBlocksToWorld",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/level/block/Block;dropResources"
							+ "(Lnet/minecraft/world/level/block/state/BlockState;"
							+ "Lnet/minecraft/world/level/LevelAccessor;"
							+ "Lnet/minecraft/core/BlockPos;"
							+ "Lnet/minecraft/world/level/block/entity/BlockEntity;)V"
			)
	)
	private void arcon$preciseCollisionDrop(
			BlockState state,
			LevelAccessor level,
			BlockPos position,
			BlockEntity blockEntity,
			Operation<Void> original,
			Level world,
			StructureTransform transform
	) {
		ArmorThermalRecord record = null;
		if (ArmorDamage.applies(state) && arcon$dropRecords != null) {
			record = arcon$dropRecords.get(position);
		}
		// Non-armor blocks, positions without a record, and calls made outside a wrapped
		// addBlocksToWorld all drop normally.
		if (record == null) {
			original.call(state, level, position, blockEntity);
			return;
		}
		ArmorThermalDropContext.run(
				record,
				() -> original.call(state, level, position, blockEntity)
		);
	}
}
