package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Optical Observation Unit - the ARCON camera block.
 * Two adjacent units with the same FACING and DOWNY merge into a
 * LEFT/RIGHT pair on placement; breaking one half restores the partner
 * to SINGLE.
 *
 * <p>A single camera can drive multiple paired consumers (aiming modules).
 * The block entity stores the set of linked consumer positions.
 *
 * <p>A wrench toggles the "downward-pointing" DOWNY state of the unit and
 * its partner half.
 */
public class OpticalObservationUnitBlock extends HorizontalDirectionalBlock implements IWrenchable, EntityBlock {

    public static final MapCodec<OpticalObservationUnitBlock> CODEC = simpleCodec(OpticalObservationUnitBlock::new);

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    /** FACING - horizontal plane axis. DOWNY - wrench toggles downward pointing. */
    public static final BooleanProperty DOWNY = BooleanProperty.create("downy");

    /** PART half (single / left / right) - defaults to SINGLE when alone. */
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /**
     * NBT key under which the item-stack stores a list of aiming-module
     * positions to wire up on place ("item-held pairing"). When the OOU
     * is placed, each target block-entity's paired-camera field is set
     * to this unit and each target is added to the unit's linked
     * consumers.
     *
     * <p>Stored as a long-array of {@link BlockPos#asLong()} values.
     */
    public static final String NBT_PAIRING_TARGETS = "ArconPairingTargets";

    /**
     * Legacy NBT key for the single-target pairing path. Still read on
     * place; {@link #addPairingTarget} always writes to
     * {@link #NBT_PAIRING_TARGETS} and drops this key.
     */
    public static final String NBT_PAIRING_TARGET = "ArconPairingTarget";

    /**
     * Read the list of aiming-module positions stored in an OOU block
     * item's custom data, if any. Used by {@link #setPlacedBy} to
     * wire up paired-camera state after the block is placed.
     *
     * <p>Also reads the single-target NBT key for legacy stacks.
     * Returns an empty list when no pairing data is present.
     *
     * @param stack the block item stack
     * @return the list of target positions, or empty if none
     */
    public static java.util.List<net.minecraft.core.BlockPos> getPairingTargets(
        net.minecraft.world.item.ItemStack stack
    ) {
        if (stack.isEmpty()) return java.util.Collections.emptyList();
        net.minecraft.world.item.component.CustomData cd = stack.getOrDefault(
            net.minecraft.core.component.DataComponents.CUSTOM_DATA,
            net.minecraft.world.item.component.CustomData.EMPTY
        );
        net.minecraft.nbt.CompoundTag tag = cd.copyTag();
        java.util.LinkedHashSet<net.minecraft.core.BlockPos> set = new java.util.LinkedHashSet<>();
        if (tag.contains(NBT_PAIRING_TARGETS, net.minecraft.nbt.Tag.TAG_LONG_ARRAY)) {
            for (long p : tag.getLongArray(NBT_PAIRING_TARGETS)) {
                set.add(net.minecraft.core.BlockPos.of(p));
            }
        }
        if (tag.contains(NBT_PAIRING_TARGET, net.minecraft.nbt.Tag.TAG_LONG)) {
            set.add(net.minecraft.core.BlockPos.of(tag.getLong(NBT_PAIRING_TARGET)));
        }
        return new java.util.ArrayList<>(set);
    }

    /**
     * Append a position to a stack's paired-target list, keeping
     * existing targets and dropping duplicates.
     */
    public static void addPairingTarget(
        net.minecraft.world.item.ItemStack stack,
        net.minecraft.core.BlockPos pos
    ) {
        if (stack.isEmpty() || pos == null) return;
        java.util.List<net.minecraft.core.BlockPos> existing = getPairingTargets(stack);
        java.util.LinkedHashSet<net.minecraft.core.BlockPos> merged =
            new java.util.LinkedHashSet<>(existing);
        merged.add(pos.immutable());
        long[] arr = new long[merged.size()];
        int i = 0;
        for (net.minecraft.core.BlockPos p : merged) arr[i++] = p.asLong();
        final long[] finalArr = arr;
        net.minecraft.world.item.component.CustomData.update(
            net.minecraft.core.component.DataComponents.CUSTOM_DATA,
            stack,
            t -> {
                t.remove(NBT_PAIRING_TARGET);
                t.put(NBT_PAIRING_TARGETS, new net.minecraft.nbt.LongArrayTag(finalArr));
            }
        );
    }

