// Stand-in for Create's CopycatBlock (not the real class): a block that takes on the look of a
// material block applied to it; the material is kept by its CopycatBlockEntity.
package com.simibubi.create.content.decoration.copycat;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class CopycatBlock extends Block implements IBE<CopycatBlockEntity>, IWrenchable, SpecialBlockItemRequirement {
    public CopycatBlock(Properties properties) {
        super(properties);
    }

    @Override
    public <S extends BlockEntity> BlockEntityTicker<S> getTicker(Level level, BlockState state, BlockEntityType<S> type) {
        return null;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        onWrenched(state, context);
        return IWrenchable.super.onSneakWrenched(state, context);
    }

    /** Wrenching takes the material back out (returned to the player unless creative). */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        return onBlockEntityUse(context.getLevel(), context.getClickedPos(), ufte -> {
            ItemStack consumedItem = ufte.getConsumedItem();
            if (!ufte.hasCustomMaterial()) return InteractionResult.PASS;
            Player player = context.getPlayer();
            if (player != null && !player.isCreative())
                player.getInventory().placeItemBackInInventory(consumedItem);
            context.getLevel().levelEvent(2001, context.getClickedPos(), Block.getId(ufte.getBlockState()));
            ufte.setMaterial(AllBlocks.COPYCAT_BASE.getDefaultState());
            ufte.setConsumedItem(ItemStack.EMPTY);
            return InteractionResult.SUCCESS;
        });
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        if (player == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        Direction face = hitResult.getDirection();
        ItemStack itemInHand = player.getItemInHand(hand);
        BlockState materialIn = getAcceptedBlockState(level, pos, itemInHand, face);
        if (materialIn != null) materialIn = prepareMaterial(level, pos, state, player, hand, hitResult, materialIn);
        if (materialIn == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        BlockState material = materialIn;
        CopycatBlockEntity ufte = getBlockEntity(level, pos);
        if (ufte == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (ufte.getMaterial().is(material.getBlock())) {
            if (!ufte.cycleMaterial()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, .75f, .95f);
            return ItemInteractionResult.SUCCESS;
        }
        if (ufte.hasCustomMaterial()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;

        ufte.setMaterial(material);
        ufte.setConsumedItem(itemInHand);
        level.playSound(null, pos, material.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1, .75f);
        if (player.isCreative()) return ItemInteractionResult.SUCCESS;
        itemInHand.shrink(1);
        if (itemInHand.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (placer == null) return;
        ItemStack offhandItem = placer.getItemInHand(InteractionHand.OFF_HAND);
        BlockState appliedState = getAcceptedBlockState(level, pos, offhandItem, Direction.orderedByNearest(placer)[0]);
        if (appliedState == null) return;
        withBlockEntityDo(level, pos, ufte -> {
            if (ufte.hasCustomMaterial()) return;
            ufte.setMaterial(appliedState);
            ufte.setConsumedItem(offhandItem);
            if (placer instanceof Player player && player.isCreative()) return;
            offhandItem.shrink(1);
            if (offhandItem.isEmpty()) placer.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        });
    }

    /** The state a held item would apply as material, or null when it is not accepted. */
    public BlockState getAcceptedBlockState(Level level, BlockPos pos, ItemStack item, Direction face) {
        Block block = Block.byItem(item.getItem());
        if (block instanceof CopycatBlock) return null;
        BlockState appliedState = block.defaultBlockState();
        if (appliedState.isAir()) return null;
        // Create also checks allow and deny block tags here. For a known position it refuses
        // materials whose shape is not a full cube or that have no collision. This stub skips all
        // of that, so it refuses only copycats, air, blocks with block entities and stairs.
        if (!isAcceptedRegardless(appliedState)) {
            if (block instanceof EntityBlock) return null;
            if (block instanceof StairBlock) return null;
        }
        if (face != null) {
            Direction.Axis axis = face.getAxis();
            if (appliedState.hasProperty(BlockStateProperties.FACING))
                appliedState = appliedState.setValue(BlockStateProperties.FACING, face);
            if (appliedState.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && axis != Direction.Axis.Y)
                appliedState = appliedState.setValue(BlockStateProperties.HORIZONTAL_FACING, face);
            if (appliedState.hasProperty(BlockStateProperties.AXIS))
                appliedState = appliedState.setValue(BlockStateProperties.AXIS, axis);
            if (appliedState.hasProperty(BlockStateProperties.HORIZONTAL_AXIS) && axis != Direction.Axis.Y)
                appliedState = appliedState.setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);
        }
        return appliedState;
    }

    public boolean isAcceptedRegardless(BlockState material) {
        return false;
    }

    public BlockState prepareMaterial(Level level, BlockPos pos, BlockState state, Player player, InteractionHand hand,
                                      BlockHitResult hitResult, BlockState material) {
        return material;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.hasBlockEntity() || state.getBlock() == newState.getBlock()) return;
        if (!isMoving) withBlockEntityDo(level, pos, ufte -> Block.popResource(level, pos, ufte.getConsumedItem()));
        level.removeBlockEntity(pos);
    }

    @Override
    public Class<CopycatBlockEntity> getBlockEntityClass() {
        return CopycatBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CopycatBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.COPYCAT.get();
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        return blockEntity instanceof CopycatBlockEntity cbe ? cbe.getRequiredItems(state) : ItemRequirement.NONE;
    }

    public static BlockState getMaterial(BlockGetter reader, BlockPos targetPos) {
        if (reader.getBlockEntity(targetPos) instanceof CopycatBlockEntity cbe) return cbe.getMaterial();
        return Blocks.AIR.defaultBlockState();
    }

    public boolean canConnectTexturesToward(BlockAndTintGetter reader, BlockPos fromPos, BlockPos toPos, BlockState state) {
        return true;
    }

    public boolean isIgnoredConnectivitySide(BlockAndTintGetter reader, BlockState state, Direction face, BlockPos fromPos, BlockPos toPos) {
        return false;
    }

    public boolean canFaceBeOccluded(BlockState state, Direction face) {
        return false;
    }

    public boolean shouldFaceAlwaysRender(BlockState state, Direction face) {
        return false;
    }

    /** The state seen from a neighbour: the material, unless that side is ignored for connections. */
    public BlockState getAppearance(BlockState state, BlockAndTintGetter level, BlockPos pos, Direction side,
                                    BlockState queryState, BlockPos queryPos) {
        if (isIgnoredConnectivitySide(level, state, side, pos, queryPos)) return state;
        return getMaterial(level, pos);
    }

    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir) {
        return false;
    }

    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) {
        BlockState material = getMaterial(level, pos);
        if (material.isAir() || material.getBlock() instanceof CopycatBlock) return super.getSoundType(state, level, pos, entity);
        return material.getSoundType(level, pos, entity);
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        BlockState material = getMaterial(level, pos);
        if (material.isAir() || material.getBlock() instanceof CopycatBlock) return super.getExplosionResistance(state, level, pos, explosion);
        return material.getExplosionResistance(level, pos, explosion);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        BlockState material = getMaterial(level, pos);
        if (material.isAir() || AllBlocks.COPYCAT_BASE.has(material) || player != null && player.isShiftKeyDown())
            return new ItemStack(this);
        return new ItemStack(material.getBlock());
    }

    public static BlockColor wrappedColor() {
        // Always gives -1, meaning no tint, in this stub. Create's version passes the tint request
        // on to the block colours of the copycat's material, so grass or leaves used as a material
        // are tinted there but not here.
        return (state, level, pos, tintIndex) -> -1;
    }
}
