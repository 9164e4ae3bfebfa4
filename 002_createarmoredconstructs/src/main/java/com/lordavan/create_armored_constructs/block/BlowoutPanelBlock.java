/*
 * Extends Create's copycat panel with a layer count of 1 to 4 that drives its shape, collision,
 * explosion resistance, break time and the item count a schematic needs. Layers are added by using
 * the panel item on the panel, either through useItemOn or by replacing it when placing on its
 * facing side. They are removed one at a time by sneak-wrenching, which refunds the item.
 * Connected textures, copycat appearance and shared-face hiding only link panels with the same
 * facing and layer count.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.content.decoration.copycat.CopycatPanelBlock;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/// Copycat panel stacking from 1 to 4 layers, each layer 2/16 thick; thicker panels
/// resist explosions more and take longer to break.
public final class BlowoutPanelBlock extends CopycatPanelBlock implements SpecialBlockItemRequirement {

    /**
     * Each layer is 2/16 thick, so 4 layers give a half-block panel.
     */
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 4);

    // Lazily built shapes, indexed by [facing ordinal][layers - 1].
    private static final VoxelShape[][] SHAPES = new VoxelShape[6][4];

    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity be) {
        // A schematic consumes one panel item per layer, matching one item spent per added layer.
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(asItem(), state.getValue(LAYERS)));
    }

    public BlowoutPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Freshly placed panels start as a single layer.
        registerDefaultState(defaultBlockState().setValue(LAYERS, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(LAYERS);
    }

    /** Panel thickness along its facing, in 1/16ths (2 per layer). */
    public static int thickness(BlockState state) {
        return state.getValue(LAYERS) * 2;
    }

    /** Unit-cell box of the panel in the given state. */
    public static AABB bounds(BlockState state) {
        // Example: 3 layers give t = 6/16 = 0.375; facing UP gives a box from y 0 to 0.375 and
        // facing DOWN one from y 0.625 to 1, so the panel sits against the cell face opposite its
        // facing.
        double t = thickness(state) / 16.0;
        return switch (state.getValue(FACING)) {
            case DOWN -> new AABB(0, 1 - t, 0, 1, 1, 1);
            case UP -> new AABB(0, 0, 0, 1, t, 1);
            case NORTH -> new AABB(0, 0, 1 - t, 1, 1, 1);
            case SOUTH -> new AABB(0, 0, 0, 1, 1, t);
            case WEST -> new AABB(1 - t, 0, 0, 1, 1, 1);
            case EAST -> new AABB(0, 0, 0, t, 1, 1);
        };
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        int facing = state.getValue(FACING).ordinal();
        int layers = state.getValue(LAYERS) - 1;
        // Each of the 24 facing/layer combinations builds its shape once from bounds and reuses it
        // afterwards.
        VoxelShape shape = SHAPES[facing][layers];
        if (shape == null) SHAPES[facing][layers] = shape = Shapes.create(bounds(state));
        return shape;
    }

    // Collision follows the layered outline shape.
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return getShape(state, world, pos, context);
    }

    // No material is accepted regardless of the usual copycat checks.
    @Override
    public boolean isAcceptedRegardless(BlockState material) {
        return false;
    }

    // ---- Connected textures -----------------------------------------------------------
    // Panels connect only to panels of the same facing and thickness.

    private boolean matchingPanel(BlockState state, BlockState neighbor) {
        // Layers are compared with equals because getValue returns a boxed Integer.
        return neighbor.is(this) && neighbor.getValue(FACING) == state.getValue(FACING)
                && neighbor.getValue(LAYERS).equals(state.getValue(LAYERS));
    }

    // State at pos, read through a blowout panel block entity when one is present.
    private BlockState hostState(BlockAndTintGetter world, BlockPos pos) {
        BlockEntity be = world.getBlockEntity(pos);
        return be instanceof BlowoutPanelBlockEntity ? be.getBlockState() : world.getBlockState(pos);
    }

    @Override
    public boolean canConnectTexturesToward(BlockAndTintGetter world, BlockPos pos, BlockPos neighbor, BlockState state) {
        if (!state.is(this)) return false;
        if (pos.equals(neighbor)) return true; // same position
        BlockPos d = neighbor.subtract(pos);
        // Example: a panel facing NORTH has axis Z, so a neighbour at pos plus (1, 0, 0) has zero
        // z offset and may connect, while one at pos plus (0, 0, 1) never does.
        Direction.Axis axis = state.getValue(FACING).getAxis();
        // Connect within the panel plane only, and only to matching panels.
        return axis.choose(d.getX(), d.getY(), d.getZ()) == 0
                && matchingPanel(state, hostState(world, neighbor));
    }

    @Override
    public boolean isIgnoredConnectivitySide(BlockAndTintGetter world, BlockState state, Direction face, BlockPos pos, BlockPos neighbor) {
        // With either position null the side is never ignored; otherwise it is ignored exactly
        // when textures cannot connect toward the neighbour.
        return pos != null && neighbor != null && !canConnectTexturesToward(world, pos, neighbor, state);
    }

    // Only matching, connectable neighbours get the copycat appearance; everything else
    // sees the plain panel state.
    @Override
    public BlockState getAppearance(BlockState state, BlockAndTintGetter world, BlockPos pos, Direction side, BlockState queryState, BlockPos queryPos) {
        if (queryPos != null && matchingPanel(state, hostState(world, queryPos))
                && canConnectTexturesToward(world, pos, queryPos, state))
            return super.getAppearance(state, world, pos, side, queryState, queryPos);
        return state;
    }

    // Matching panels hide shared side faces when the material occludes or skips
    // rendering against the neighbour's material.
    @Override
    public boolean hidesNeighborFace(BlockGetter world, BlockPos pos, BlockState state, BlockState neighbor, Direction dir) {
        if (!matchingPanel(state, neighbor)) return false;
        // Faces along the facing axis are the panel's broad front and back, which never hide a
        // neighbour.
        if (dir.getAxis() == state.getValue(FACING).getAxis()) return false;
        // Reads this panel's copied material; the neighbour's material is fetched one step away in
        // dir.
        BlockState material = getMaterial(world, pos);
        return material.canOcclude()
                || material.skipRendering(getMaterial(world, pos.relative(dir)), dir);
    }

    @Override
    public BlockEntityType<? extends CopycatBlockEntity> getBlockEntityType() {
        // Placed panels get the mod's blowout panel block entity type, which holds the copied
        // material.
        return CreateArmoredConstructs.BLOWOUT_PANEL_BE.get();
    }

    // ---- Thickening: use another panel item on the panel to add a layer ---------------

    @Override
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Only the panel item, on a panel below 4 layers and clicked on its facing side, lets
        // placement replace the panel; getStateForPlacement then adds the layer.
        return context.getItemInHand().is(asItem())
                && state.getValue(LAYERS) < 4
                && context.getClickedFace() == state.getValue(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState target = context.getLevel().getBlockState(context.getClickedPos());
        // When placement replaces a panel, the clicked position holds that panel, so its own state
        // is returned with one more layer; otherwise normal copycat panel placement runs.
        if (target.is(this) && target.getValue(LAYERS) < 4 && context.getItemInHand().is(asItem()))
            return target.setValue(LAYERS, target.getValue(LAYERS) + 1);
        return super.getStateForPlacement(context);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.is(asItem())) {
            // Players who may not build get FAIL and the panel is left unchanged.
            if (!player.mayBuild()) return ItemInteractionResult.FAIL;
            // Only the server changes the block; at 4 layers nothing changes, yet success is still
            // returned, so the click ends here instead of falling through to item placement.
            if (!level.isClientSide && state.getValue(LAYERS) < 4) {
                level.setBlock(pos, state.setValue(LAYERS, state.getValue(LAYERS) + 1), Block.UPDATE_ALL);
                if (!player.isCreative()) stack.shrink(1);
                SoundType type = getSoundType(state, level, pos, player);
                // Placement sound at volume (v + 1) / 2 and pitch times 0.8 of the panel's sound
                // type.
                level.playSound(null, pos, type.getPlaceSound(), SoundSource.BLOCKS,
                        (type.getVolume() + 1) / 2, type.getPitch() * 0.8f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // A single-layer panel falls back to the normal sneak-wrench handling.
        if (state.getValue(LAYERS) == 1) return super.onSneakWrenched(state, context);
        if (!context.getLevel().isClientSide) {
            context.getLevel().setBlock(context.getClickedPos(), state.setValue(LAYERS, state.getValue(LAYERS) - 1), Block.UPDATE_ALL);
            if (context.getPlayer() != null && !context.getPlayer().isCreative())
                context.getPlayer().getInventory().placeItemBackInInventory(new ItemStack(asItem()));
            IWrenchable.playRemoveSound(context.getLevel(), context.getClickedPos());
        }
        // SUCCESS on both sides, while only the server edits the block.
        return InteractionResult.SUCCESS;
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        // Example: 1 layer gives 3, 4 layers give 6.
        return 2 + state.getValue(LAYERS);
    }

    @Override
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Example: destroy speed 1 with 4 layers gives 1 / 2 / 30 = 1/60 progress per tick, so 60
        // ticks; 1 layer gives 1 / 1.25 / 30, about 38 ticks.
        return player.getDestroySpeed(state) / (1 + state.getValue(LAYERS) * 0.25f) / 30;
    }

    /** Any entity may destroy the panel. */
    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return true;
    }
}
