/*
 * Carries the position, block state, attachment offset, optional local hit point, projectile id
 * and a fingerprint for one impact, and turns them into a slot sector of a protection profile.
 * When the hit point is present and all its coordinates are finite, the sector comes from the slot
 * layout, facing and rotation; otherwise it comes from EraResolver.fallbackSector.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.SlotLayout;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public record EraImpactContext(BlockPos position,
                               BlockState state,
                               double offset,
                               @Nullable Vec3 localHit,
                               UUID projectile,
                               long fingerprint) {
	public int sector(DynamicProtectionData.DynamicProtectionProfileSpec profile) {
		if (localHit == null || !Double.isFinite(localHit.x) ||
			!Double.isFinite(localHit.y) || !Double.isFinite(localHit.z)) {
			// The last argument uses integer division of 8 by the slot cost: a slot cost of 2
			// passes 4, and a cost of 3 passes 2.
			return EraResolver.fallbackSector(position.asLong(), projectile, fingerprint, 8 / profile.rules().slotCost());
		}
		return SlotLayout.hitToSlot(localHit, position, state.getValue(DynamicProtectionBlock.FACING),
			state.getValue(DynamicProtectionBlock.ROTATION), profile.slotLayout(), offset);
	}
	@Nullable public Vec3 localHit() { return localHit; }
}