    /** Clear all pairing-target NBT from the stack. Used after a successful pairing on place. */
    public static void clearPairingTargets(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty()) return;
        net.minecraft.world.item.component.CustomData.update(
            net.minecraft.core.component.DataComponents.CUSTOM_DATA,
            stack,
            t -> {
                t.remove(NBT_PAIRING_TARGET);
                t.remove(NBT_PAIRING_TARGETS);
            }
        );
    }

    /**
     * Which half of the 1x2 OOU pair this block instance represents.
     * {@code SINGLE} is used while the unit is not merged with a partner.
     */
    public enum Part implements StringRepresentable {
        SINGLE("single"), LEFT("left"), RIGHT("right");
        private final String name;
        Part(String name) { this.name = name; }
        @Override public String getSerializedName() { return name; }
    }

    public OpticalObservationUnitBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(DOWNY, false)
            .setValue(PART, Part.SINGLE));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, DOWNY, PART);
    }

    // ---------- Placement state + 2x1 pair formation ----------

    @Nullable
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState()
            .setValue(FACING, ctx.getHorizontalDirection().getOpposite())
            .setValue(DOWNY, false)
            .setValue(PART, Part.SINGLE);
    }

    @Override public BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @SuppressWarnings("deprecation")
    @Override public BlockState mirror(BlockState state, Mirror mirror) {
        BlockState mirrored = state.rotate(mirror.getRotation(state.getValue(FACING)));
        if (mirror == Mirror.NONE) return mirrored;
        Part part = state.getValue(PART);
        if (part == Part.LEFT) return mirrored.setValue(PART, Part.RIGHT);
        if (part == Part.RIGHT) return mirrored.setValue(PART, Part.LEFT);
        return mirrored;
    }

    /**
     * Merges a freshly placed SINGLE unit with a compatible SINGLE
     * neighbour (see {@link #canMergeWith}). The clockwise-of-facing
     * neighbour is tried first (this unit becomes LEFT), then the
     * counter-clockwise one (this unit becomes RIGHT).
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onPlace(
        BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving
    ) {
        super.onPlace(state, level, pos, oldState, isMoving);
        if (level.isClientSide) return;
        if (state.getValue(PART) != Part.SINGLE) return;
        Direction facing = state.getValue(FACING);
        boolean downy = state.getValue(DOWNY);

        // Clockwise neighbour: this unit becomes the LEFT half.
        BlockPos rightPos = pos.relative(facing.getClockWise());
        BlockState rightNb = level.getBlockState(rightPos);
        if (canMergeWith(rightNb, facing, downy)) {
            level.setBlock(pos, state.setValue(PART, Part.LEFT), Block.UPDATE_ALL);
            level.setBlock(rightPos, rightNb.setValue(PART, Part.RIGHT), Block.UPDATE_ALL);
            return;
        }
        // Counter-clockwise neighbour: this unit becomes the RIGHT half.
        BlockPos leftPos = pos.relative(facing.getCounterClockWise());
        BlockState leftNb = level.getBlockState(leftPos);
        if (canMergeWith(leftNb, facing, downy)) {
            level.setBlock(pos, state.setValue(PART, Part.RIGHT), Block.UPDATE_ALL);
            level.setBlock(leftPos, leftNb.setValue(PART, Part.LEFT), Block.UPDATE_ALL);
        }
    }

    /**
     * Two OOU halves are compatible when neighbor is in the SAME orientation
     * (FACING + DOWNY) AND plain-SINGLE (not already paired).
     */
    private boolean canMergeWith(BlockState neighbor, Direction facing, boolean downy) {
        return neighbor.is(this)
            && neighbor.getValue(PART) == Part.SINGLE
            && neighbor.getValue(FACING) == facing
            && neighbor.getValue(DOWNY) == downy;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.is(newState.getBlock())) {
            // 1) Restore the partner half to SINGLE.
            restorePartnerToSingle(state, level, pos);

            // 2) Un-link every consumer this OOU was driving
            //    (aiming modules clear their paired-camera pointer so they
            //    don't chase a dead camera). Walk linkedConsumers BEFORE
            //    invoking super so the BE is still resolvable.
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof OpticalObservationUnitBlockEntity oou) {
                for (net.minecraft.core.BlockPos consumerPos : oou.getLinkedConsumers()) {
                    net.minecraft.world.level.block.entity.BlockEntity consumerBe =
                        level.getBlockEntity(consumerPos);
                    if (consumerBe instanceof AimingModuleBlockEntity am
                            && pos.equals(am.getPairedCamera())) {
                        am.setPairedCamera(null);
                    }
                }
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OpticalObservationUnitBlockEntity(pos, state);
    }

    /**
     * Read pending pairing-targets NBT from the placed item-stack and
     * wire each target to this OOU. The OOU adds the target to its own
     * {@code linkedConsumers} set; the target updates its
     * paired-camera field to this OOU's pos.
     *
     * <p>The legacy single {@link #NBT_PAIRING_TARGET} key is also
     * honoured via {@link #getPairingTargets}.
     */
    @Override
    public void setPlacedBy(
        Level level, BlockPos pos, BlockState state, @Nullable net.minecraft.world.entity.LivingEntity placer,
        net.minecraft.world.item.ItemStack stack
    ) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide) return;
        java.util.List<net.minecraft.core.BlockPos> targets = getPairingTargets(stack);
        if (targets.isEmpty()) return;
        net.minecraft.world.level.block.entity.BlockEntity ourBe = level.getBlockEntity(pos);
        if (!(ourBe instanceof OpticalObservationUnitBlockEntity oou)) return;
        int pairedCount = 0;
        for (net.minecraft.core.BlockPos targetPos : targets) {
            net.minecraft.world.level.block.entity.BlockEntity targetBe = level.getBlockEntity(targetPos);
            if (targetBe instanceof AimingModuleBlockEntity am) {
                net.minecraft.core.BlockPos oldCam = am.getPairedCamera();
                if (oldCam != null && !oldCam.equals(pos)) {
                    net.minecraft.world.level.block.entity.BlockEntity oldBe =
                        level.getBlockEntity(oldCam);
                    if (oldBe instanceof OpticalObservationUnitBlockEntity oldOou) {
                        oldOou.removeLinkedConsumer(targetPos);
                    }
                }
                am.setPairedCamera(pos);
                oou.addLinkedConsumer(targetPos);
                pairedCount++;
                CreateArmoredConstructs.LOGGER.info(
                    "[OOU] paired camera at {} ↔ aiming-module at {}", pos, targetPos
                );
            } else {
                CreateArmoredConstructs.LOGGER.warn(
                    "[OOU] pairing target {} is not a pairable consumer — skipping.",
                    targetPos
                );
            }
        }
        if (pairedCount > 0) {
            clearPairingTargets(stack);
        }
    }

    private void restorePartnerToSingle(BlockState state, Level level, BlockPos pos) {
        Part part = state.getValue(PART);
        if (part == Part.SINGLE) return;
        Direction facing = state.getValue(FACING);
        BlockPos partnerPos = part == Part.LEFT
            ? pos.relative(facing.getClockWise())
            : pos.relative(facing.getCounterClockWise());
        BlockState partner = level.getBlockState(partnerPos);
        if (partner.is(this) && partner.getValue(PART) != Part.SINGLE) {
            level.setBlock(partnerPos, partner.setValue(PART, Part.SINGLE), Block.UPDATE_ALL);
        }
    }

    // ---------- Wrench-driven downward rotation ----------

    @Override public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        boolean newDowny = !state.getValue(DOWNY);
        level.setBlock(pos, state.setValue(DOWNY, newDowny), Block.UPDATE_ALL);
        Part part = state.getValue(PART);
        if (part != Part.SINGLE) {
            Direction facing = state.getValue(FACING);
            BlockPos partnerPos = part == Part.LEFT
                ? pos.relative(facing.getClockWise())
                : pos.relative(facing.getCounterClockWise());
            BlockState partner = level.getBlockState(partnerPos);
            if (partner.is(this)) {
                level.setBlock(partnerPos, partner.setValue(DOWNY, newDowny), Block.UPDATE_ALL);
            }
        }
        IWrenchable.playRotateSound(level, pos);
        return InteractionResult.SUCCESS;
    }
}
