/*
 * Gives Create's glass fluid pipe a structural steel form. Wrenching either removes a bracket or
 * swaps the glass pipe for the opaque structural steel pipe, preserving the flows in it.
 * Pick-block gives the opaque pipe item. The block uses a straight pipe block entity of the mod's
 * glass pipe type.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.content.fluids.pipes.GlassFluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.StraightPipeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.HitResult;

public class StructuralSteelGlassFluidPipeBlock extends GlassFluidPipeBlock {
    /**
     * Rebuilds the block from its properties alone, matching the single-argument constructor.
     */
    public static final MapCodec<StructuralSteelGlassFluidPipeBlock> CODEC = simpleCodec(
            StructuralSteelGlassFluidPipeBlock::new);

    public StructuralSteelGlassFluidPipeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends RotatedPillarBlock> codec() {
        return CODEC;
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // Bracket removal takes precedence; only a wrench use that removes no bracket converts the
        // pipe.
        if (tryRemoveBracket(context)) return InteractionResult.SUCCESS;

        // Wrenching turns the glass pipe back into the regular structural steel pipe, keeping its flows
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Flows are cached before the block is replaced and reloaded after, so replacing the block
        // entity does not drop the fluid moving through it.
        FluidTransportBehaviour.cacheFlows(level, pos);
        // The opaque pipe keeps the glass pipe's axis, so a pipe along X stays along X.
        Direction.Axis axis = state.getValue(AXIS);
        StructuralSteelFluidPipeBlock opaquePipe = (StructuralSteelFluidPipeBlock) CreateArmoredConstructs.STRUCTURAL_STEEL_FLUID_PIPE.get();
        // The opaque pipe's connections are updated from the positive end of that axis with no
        // neighbor given, and the waterlogged value is copied over so a submerged pipe stays
        // submerged.
        BlockState converted = opaquePipe.updateBlockState(
                        opaquePipe.getAxisState(axis),
                        Direction.get(Direction.AxisDirection.POSITIVE, axis),
                        null,
                        level,
                        pos)
                .setValue(BlockStateProperties.WATERLOGGED, state.getValue(BlockStateProperties.WATERLOGGED));
        // UPDATE_ALL notifies neighbors and clients so connected pipes see the new block.
        level.setBlock(pos, converted, Block.UPDATE_ALL);
        FluidTransportBehaviour.loadFlows(level, pos);
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        // Pick-block yields the opaque pipe item, as the glass form is reached by conversion.
        return new ItemStack(CreateArmoredConstructs.STRUCTURAL_STEEL_FLUID_PIPE_ITEM.get());
    }

    @Override
    public Class<StraightPipeBlockEntity> getBlockEntityClass() {
        return StraightPipeBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends StraightPipeBlockEntity> getBlockEntityType() {
        // The mod's own glass pipe type, not Create's, so the mod's registration is the one used.
        return CreateArmoredConstructs.STRUCTURAL_STEEL_GLASS_FLUID_PIPE_BE.get();
    }
}
