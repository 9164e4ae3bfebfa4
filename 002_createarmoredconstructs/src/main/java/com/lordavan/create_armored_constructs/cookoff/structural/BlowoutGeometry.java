/*
 * Measures a block face for judging compartment walls: how much of the face its collision shape
 * fills, how hard the block is to blast through, and a combined wall score.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesHandler;

final class BlowoutGeometry {

	private BlowoutGeometry() {}

	/**
	 * Splits the face into an 8x8 grid and counts cells lying wholly inside some box on the two
	 * in-plane axes, ignoring boxes of near-zero depth. A bottom slab gives 1.0 on a Y face but
	 * 32/64 = 0.5 on an X face. Only the axis matters, and shapes with more than 64 boxes score 0.
	 */
	static double coverage(ServerLevel level, BlockPos pos, BlockState state, Direction face) {
		List<AABB> boxes = state.getCollisionShape(level, pos).toAabbs();
		if (boxes.size() > 64) return 0.0D;
		int covered = 0;
		for (int i = 0; i < 8; i++) {
			for (int k = 0; k < 8; k++) {
				double u = i / 8.0D;
				double v = k / 8.0D;
				double u2 = (i + 1) / 8.0D;
				double v2 = (k + 1) / 8.0D;
				boolean hit = false;
				for (AABB box : boxes) {
					hit = switch (face.getAxis()) {
						case X -> u >= box.minY && u2 <= box.maxY && v >= box.minZ && v2 <= box.maxZ && box.getXsize() > 1.0E-6D;
						case Y -> u >= box.minX && u2 <= box.maxX && v >= box.minZ && v2 <= box.maxZ && box.getYsize() > 1.0E-6D;
						case Z -> u >= box.minX && u2 <= box.maxX && v >= box.minY && v2 <= box.maxY && box.getZsize() > 1.0E-6D;
					};
					if (hit) break;
				}
				if (hit) covered++;
			}
		}
		return covered / 64.0D;
	}

	/**
	 * Panels use their own resistance. For block entities with camouflage armour slots, the
	 * weakest contained state replaces the block's own resistance when there are 1 to 64 contents
	 * and none is the same block; the result is then clamped to a finite non-negative value.
	 */
	static double resistance(ServerLevel level, BlockPos pos, BlockState state) {
		double result = state.getExplosionResistance(level, pos, null);
		if (state.getBlock() instanceof BlowoutPanelBlock) return result;
		if (state.hasBlockEntity() && PlanningBudget.allow(PlanningBudget.Work.BLOCK_ENTITY)) {
			BlockEntity entity = level.getBlockEntity(pos);
			List<CamoArmorThermal.Slot> armor = CamoArmorThermal.slots(entity);
			if (!armor.isEmpty()) {
				List<BlockState> contents = BlockArmorPropertiesHandler.getProperties(state)
					.containedBlockStates(level, state, pos, true);
				if (!contents.isEmpty() && contents.size() <= 64 && contents.stream().noneMatch(found -> found.getBlock() == state.getBlock()))
					result = contents.stream()
						.mapToDouble(found -> found.getExplosionResistance(level, pos, null))
						.min()
						.orElse(0.0D);
			}
			return Double.isFinite(result) ? Math.max(0.0D, result) : 0.0D;
		}
		return result;
	}

	/**
	 * Multiplies coverage by resistance relative to max(6, 0.35 * strength), capped at 1; at
	 * strength 40, a full face with resistance 7 scores 0.5.
	 */
	static double boundaryScore(ServerLevel level, BlockPos pos, BlockState state, Direction face, double strength) {
		return coverage(level, pos, state, face)
			* Math.min(1.0D, resistance(level, pos, state) / Math.max(6.0D, strength * 0.35D));
	}
}
