/*
 * Defines a horizontal kinetic block whose only shaft is on its facing side and whose placement
 * depends on target positions stored on the held item. If the item carries a selection and no
 * selected centre lies within 20 blocks of the clicked position, placement is refused. After a
 * server-side placement, each selected position within range that holds an IPowerableBlockEntity
 * is linked both ways with the new block entity, and then the selection is cleared. Distances are
 * measured between block centres after SableBridge.projectOutOfSubLevel maps each one to world
 * space. Removing the block calls invalidate on its block entity.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class PowerGeneratorBlock extends DirectionalKineticBlock implements IBE<PowerGeneratorBlockEntity> {

    public PowerGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Built once in the static initializer. Every Direction has an entry, so getShape never looks
     * up a missing key.
     */
    private static final Map<Direction, VoxelShape> SHAPES = buildShapes();

    private static Map<Direction, VoxelShape> buildShapes() {
        Map<Direction, VoxelShape> map = new EnumMap<>(Direction.class);

        // The shared body fills the full width from y=2 to the top. Each facing adds a 3-high base
        // plate under it with its own footprint.
        VoxelShape body = Block.box(0, 2, 0, 16, 16, 16);

        map.put(Direction.NORTH, Shapes.or(Block.box(3, 0, 3, 13, 3, 15), body));
        map.put(Direction.EAST, Shapes.or(Block.box(1, 0, 3, 13, 3, 13), body));
        map.put(Direction.SOUTH, Shapes.or(Block.box(3, 0, 1, 13, 3, 13), body));
        map.put(Direction.WEST, Shapes.or(Block.box(3, 0, 3, 15, 3, 13), body));

        // UP and DOWN reuse the NORTH footprint. Placement and rotation only produce horizontal
        // facings, but these entries keep the lookup non-null for any FACING value the state can
        // hold.
        VoxelShape full = Shapes.or(Block.box(3, 0, 3, 13, 3, 15), body);
        map.put(Direction.UP, full);
        map.put(Direction.DOWN, full);

        return map;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        ItemStack stack = context.getItemInHand();
        List<BlockPos> selectedList = PowerGeneratorBlockItem.getSelectedBlocks(stack);

        // An empty selection skips the range check, so the generator places like an ordinary
        // block.
        if (!selectedList.isEmpty()) {
            BlockPos currentPos = context.getClickedPos();
            boolean anyInRange = false;
            for (BlockPos selectedPos : selectedList) {
                // Both centres are projected out of any sub-level before measuring, so positions
                // on a moved sub-level are compared in world space. For example, centres 20 blocks
                // apart pass the check and 21 apart fail it.
                Vec3 currentWorld = SableBridge.projectOutOfSubLevel(context.getLevel(), Vec3.atCenterOf(currentPos));
                Vec3 selectedWorld = SableBridge.projectOutOfSubLevel(context.getLevel(), Vec3.atCenterOf(selectedPos));
                double distance = currentWorld.distanceTo(selectedWorld);
                if (distance <= 20.0) {
                    anyInRange = true;
                    break;
                }
            }

            if (!anyInRange) {
                Player player = context.getPlayer();
                // The message is sent from the server only. Both sides still return null, and that
                // refuses the placement.
                if (player != null && !context.getLevel().isClientSide) {
                    player.displayClientMessage(Component.literal(
                            "§cОшибка: Все выбранные блоки находятся дальше 20 блоков! Размещение заблокировано."), true);
                }
                return null;
            }
        }

        Direction preferred = this.getPreferredFacing(context);
        // The preferred facing from the base class is used only when it is horizontal and the
        // player is not sneaking.
        if (preferred != null && preferred.getAxis().isHorizontal() && !context.isSecondaryUseActive()) {
            return this.defaultBlockState().setValue(FACING, preferred);
        }

        Direction horizLook = context.getHorizontalDirection();
        // Otherwise the block faces the player, or away from the player when sneaking. A player
        // looking north gets a SOUTH-facing block, or NORTH if sneaking.
        Direction facing = context.isSecondaryUseActive() ? horizLook : horizLook.getOpposite();
        return this.defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Only the facing side accepts a shaft, and the rotation axis below matches it.
        return face == state.getValue(FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public Class<PowerGeneratorBlockEntity> getBlockEntityClass() {
        return PowerGeneratorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends PowerGeneratorBlockEntity> getBlockEntityType() {
        return CreateArmoredConstructs.POWER_GENERATOR_BE.get();
    }

    @Override
    public BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        // Each wrench rotation steps counter-clockwise around the vertical axis: NORTH to WEST to
        // SOUTH to EAST and back to NORTH.
        Direction current = originalState.getValue(FACING);
        Direction next = current.getCounterClockWise();
        if (!next.getAxis().isHorizontal()) {
            next = Direction.NORTH;
        }
        return originalState.setValue(FACING, next);
    }

    @Override
    public int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // Together with propagatesSkylightDown, this lets light pass through even though the shape
        // is nearly a full cube.
        return 0;
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);

        // Links are created on the server only. The client runs just the base behaviour.
        if (level.isClientSide) return;

        List<BlockPos> selectedList = PowerGeneratorBlockItem.getSelectedBlocks(stack);
        if (!selectedList.isEmpty()) {
            BlockEntity genBe = level.getBlockEntity(pos);
            // If there is no generator block entity at pos, nothing is linked and the selection
            // stays on the stack.
            if (genBe instanceof PowerGeneratorBlockEntity generator) {
                int connectedCount = 0;
                for (BlockPos selectedPos : selectedList) {
                    Vec3 posWorld = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(pos));
                    Vec3 selectedWorld = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(selectedPos));
                    double distance = posWorld.distanceTo(selectedWorld);
                    if (distance <= 20.0) {
                        BlockEntity targetBe = level.getBlockEntity(selectedPos);
                        // Positions within range that no longer hold a powerable block entity are
                        // skipped without a message.
                        if (targetBe instanceof IPowerableBlockEntity powerable) {
                            // addConnectedBlock ignores duplicates and recomputes power
                            // distribution. The consumer gets the back-link to this position.
                            generator.addConnectedBlock(selectedPos);
                            powerable.setConnectedGenerator(pos);
                            connectedCount++;
                        }
                    }
                }

                // The selection is cleared even when nothing was connected.
                PowerGeneratorBlockItem.setSelectedBlocks(stack, null);

                if (placer instanceof Player player && connectedCount > 0) {
                    player.displayClientMessage(Component.literal(
                            "§aСвязи успешно созданы! Подключено блоков: " + connectedCount), true);
                }
            }
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Unlinking happens only when the block itself changes, not on a state-only change such as
        // a rotation. It runs before super.onRemove so the block entity is still present.
        if (!state.is(newState.getBlock())) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof PowerGeneratorBlockEntity generator) {
                generator.invalidate();
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
