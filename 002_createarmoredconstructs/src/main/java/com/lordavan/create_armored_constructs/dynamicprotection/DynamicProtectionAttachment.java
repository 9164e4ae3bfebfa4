/*
 * Works out how far a protection platform has to slide so that it rests flush on its supporting
 * block. A platform sits in the cell in front of the face it was placed on, with its base on that
 * cell face; when the support's shape does not reach the face, as with a bottom slab or a thin hull
 * plate, the platform moves by the gap. The offset is measured in blocks along the positive
 * direction of the facing's axis, whatever the facing's sign, the same convention as
 * DynamicProtectionBlock.applyAttachmentOffset: a platform facing UP on a bottom slab gets -0.5,
 * and one facing DOWN under a top slab gets +0.5. Offsets stay within [-1, 1].
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class DynamicProtectionAttachment {
    private DynamicProtectionAttachment() {
    }

    /**
     * The offset for a platform placed on the given face of supportBlock. The support's outline
     * surface on that face is compared with the cell face: for a positive face the shape's maximum
     * less 1, for a negative face its minimum. A support with no shape, or one that is itself a
     * platform, gives 0; a platform's own shape depends on its support, so asking it could chase
     * supports back and forth.
     */
    public static double resolve(BlockGetter level, BlockPos supportBlock, Direction face) {
        BlockState state = level.getBlockState(supportBlock);
        if (state.getBlock() instanceof DynamicProtectionBlock) {
            return 0.0D;
        }
        VoxelShape shape = state.getShape(level, supportBlock);
        if (shape.isEmpty()) {
            return 0.0D;
        }
        double offset = face.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? shape.max(face.getAxis()) - 1.0D
                : shape.min(face.getAxis());
        return clamp(offset);
    }

    /**
     * The offset for a platform at platformPos facing the given way, measured on the block behind
     * it.
     */
    public static double resolveForPlatform(BlockGetter level, BlockPos platformPos, Direction facing) {
        return resolve(level, supportPos(platformPos, facing), facing);
    }

    /**
     * The block a platform rests on: one step against its facing.
     */
    public static BlockPos supportPos(BlockPos platformPos, Direction facing) {
        return platformPos.relative(facing.getOpposite());
    }

    /**
     * The offset as a world vector, along the positive direction of the facing's axis: NORTH with
     * 0.25 gives (0, 0, 0.25).
     */
    public static Vec3 offsetVector(Direction facing, double offset) {
        return switch (facing.getAxis()) {
            case X -> new Vec3(offset, 0.0D, 0.0D);
            case Y -> new Vec3(0.0D, offset, 0.0D);
            case Z -> new Vec3(0.0D, 0.0D, offset);
        };
    }

    /**
     * Steps of 1/1024 block, so shape caches can key on an int; dividing by 1024 gives the offset
     * back.
     */
    public static int quantize(double offset) {
        return (int) Math.round(offset * 1024.0D);
    }

    /**
     * The face the stored offset was measured on. When a contraption or schematic is placed, the
     * block state is transformed before the block entity, so FACING already shows the new face
     * while the offset still belongs to the saved one. Without a saved face, the face that the
     * transform turns into the current facing is taken; if none does, the current facing.
     */
    public static Direction sourceFace(@Nullable Direction savedFace, Direction facing, StructureTransform transform) {
        if (savedFace != null) {
            return savedFace;
        }
        for (Direction candidate : Direction.values()) {
            Vec3 moved = transform.applyWithoutOffsetUncentered(Vec3.atLowerCornerOf(candidate.getNormal()));
            if (Direction.getNearest(moved.x, moved.y, moved.z) == facing) {
                return candidate;
            }
        }
        return facing;
    }

    /**
     * Carries the offset through the transform's rotation and mirror. The offset becomes a vector
     * on the source face's axis, the transform turns it onto the new axis, and the sum of its
     * components reads it back along that axis's positive direction; a half turn about Y flips the
     * sign of an X or Z offset. Non-finite results become 0.
     */
    public static double transformedOffset(Direction sourceFace, double offset, StructureTransform transform) {
        Vec3 moved = transform.applyWithoutOffsetUncentered(offsetVector(sourceFace, offset));
        double result = moved.x + moved.y + moved.z;
        return Double.isFinite(result) ? clamp(result) : 0.0D;
    }

    private static double clamp(double offset) {
        return Math.max(-1.0D, Math.min(1.0D, offset));
    }
}
