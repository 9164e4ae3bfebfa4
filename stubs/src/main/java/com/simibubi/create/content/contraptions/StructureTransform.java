// Stand-in for Create's StructureTransform (not the real class): a rotation about one axis, a
// mirror and an offset, applied for real to vectors, positions, facings and block states.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.contraption.transformable.TransformableBlock;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

public class StructureTransform {
    public int angle;
    public Axis rotationAxis;
    public BlockPos offset;
    public Mirror mirror;
    public Rotation rotation;

    private StructureTransform(BlockPos offset, int angle, Axis axis, Rotation rotation, Mirror mirror) {
        this.offset = offset;
        this.angle = angle;
        this.rotationAxis = axis;
        this.rotation = rotation;
        this.mirror = mirror;
    }

    public StructureTransform(BlockPos offset, Axis axis, Rotation rotation, Mirror mirror) {
        this(offset, rotation == Rotation.NONE ? 0 : (4 - rotation.ordinal()) * 90, axis, rotation, mirror);
    }

    public Vec3 applyWithoutOffsetUncentered(Vec3 localVec) {
        Vec3 vec = localVec;
        if (mirror != null) vec = VecHelper.mirror(vec, mirror);
        if (rotationAxis != null) vec = VecHelper.rotate(vec, angle, rotationAxis);
        return vec;
    }

    public Vec3 applyWithoutOffset(Vec3 localVec) {
        Vec3 vec = localVec;
        if (mirror != null) vec = VecHelper.mirrorCentered(vec, mirror);
        if (rotationAxis != null) vec = VecHelper.rotateCentered(vec, angle, rotationAxis);
        return vec;
    }

    public Vec3 apply(Vec3 localVec) {
        return applyWithoutOffset(localVec).add(Vec3.atLowerCornerOf(offset));
    }

    public BlockPos applyWithoutOffset(BlockPos localPos) {
        return BlockPos.containing(applyWithoutOffset(VecHelper.getCenterOf(localPos)));
    }

    public BlockPos apply(BlockPos localPos) {
        return applyWithoutOffset(localPos).offset(offset);
    }

    public Direction mirrorFacing(Direction facing) {
        if (mirror != null) return mirror.mirror(facing);
        return facing;
    }

    public Direction rotateFacing(Direction facing) {
        if (rotationAxis == null) return facing;
        for (int i = 0; i < rotation.ordinal(); i++)
            facing = facing.getClockWise(rotationAxis);
        return facing;
    }

    public Direction transformFacing(Direction facing) {
        return rotateFacing(mirrorFacing(facing));
    }

    public Axis rotateAxis(Axis axis) {
        return rotateFacing(Direction.get(Direction.AxisDirection.POSITIVE, axis)).getAxis();
    }

    /** Transforms a block state: TransformableBlocks do it themselves; others are mirrored and rotated. */
    public BlockState apply(BlockState state) {
        if (state.getBlock() instanceof TransformableBlock transformable)
            return transformable.transform(state, this);
        if (mirror != null) state = state.mirror(mirror);
        if (rotationAxis == Axis.Y)
            return state.rotate(rotation);
        // For rotation about X or Z, this stub turns only the FACING and AXIS properties. Create's
        // transform also handles further block kinds here, such as stairs, slabs and face-attached
        // blocks, so those keep their unrotated shape in this stub.
        if (rotationAxis == null) return state;
        if (state.hasProperty(BlockStateProperties.FACING))
            state = state.setValue(BlockStateProperties.FACING, rotateFacing(state.getValue(BlockStateProperties.FACING)));
        if (state.hasProperty(BlockStateProperties.AXIS))
            state = state.setValue(BlockStateProperties.AXIS, rotateAxis(state.getValue(BlockStateProperties.AXIS)));
        return state;
    }
}
