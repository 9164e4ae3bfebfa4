/*
 * The aiming module block: the gunner's sight, facing the player who placed it. Using it is the way
 * into the aiming jobs. With an empty hand on a powered module the client enters aiming mode;
 * sneaking with an empty hand opens the module's bind and crosshair screen; using it while holding
 * an optical observation unit stores the module as a pairing target on that item, so the unit
 * pairs with it when placed. A power generator item is left to its own use, which selects the
 * module for linking. Breaking the module unlinks it from its camera and its generator. The client
 * ticker animates the module's buttons.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.aiming.AimingModeManager;
import com.lordavan.create_armored_constructs.client.aiming.AimingModuleConfigScreen;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;

/**
 * Aiming module: a horizontal-facing block whose {@link AimingModuleBlockEntity} holds the binds,
 * the crosshair pattern, the paired camera and the power state.
 */
public class AimingModuleBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<AimingModuleBlock> CODEC = simpleCodec(AimingModuleBlock::new);

    public AimingModuleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The screen faces the player placing the module. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AimingModuleBlockEntity(pos, state);
    }

    /** Only the client ticks: it eases the three animated buttons toward their pressed state. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (!level.isClientSide) return null;
        return (tickLevel, tickPos, tickState, be) -> {
            if (be instanceof AimingModuleBlockEntity module)
                AimingModuleBlockEntity.clientTick(tickLevel, tickPos, tickState, module);
        };
    }

    /**
     * Holding an optical observation unit adds this module to the unit item's pairing targets
     * (on the server, which owns the stack). Holding a power generator item skips the block's own
     * use so that the item's useOn selects the module for linking. Anything else falls through to
     * {@link #useWithoutItem}.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (stack.is(CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT_ITEM.get())) {
            if (!level.isClientSide)
                OpticalObservationUnitBlock.addPairingTarget(stack, pos);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.getItem() instanceof PowerGeneratorBlockItem)
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Sneak-use opens the configuration screen with the module's current binds and pattern; a
     * plain use enters aiming mode, but only while the generator powers the module. Both screens
     * are client-only, so they are reached only on a client level of the client distribution; the
     * server just reports the use as handled.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof AimingModuleBlockEntity module))
            return InteractionResult.PASS;
        boolean client = level.isClientSide && FMLEnvironment.dist == Dist.CLIENT;

        if (player.isShiftKeyDown()) {
            if (client)
                AimingModuleConfigScreen.open(pos, module.getBinds(), module.getCrosshairPattern());
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        if (!module.isPowered())
            return InteractionResult.PASS;
        if (client)
            AimingModeManager.get().enter(pos, state.getValue(FACING));
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Unlinks the module before its block entity goes: the paired optical unit drops it from its
     * consumers, and the generator drops it from its connected blocks (which also recomputes the
     * generator's load right away).
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof AimingModuleBlockEntity module) {
            BlockPos cameraPos = module.getPairedCamera();
            if (cameraPos != null
                    && level.getBlockEntity(cameraPos) instanceof OpticalObservationUnitBlockEntity camera) {
                camera.removeLinkedConsumer(pos);
            }
            BlockPos generatorPos = module.getConnectedGenerator();
            if (generatorPos != null
                    && level.getBlockEntity(generatorPos) instanceof PowerGeneratorBlockEntity generator) {
                generator.removeConnectedBlock(pos);
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
