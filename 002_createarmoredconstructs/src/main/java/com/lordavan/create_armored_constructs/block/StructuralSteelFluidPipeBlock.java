/*
 * Gives Create's fluid pipe a structural steel form. It connects and carries fluid exactly like
 * Create's pipe but uses the mod's own block entity type. Wrenching either removes a bracket or,
 * on a straight pipe, swaps it for the structural steel glass pipe, preserving the flows in it;
 * StructuralSteelGlassFluidPipeBlock turns it back.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlockEntity;
import com.simibubi.create.content.fluids.pipes.GlassFluidPipeBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

public class StructuralSteelFluidPipeBlock extends FluidPipeBlock {
    /**
     * Rebuilds the block from its properties alone, matching the single-argument constructor.
     */
    public static final MapCodec<StructuralSteelFluidPipeBlock> CODEC = simpleCodec(
            StructuralSteelFluidPipeBlock::new);

    public StructuralSteelFluidPipeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends FluidPipeBlock> codec() {
        return CODEC;
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // Bracket removal takes precedence; only a wrench use that removes no bracket converts the
        // pipe.
        if (tryRemoveBracket(context)) return InteractionResult.SUCCESS;

        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction clickedFace = context.getClickedFace();
        // A straight pipe keeps its own axis. A corner or end pipe takes the axis of the side
        // nearest the click point, ignoring the clicked face's own axis, as Create's pipe does.
        Direction.Axis axis = getAxis(level, pos, state);
        if (axis == null) {
            Vec3 clickLocation = context.getClickLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
            double closest = Double.MAX_VALUE;
            Direction nearest = Direction.UP;
            for (Direction direction : Direction.values()) {
                if (clickedFace.getAxis() == direction.getAxis()) continue;
                double distance = Vec3.atCenterOf(direction.getNormal()).distanceToSqr(clickLocation);
                if (distance < closest) {
                    closest = distance;
                    nearest = direction;
                }
            }
            axis = nearest.getAxis();
        }
        // As in Create, a click on one of the glass pipe's end faces converts nothing.
        if (clickedFace.getAxis() == axis) return InteractionResult.PASS;

        // Wrenching turns the pipe into the structural steel glass pipe, keeping its flows
        if (!level.isClientSide) {
            // Flows are cached before the block is replaced and reloaded after, so replacing the
            // block entity does not drop the fluid moving through it. The waterlogged value is
            // copied so a submerged pipe stays submerged.
            FluidTransportBehaviour.cacheFlows(level, pos);
            BlockState converted = CreateArmoredConstructs.STRUCTURAL_STEEL_GLASS_FLUID_PIPE.get().defaultBlockState()
                    .setValue(GlassFluidPipeBlock.AXIS, axis)
                    .setValue(BlockStateProperties.WATERLOGGED, state.getValue(BlockStateProperties.WATERLOGGED));
            // UPDATE_ALL notifies neighbors and clients so connected pipes see the new block.
            level.setBlock(pos, converted, Block.UPDATE_ALL);
            FluidTransportBehaviour.loadFlows(level, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntityType<? extends FluidPipeBlockEntity> getBlockEntityType() {
        // The mod's own pipe type, not Create's, so the mod's registration is the one used.
        return CreateArmoredConstructs.STRUCTURAL_STEEL_FLUID_PIPE_BE.get();
    }
}
