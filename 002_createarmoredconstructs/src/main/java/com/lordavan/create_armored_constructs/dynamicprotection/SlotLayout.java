/*
 * Turns a hit on a protection block's face into a slot index, by default on a 4 by 2 grid.
 * getLocalUV moves the hit into block-local space less the attachment offset and projects it onto
 * the face's u and v axes, which come from the facing and the quarter-turn rotation. It then
 * clamps both values into [0, 1). uvToSlot either asks a SlotLayoutSpec for the slot or falls back
 * to the fixed grid. The raw-coordinate and facing-index overloads only build the Vec3, BlockPos
 * or Direction and delegate.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class SlotLayout {
	/**
	 * Slots are numbered row * COLS + col, giving 0..7, so one bit per slot fits the int masks
	 * callers test with 1 << slot.
	 */
	public static final int COLS = 4;
	public static final int ROWS = 2;
	public static final int COUNT = COLS * ROWS;

	private SlotLayout() {
	}

	public static int hitToSlot(Vec3 hitPos, BlockPos blockPos, Direction facing, int rotation) {
		float[] uv = getLocalUV(hitPos, blockPos, facing, rotation);
		return uvToSlot(uv[0], uv[1]);
	}

	public static int hitToSlot(Vec3 hitPos, BlockPos blockPos, Direction facing, int rotation, double attachmentOffset) {
		float[] uv = getLocalUV(hitPos, blockPos, facing, rotation, attachmentOffset);
		return uvToSlot(uv[0], uv[1]);
	}

	public static int hitToSlot(Vec3 hitPos, BlockPos blockPos, Direction facing, int rotation,
			DynamicProtectionData.SlotLayoutSpec layout) {
		float[] uv = getLocalUV(hitPos, blockPos, facing, rotation);
		return uvToSlot(uv[0], uv[1], layout);
	}

	public static int hitToSlot(Vec3 hitPos, BlockPos blockPos, Direction facing, int rotation,
			DynamicProtectionData.SlotLayoutSpec layout, double attachmentOffset) {
		float[] uv = getLocalUV(hitPos, blockPos, facing, rotation, attachmentOffset);
		return uvToSlot(uv[0], uv[1], layout);
	}

	public static float[] getLocalUV(Vec3 hitPos, BlockPos blockPos, Direction facing, int rotation) {
		return getLocalUV(hitPos, blockPos, facing, rotation, 0.0D);
	}

	public static float[] getLocalUV(Vec3 hitPos, BlockPos blockPos, Direction facing, int rotation,
			double attachmentOffset) {
		// Subtracting the block corner and then the attachment offset puts the point inside the
		// block's cube, shifted by however far the attachment is pushed along the facing.
		Vec3 local = hitPos.subtract(Vec3.atLowerCornerOf(blockPos))
				.subtract(DynamicProtectionAttachment.offsetVector(facing, attachmentOffset));
		Vec3 fromCenter = local.subtract(0.5D, 0.5D, 0.5D);

		// With facing UP, the model's u runs along X and v along Z; orientModelUpAxis turns both
		// axes into the plane of the actual face.
		Vec3 uAxis = orientModelUpAxis(new Vec3(1, 0, 0), facing);
		Vec3 vAxis = orientModelUpAxis(new Vec3(0, 0, 1), facing);

		if (rotation != 0) {
			// Each rotation step is a quarter turn about the facing axis, and axisSign flips the
			// direction for negative faces; for example, rotation 1 on NORTH gives roll = -1 * 90
			// * -1 = 90.
			float roll = -rotation * 90f * axisSign(facing);
			uAxis = VecHelper.rotate(uAxis, roll, facing.getAxis());
			vAxis = VecHelper.rotate(vAxis, roll, facing.getAxis());
		}

		// The dot product is the signed distance from the block centre along each axis, and adding
		// 0.5 maps the face onto 0..1, so a hit at the centre gives u = v = 0.5.
		float u = (float) (fromCenter.dot(uAxis) + 0.5D);
		float v = (float) (fromCenter.dot(vAxis) + 0.5D);

		// For NORTH and SOUTH, v is mirrored after projection, so row 0 sits at the opposite edge
		// from the raw projection.
		if (facing == Direction.NORTH || facing == Direction.SOUTH) {
			v = 1f - v;
		}

		return new float[] {
			clamp01(u),
			clamp01(v)
		};
	}

	/**
	 * UP keeps the model axes and DOWN flips them 180 degrees about X. Horizontal facings pitch 90
	 * degrees about X and then yaw by toYRot + 180, wrapped into 0..360: SOUTH (0) gives 180 and
	 * NORTH (180) gives 0.
	 */
	private static Vec3 orientModelUpAxis(Vec3 axis, Direction facing) {
		if (facing == Direction.UP) {
			return axis;
		}
		if (facing == Direction.DOWN) {
			return VecHelper.rotate(axis, 180, Direction.Axis.X);
		}

		Vec3 pitched = VecHelper.rotate(axis, 90, Direction.Axis.X);
		float yaw = (facing.toYRot() + 180f) % 360f;
		return VecHelper.rotate(pitched, yaw, Direction.Axis.Y);
	}

	private static int axisSign(Direction direction) {
		return direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : -1;
	}

	public static int uvToSlot(float u, float v) {
		// Truncation picks the cell, and the min/max keep raw public input in range: u = 0.6 gives
		// col 2, v = 0.7 gives row 1, so the slot is 1 * 4 + 2 = 6.
		int col = Math.min(COLS - 1, Math.max(0, (int) (u * COLS)));
		int row = Math.min(ROWS - 1, Math.max(0, (int) (v * ROWS)));
		return row * COLS + col;
	}

	public static int uvToSlot(float u, float v, DynamicProtectionData.SlotLayoutSpec layout) {
		// A negative answer from the layout means no slot covers that point, so the fixed grid
		// decides using the unclamped u and v, which it bounds itself.
		int slot = layout.slotAt(clamp01(u), clamp01(v));
		return slot >= 0 ? slot : uvToSlot(u, v);
	}

	// Keeps the value strictly below 1 so it still maps into the last cell.
	private static float clamp01(float v) {
		if (v < 0f) return 0f;
		if (v >= 1f) return 0.999f;
		return v;
	}

	public static float[] getLocalUV(double worldX, double worldY, double worldZ,
			int blockX, int blockY, int blockZ, Direction facing, int rotation) {
		return getLocalUV(new Vec3(worldX, worldY, worldZ), new BlockPos(blockX, blockY, blockZ), facing, rotation);
	}

	public static float[] getLocalUV(double worldX, double worldY, double worldZ,
			int blockX, int blockY, int blockZ, Direction facing, int rotation, double attachmentOffset) {
		return getLocalUV(new Vec3(worldX, worldY, worldZ), new BlockPos(blockX, blockY, blockZ),
				facing, rotation, attachmentOffset);
	}

	public static float[] getLocalUV(double worldX, double worldY, double worldZ,
			int blockX, int blockY, int blockZ, int facingIndex, int rotation) {
		Direction facing = safeFacing(facingIndex);
		return getLocalUV(worldX, worldY, worldZ, blockX, blockY, blockZ, facing, rotation);
	}

	public static float[] getLocalUV(double worldX, double worldY, double worldZ,
			int blockX, int blockY, int blockZ, int facingIndex, int rotation, double attachmentOffset) {
		Direction facing = safeFacing(facingIndex);
		return getLocalUV(worldX, worldY, worldZ, blockX, blockY, blockZ, facing, rotation, attachmentOffset);
	}

	private static Direction safeFacing(int facingIndex) {
		// An out-of-range index falls back to NORTH.
		return facingIndex >= 0 && facingIndex < Direction.values().length
				? Direction.from3DDataValue(facingIndex)
				: Direction.NORTH;
	}
}
