/*
 * Block for an 18-cell industrial furnace that stays as loose casing blocks until a wrench on a
 * horizontal face assembles it. Wrenching finds the one unformed 3x3x2 group whose front holds the
 * clicked cell. It stamps every cell with FACING, its PART index and FORMED, and marks part 0 as
 * CONTROLLER, so any cell can find the controller again from PART and FACING alone. Removing a
 * cell, sneak-wrenching, or a neighbour change that breaks the shape resets every cell to
 * unformed. UPDATING_STRUCTURE is set around these writes so the block updates they cause do not
 * re-enter the checks.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.advancement.ArconAdvancements;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public class FurnaceMultiblockBlock extends HorizontalDirectionalBlock implements EntityBlock, IWrenchable {
    public static final MapCodec<FurnaceMultiblockBlock> CODEC = simpleCodec(FurnaceMultiblockBlock::new);
    /**
     * Position in the layout's part list, so the 0..17 range matches
     * FurnaceMultiblockLayout.PART_COUNT. Unformed blocks keep the controller index.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 17);
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    /**
     * True only on the formed cell whose PART equals the controller part; controllerPosFor relies
     * on it to short-cut the offset lookup.
     */
    public static final BooleanProperty CONTROLLER = BooleanProperty.create("controller");

    // Guards against re-entrant structure updates triggered by our own setBlock calls
    private static final ThreadLocal<Boolean> UPDATING_STRUCTURE =
            ThreadLocal.withInitial(() -> false);

    public FurnaceMultiblockBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state matches what clearStructure writes back: unformed, not controller,
        // PART at the controller index.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, FurnaceMultiblockLayout.controllerPart())
                .setValue(FORMED, false)
                .setValue(CONTROLLER, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the opposite of the player's horizontal look so the block's front faces the player
        // who placed it.
        Direction facing = context.getHorizontalDirection().getOpposite();
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FurnaceMultiblockBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is offered only for this mod's furnace block entity type, and on both sides,
        // since the level's side is not checked.
        if (type != CreateArmoredConstructs.FURNACE_MULTIBLOCK_BE.get()) {
            return null;
        }
        return (lvl, pos, tickState, blockEntity) -> {
            if (blockEntity instanceof FurnaceMultiblockBlockEntity furnace) {
                furnace.tick();
            }
        };
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // state.is(newState.getBlock()) is true when only properties change, as when
        // clearStructure resets FORMED, so stored items drop only when the block is really
        // replaced and not moved.
        if (!state.is(newState.getBlock()) && !level.isClientSide() && !isMoving
                && level.getBlockEntity(pos) instanceof FurnaceMultiblockBlockEntity furnace)
            furnace.dropStoredItems();
        // Skipped while the guard is set, so cells rewritten by our own structure updates do not
        // start another clear.
        if (!state.is(newState.getBlock()) && !level.isClientSide() && !isMoving && state.getValue(FORMED)
                && !UPDATING_STRUCTURE.get()) {
            UPDATING_STRUCTURE.set(true);
            try {
                BlockPos controller = controllerPosFor(pos, state);
                // The removed cell is passed as the exception because its position is being
                // replaced and must not be written back as a furnace block.
                clearStructure(level, controller, state.getValue(FACING), pos,
                        FurnaceMultiblockLayout.localParts(level));
            } finally {
                // remove() returns the ThreadLocal to its initial false, ending the guarded
                // section even if clearing threw.
                UPDATING_STRUCTURE.remove();
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        // Client levels never validate; calls caused by our own setBlock writes return here.
        if (level.isClientSide() || UPDATING_STRUCTURE.get()) {
            return;
        }
        UPDATING_STRUCTURE.set(true);
        try {
            List<BlockPos> parts = FurnaceMultiblockLayout.localParts(level);
            if (!state.getValue(FORMED)) {
                return;
            }
            BlockPos controller = controllerPosFor(pos, state);
            // Completeness only asks that each cell is still a furnace block. If one was broken or
            // replaced, every remaining formed cell is reset, with no exception passed.
            if (!isCompleteStructure(level, controller, state.getValue(FACING), parts)) {
                clearStructure(level, controller, state.getValue(FACING), null, parts);
            } else if (level.getBlockEntity(controller) instanceof FurnaceMultiblockBlockEntity furnace) {
                // Structure still whole: the controller's block entity is asked to refresh its
                // decorative funnels.
                furnace.refreshDecorativeFunnels();
            }
        } finally {
            UPDATING_STRUCTURE.remove();
        }
    }

    /**
     * True when every layout cell, rotated to facing around controller, holds a furnace block,
     * formed or not.
     */
    private static boolean isCompleteStructure(Level level, BlockPos controller, Direction facing,
                                               List<BlockPos> parts) {
        for (BlockPos local : parts)
            if (!(level.getBlockState(
                            FurnaceMultiblockLayout.worldPos(controller, local, facing))
                    .getBlock() instanceof FurnaceMultiblockBlock))
                return false;
        return true;
    }

    /**
     * Stricter than isCompleteStructure: every cell must be a furnace block and none may already
     * be formed, so a wrench cannot take over cells of an existing furnace.
     */
    private static boolean isUnformedStructure(Level level, BlockPos controller, Direction facing,
                                               List<BlockPos> parts) {
        for (BlockPos local : parts) {
            BlockState candidate = level.getBlockState(
                    FurnaceMultiblockLayout.worldPos(controller, local, facing));
            if (!(candidate.getBlock() instanceof FurnaceMultiblockBlock) || candidate.getValue(FORMED))
                return false;
        }
        return true;
    }

    /**
     * The first pass writes each cell with its list position as PART, using flag 3 to notify
     * neighbours and sync clients. The controller then refreshes funnels. The second pass rereads
     * every cell and returns false unless each holds exactly the written values, for example when
     * a cell was not a furnace block and was skipped. The caller clears the structure on false.
     */
    private static boolean formStructure(Level level, BlockPos controller, Direction facing,
                                         List<BlockPos> parts) {
        for (int part = 0; part < parts.size(); part++) {
            BlockPos pos = FurnaceMultiblockLayout.worldPos(controller, parts.get(part), facing);
            BlockState current = level.getBlockState(pos);
            if (current.getBlock() instanceof FurnaceMultiblockBlock)
                level.setBlock(pos, current.setValue(FACING, facing)
                        .setValue(PART, part)
                        .setValue(FORMED, true)
                        .setValue(CONTROLLER, part == FurnaceMultiblockLayout.controllerPart()), 3);
        }
        if (level.getBlockEntity(controller) instanceof FurnaceMultiblockBlockEntity furnace)
            furnace.refreshDecorativeFunnels();
        for (int part = 0; part < parts.size(); part++) {
            BlockState formed = level.getBlockState(
                    FurnaceMultiblockLayout.worldPos(controller, parts.get(part), facing));
            if (!(formed.getBlock() instanceof FurnaceMultiblockBlock)
                    || !formed.getValue(FORMED)
                    || formed.getValue(FACING) != facing
                    || formed.getValue(PART) != part
                    || formed.getValue(CONTROLLER) != (part == FurnaceMultiblockLayout.controllerPart()))
                return false;
        }
        return true;
    }

    /**
     * Only formed furnace blocks are reset; unformed or foreign blocks are left alone, and except,
     * when non-null, is skipped.
     */
    private static void clearStructure(Level level, BlockPos controller, Direction facing,
                                       @Nullable BlockPos except, List<BlockPos> parts) {
        for (BlockPos local : parts) {
            BlockPos pos = FurnaceMultiblockLayout.worldPos(controller, local, facing);
            if (pos.equals(except))
                continue;
            BlockState current = level.getBlockState(pos);
            if (current.getBlock() instanceof FurnaceMultiblockBlock && current.getValue(FORMED))
                level.setBlock(pos, current.setValue(FORMED, false)
                        .setValue(CONTROLLER, false)
                        .setValue(PART, FurnaceMultiblockLayout.controllerPart()), 3);
        }
    }

    /**
     * Non-controller cells subtract their rotated local offset. Example: PART 1 is local (0,0,1);
     * facing WEST needs no rotation, so the controller is pos minus (0,0,1).
     */
    public static BlockPos controllerPosFor(BlockPos pos, BlockState state) {
        if (state.getValue(CONTROLLER)) {
            return pos;
        }
        return pos.subtract(FurnaceMultiblockLayout.rotate(
                FurnaceMultiblockLayout.fallbackPart(state.getValue(PART)), state.getValue(FACING)));
    }

    /**
     * Per-axis code for a casing: 0 when its box is one wide on that axis, 1 or 2 for its slot in
     * a two-wide box, 3 to 5 for a three-wide box.
     */
    public record CasingConnection(int x, int y, int z) {
        public static final CasingConnection SINGLE = new CasingConnection(0, 0, 0);
    }

    /**
     * Candidate box sizes {x,y,z}, ordered by non-increasing volume (18 down to 1); the first that
     * fits wins, so ties follow list order.
     */
    private static final int[][] CASING_BOXES = {
            {2, 3, 3}, {3, 3, 2}, {2, 3, 2}, {2, 2, 3}, {3, 2, 2}, {2, 2, 2},
            {1, 3, 2}, {2, 3, 1}, {2, 1, 3}, {3, 1, 2}, {2, 1, 2}, {1, 2, 2}, {2, 2, 1},
            {1, 3, 1}, {1, 1, 2}, {2, 1, 1}, {1, 2, 1}, {1, 1, 1}
    };

    /**
     * A breadth-first search collects unformed furnace blocks joined by faces, starting at pos.
     * The group is then split into boxes greedily, and the code describes where pos sits inside
     * its own box.
     */
    public static CasingConnection casingConnection(BlockGetter level, BlockPos pos) {
        Set<BlockPos> component = new HashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        component.add(pos);
        open.add(pos);
        while (!open.isEmpty()) {
            BlockPos current = open.removeFirst();
            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                BlockState candidate = level.getBlockState(next);
                if (candidate.getBlock() instanceof FurnaceMultiblockBlock && !candidate.getValue(FORMED)
                        && component.add(next)) {
                    // Groups larger than 256 blocks stop the search and report a single
                    // unconnected casing.
                    if (component.size() > 256)
                        return CasingConnection.SINGLE;
                    open.addLast(next);
                }
            }
        }
        Set<BlockPos> remaining = new HashSet<>(component);
        // Ordering by x, then y, then z makes the origin the lowest corner left, so every box only
        // needs to extend in the positive direction.
        Comparator<BlockPos> order = Comparator.<BlockPos>comparingInt(BlockPos::getX)
                .thenComparingInt(BlockPos::getY)
                .thenComparingInt(BlockPos::getZ);
        // Greedily carve the connected casings into the largest boxes, starting from the lowest corner
        while (!remaining.isEmpty()) {
            BlockPos origin = remaining.stream().min(order).orElseThrow();
            int[] selected = {1, 1, 1};
            // The last entry {1,1,1} always fits because origin itself is still in remaining.
            for (int[] box : CASING_BOXES)
                if (containsBox(remaining, origin, box[0], box[1], box[2])) {
                    selected = box;
                    break;
                }
            boolean containsTarget = false;
            for (int dx = 0; dx < selected[0]; dx++)
                for (int dy = 0; dy < selected[1]; dy++)
                    for (int dz = 0; dz < selected[2]; dz++) {
                        BlockPos cell = origin.offset(dx, dy, dz);
                        // Every cell of the chosen box leaves remaining, so later boxes never
                        // overlap it.
                        containsTarget |= cell.equals(pos);
                        remaining.remove(cell);
                    }
            // Example: box {2,3,3} with pos at offset (1,0,2) from origin gives (2,3,5).
            if (containsTarget)
                return new CasingConnection(
                        axisCode(selected[0], pos.getX() - origin.getX()),
                        axisCode(selected[1], pos.getY() - origin.getY()),
                        axisCode(selected[2], pos.getZ() - origin.getZ()));
        }
        return CasingConnection.SINGLE;
    }

    private static boolean containsBox(Set<BlockPos> cells, BlockPos origin, int sizeX, int sizeY, int sizeZ) {
        for (int dx = 0; dx < sizeX; dx++)
            for (int dy = 0; dy < sizeY; dy++)
                for (int dz = 0; dz < sizeZ; dz++)
                    if (!cells.contains(origin.offset(dx, dy, dz)))
                        return false;
        return true;
    }

    /**
     * Size 1 gives 0, size 2 gives 1 or 2, size 3 gives 3 to 5 for index 0 to 2.
     */
    private static int axisCode(int size, int index) {
        return switch (size) {
            case 1 -> 0;
            case 2 -> 1 + index;
            default -> 3 + index;
        };
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // The clicked face becomes the furnace's facing; top and bottom faces are refused.
        Direction front = context.getClickedFace();
        if (front.getAxis().isVertical()) {
            return InteractionResult.FAIL;
        }
        // An already formed furnace accepts the wrench without changing anything.
        if (state.getValue(FORMED)) {
            return InteractionResult.SUCCESS;
        }
        // The client reports success at once; only the server searches and forms.
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos clicked = context.getClickedPos();
        BlockPos controller = findUnformedController(context.getLevel(), clicked, front);
        if (controller == null) {
            showInvalid(context.getPlayer());
            return InteractionResult.FAIL;
        }
        List<BlockPos> parts = FurnaceMultiblockLayout.localParts(context.getLevel());
        boolean formed;
        // Guarded so the neighbour updates from formStructure's setBlock calls do not run
        // neighborChanged against a half-written structure.
        UPDATING_STRUCTURE.set(true);
        try {
            formed = formStructure(context.getLevel(), controller, front, parts);
            // A failed form is rolled back so no cell is left marked formed.
            if (!formed) clearStructure(context.getLevel(), controller, front, null, parts);
        } finally {
            UPDATING_STRUCTURE.remove();
        }
        if (!formed) {
            showInvalid(context.getPlayer());
            return InteractionResult.FAIL;
        }
        IWrenchable.playRotateSound(context.getLevel(), clicked);
        if (context.getPlayer() instanceof ServerPlayer player) {
            // The advancement is granted only when the user is a server player.
            ArconAdvancements.awardIndustrialFurnace(player);
        }
        return InteractionResult.SUCCESS;
    }

    @Nullable
    public static BlockPos findUnformedController(Level level, BlockPos clicked, Direction front) {
        if (front.getAxis().isVertical())
            return null;
        List<BlockPos> parts = FurnaceMultiblockLayout.localParts(level);
        BlockPos controller = null;
        for (int y = 0; y < 3; y++)
            for (int width = 0; width < 2; width++) {
                BlockPos clickedLocal = new BlockPos(0, y, width);
                BlockPos candidate = clicked.subtract(FurnaceMultiblockLayout.rotate(clickedLocal, front));
                if (!isUnformedStructure(level, candidate, front, parts))
                    continue;
                if (controller != null && !controller.equals(candidate))
                    return null;
                controller = candidate;
            }
        return controller;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        if (!state.getValue(FORMED)) {
            return IWrenchable.super.onSneakWrenched(state, context);
        }
        if (!context.getLevel().isClientSide()) {
            BlockPos controllerPos = controllerPosFor(context.getClickedPos(), state);
            // Disassembly is refused while the controller's block entity reports stored contents;
            // the player gets an action-bar message instead.
            if (context.getLevel().getBlockEntity(controllerPos) instanceof FurnaceMultiblockBlockEntity furnace
                    && furnace.hasStoredContents()) {
                if (context.getPlayer() != null)
                    context.getPlayer().displayClientMessage(
                            Component.translatable("message.arcon.industrial_furnace_not_empty"), true);
                return InteractionResult.FAIL;
            }
            UPDATING_STRUCTURE.set(true);
            try {
                // The whole structure is reset, including the clicked cell, since no cell is being
                // removed here.
                clearStructure(context.getLevel(), controllerPos, state.getValue(FACING), null,
                        FurnaceMultiblockLayout.localParts(context.getLevel()));
            } finally {
                UPDATING_STRUCTURE.remove();
            }
            IWrenchable.playRemoveSound(context.getLevel(), context.getClickedPos());
        }
        return InteractionResult.SUCCESS;
    }

    private static void showInvalid(@Nullable Player player) {
        if (player != null) {
            player.displayClientMessage(Component.translatable("message.arcon.invalid_industrial_furnace"), true);
        }
    }

    @Override
    public BlockState getRotatedBlockState(BlockState state, Direction targetedFace) {
        // A wrench on the top or bottom face turns the facing clockwise; horizontal faces leave
        // the state as it is.
        if (targetedFace.getAxis().isVertical()) {
            return state.setValue(FACING, state.getValue(FACING).getClockWise());
        }
        return state;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into a rotation relative to the current facing and applied through
        // rotate.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(new Property[]{FACING, PART, FORMED, CONTROLLER});
    }
}
