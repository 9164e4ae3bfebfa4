/*
 * Disables the cookoff drive on track block entities after a structure separates, covering both
 * the block entities from before the split and whatever now sits at each transferred position.
 */
package com.lordavan.create_armored_constructs.cookoff.compat;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TracksCookoffCompat {

	private TracksCookoffCompat() {}

	public static boolean supported(BlockEntity blockEntity) {
		return blockEntity instanceof TracksCookoffAccess;
	}

	public static void separated(ServerLevel level, List<BlockEntity> previousBlockEntities, Collection<BlockPos> transferredPositions) {
		for (BlockEntity blockEntity : previousBlockEntities) {
			if (blockEntity instanceof TracksCookoffAccess access) {
				access.arcon$disableCookoffDrive();
			}
		}
		// Block entities at transferred positions also need saving and a client sync, so after
		// their drive is disabled they are marked changed and, if they are smart block entities,
		// notified.
		for (BlockPos pos : transferredPositions) {
			if (level.getBlockEntity(pos) instanceof TracksCookoffAccess access) {

				access.arcon$disableCookoffDrive();
				BlockEntity blockEntity = level.getBlockEntity(pos);

				blockEntity.setChanged();
				if (blockEntity instanceof SmartBlockEntity sbe) {
					sbe.notifyUpdate();
				}
			}
		}
	}
}
