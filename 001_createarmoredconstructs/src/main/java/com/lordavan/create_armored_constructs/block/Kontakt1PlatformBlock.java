/*
 * A thin panel that attaches to any block face and holds up to eight colored plates in a 4×2 grid.
 * Block state stores the facing, a quarter-turn rotation and one filled flag per slot, and the
 * block entity stores each slot's color id. Using a plate item on the exposed face maps the hit
 * point to a slot, sets its flag and records the color. A wrench clears the slot and returns the
 * plate, and breaking the block drops the installed plates. A registered placement helper lets a
 * platform item used on a platform place a new one beside it.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.network.PendingRotations;

import java.util.List;
import java.util.function.Predicate;

import net.createmod.catnip.placement.IPlacementHelper;
import net.createmod.catnip.placement.PlacementHelpers;
import net.createmod.catnip.placement.PlacementOffset;
import net.minecraft.MethodsReturnNonnullByDefault;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Kontakt1PlatformBlock extends Block implements EntityBlock {
    /**
     * Registered once when the class loads; useItemOn looks the helper up again by this id.
     */
    public static final int placementHelperId =
            PlacementHelpers.register(new PlacementHelper());

    public static final BooleanProperty SLOT_1 = BooleanProperty.create("slot_1");
    public static final BooleanProperty SLOT_2 = BooleanProperty.create("slot_2");
    public static final BooleanProperty SLOT_3 = BooleanProperty.create("slot_3");
    public static final BooleanProperty SLOT_4 = BooleanProperty.create("slot_4");
    public static final BooleanProperty SLOT_5 = BooleanProperty.create("slot_5");
    public static final BooleanProperty SLOT_6 = BooleanProperty.create("slot_6");
    public static final BooleanProperty SLOT_7 = BooleanProperty.create("slot_7");
    public static final BooleanProperty SLOT_8 = BooleanProperty.create("slot_8");

    /**
     * Array position is the slot index computed by getSlotIndexFromHit and passed to the block
     * entity, so SLOTS[0..7] must stay in grid order.
     */
    public static final BooleanProperty[] SLOTS = new BooleanProperty[]{
            SLOT_1, SLOT_2, SLOT_3, SLOT_4, SLOT_5, SLOT_6, SLOT_7, SLOT_8
    };

    public static final DirectionProperty FACING =
            DirectionProperty.create("facing", Direction.values());

    // Panel rotation in 90° steps, taken from PendingRotations on placement.
    public static final IntegerProperty ROTATION =
            IntegerProperty.create("rotation", 0, 3);

    /**
     * Each shape is a 3.1-pixel slab against the side opposite its facing, so an UP panel lies on
     * the floor of its block space and a NORTH panel against its south wall.
     */
    private static final VoxelShape SHAPE_UP = Block.box(0, 0, 0, 16, 3.1, 16);
    private static final VoxelShape SHAPE_DOWN = Block.box(0, 12.9, 0, 16, 16, 16);
    private static final VoxelShape SHAPE_NORTH = Block.box(0, 0, 12.9, 16, 16, 16);
    private static final VoxelShape SHAPE_SOUTH = Block.box(0, 0, 0, 16, 16, 3.1);
    private static final VoxelShape SHAPE_EAST  = Block.box(0, 0, 0, 3.1, 16, 16);
    private static final VoxelShape SHAPE_WEST  = Block.box(12.9, 0, 0, 16, 16, 16);

    /**
     * Checked by isWrench alongside the exact create:wrench item id.
     */
    private static final TagKey<Item> WRENCH_TAG_C =
            ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "tools/wrench"));
    private static final TagKey<Item> WRENCH_TAG_FORGE =
            ItemTags.create(ResourceLocation.fromNamespaceAndPath("forge", "wrenches"));

    public Kontakt1PlatformBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);

        // A new platform faces UP with rotation 0 and all eight slots empty.
        BlockState def = this.stateDefinition.any()
                .setValue(FACING, Direction.UP)
                .setValue(ROTATION, 0);

        for (BooleanProperty slot : SLOTS) {
            def = def.setValue(slot, false);
        }

        this.registerDefaultState(def);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property must be added here, or the setValue calls in the constructor and
        // elsewhere throw for an unknown property.
        builder.add(FACING, ROTATION,
                SLOT_1, SLOT_2, SLOT_3, SLOT_4,
                SLOT_5, SLOT_6, SLOT_7, SLOT_8);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        return new Kontakt1PlatformBlockEntity(pPos, pState);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext pContext) {
        // The clicked face becomes FACING, so the panel's back rests on the clicked block;
        // clicking the top of a block gives UP.
        Direction facing = pContext.getClickedFace();
        // Rotation pre-selected by the player via PendingRotations
        int rot = 0;
        if (pContext.getPlayer() != null) {
            // A placement without a player keeps rotation 0. The stored value must be in 0-3, the
            // range of ROTATION, for setValue to accept it.
            rot = PendingRotations.get(pContext.getPlayer().getUUID());
        }
        return this.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(ROTATION, rot);
    }

    @Override
    public BlockState rotate(BlockState pState, Rotation pRotation) {
        // Only FACING turns; ROTATION is left unchanged, and UP or DOWN facings are not affected
        // by a horizontal rotation.
        return pState.setValue(FACING, pRotation.rotate(pState.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState pState, Mirror pMirror) {
        // Mirroring is applied as the rotation the mirror implies for the current facing.
        return pState.rotate(pMirror.getRotation(pState.getValue(FACING)));
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader pLevel, BlockPos pPos, BlockState pState) {
        ItemStack stack = new ItemStack(this);

        // Slot flags travel as a block-state component, so placing the picked stack restores which
        // slots are filled, while the block entity data carries their colors. Facing and rotation
        // are not copied.
        BlockItemStateProperties props = BlockItemStateProperties.EMPTY;
        for (int i = 0; i < 8; i++) {
            props = props.with(SLOTS[i], pState.getValue(SLOTS[i]));
        }
        stack.set(DataComponents.BLOCK_STATE, props);

        BlockEntity be = pLevel.getBlockEntity(pPos);
        if (be instanceof Kontakt1PlatformBlockEntity) {
            BlockItem.setBlockEntityData(stack, be.getType(), be.saveCustomOnly(pLevel.registryAccess()));
        }

        return stack;
    }

    @Override
    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // UP falls to the default branch.
        return switch (pState.getValue(FACING)) {
            case DOWN  -> SHAPE_DOWN;
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case EAST  -> SHAPE_EAST;
            case WEST  -> SHAPE_WEST;
            default    -> SHAPE_UP;
        };
    }

    @Override
    public VoxelShape getCollisionShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // Collision uses the same thin slab as the outline.
        return this.getShape(pState, pLevel, pPos, pContext);
    }

    // 8-slot grid: 4 columns × 2 rows (first row = indices 0-3, second row = 4-7).
    private static int getSlotIndexFromHit(BlockState state, BlockHitResult hit, BlockPos pos) {
        Vec3 hitVec = hit.getLocation();
        // Offsets are measured from the block center, so each lies in -0.5 to 0.5.
        double relX = hitVec.x - pos.getX() - 0.5;
        double relY = hitVec.y - pos.getY() - 0.5;
        double relZ = hitVec.z - pos.getZ() - 0.5;

        Direction facing = state.getValue(FACING);
        int rot = state.getValue(ROTATION);

        double u, v; // u = column axis, v = row axis in panel-local space

        // Projects the hit onto the two axes lying in the panel face, with signs picked per
        // facing, so u runs along columns and v along rows.
        switch (facing) {
            case UP   -> { u = relX; v = relZ; }
            case DOWN -> { u = relX; v = -relZ; }
            case NORTH -> { u = relX; v = relY; }
            case SOUTH -> { u = -relX; v = relY; }
            case EAST  -> { u = -relZ; v = -relY; }
            case WEST  -> { u = relZ; v = -relY; }
            default    -> { u = relX; v = relZ; }
        }

        // Turns (u, v) by rot quarter turns; for rot 1, cos is about 0 and sin is 1, so newU = v
        // and newV = -u. Tiny floating-point remainders in cos are absorbed by the clamp below.
        if (rot > 0) {
            double angleRad = Math.toRadians(rot * 90);
            double cosA = Math.cos(angleRad);
            double sinA = Math.sin(angleRad);
            double newU = u * cosA + v * sinA;
            double newV = -u * sinA + v * cosA;
            u = newU; v = newV;
        }

        // Shifts into 0-1 and caps at 0.9999 so a hit exactly on the far edge still gives col 3 or
        // row 1 instead of an out-of-range index.
        u = Math.max(0, Math.min(0.9999, u + 0.5));
        v = Math.max(0, Math.min(0.9999, v + 0.5));

        // Example: facing UP, rotation 0, hit at local x 0.8 and z 0.3 gives u 0.8 and v 0.3, so
        // col 3 and row 0, which is slot 3.
        int col = (int) (u * 4); // 0-3
        int row = (int) (v * 2); // 0-1
        return row * 4 + col;
    }

    @Override
    public ItemInteractionResult useItemOn(ItemStack pStack, BlockState pState, Level pLevel,
            BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {

        // Placing a neighbor platform takes priority when not sneaking, and it returns before any
        // slot logic runs.
        IPlacementHelper placementHelper = PlacementHelpers.get(placementHelperId);
        if (!pPlayer.isShiftKeyDown() && pPlayer.mayBuild() && placementHelper.matchesItem(pStack)) {
            placementHelper.getOffset(pPlayer, pLevel, pState, pPos, pHit)
                    .placeInWorld(pLevel, (BlockItem) pStack.getItem(), pPlayer, pHand, pHit);
            return ItemInteractionResult.sidedSuccess(pLevel.isClientSide);
        }

        // Any item that is not one of the five plate items leaves incoming as NONE and moves on to
        // the wrench check.
        KontaktColor incoming = KontaktColor.NONE;
        if (pStack.is(CreateArmoredConstructs.KONTAKT_1_BLACK.get())) incoming = KontaktColor.BLACK;
        else if (pStack.is(CreateArmoredConstructs.KONTAKT_1_DESERT.get())) incoming = KontaktColor.DESERT;
        else if (pStack.is(CreateArmoredConstructs.KONTAKT_1_FOREST.get())) incoming = KontaktColor.FOREST;
        else if (pStack.is(CreateArmoredConstructs.KONTAKT_1_GREEN.get())) incoming = KontaktColor.GREEN;
        else if (pStack.is(CreateArmoredConstructs.KONTAKT_1_SNOW.get())) incoming = KontaktColor.SNOW;

        Direction hitFace = pHit.getDirection();
        // Only hits on the exposed panel face choose a slot; hits on the edges or back fall
        // through to default interaction.
        if (hitFace != pState.getValue(FACING)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        int slotIdx = getSlotIndexFromHit(pState, pHit, pPos);
        BooleanProperty slotProp = SLOTS[slotIdx];

        if (incoming != KontaktColor.NONE) {
            // An occupied slot consumes the click without changing the block or using up the
            // stack.
            if (pState.getValue(slotProp)) {
                return ItemInteractionResult.CONSUME;
            }
            // Only the server changes the world; the client just reports success. Flag 3 notifies
            // neighbors and sends the change to clients.
            if (!pLevel.isClientSide) {
                pLevel.setBlock(pPos, pState.setValue(slotProp, true), 3);

                BlockEntity be = pLevel.getBlockEntity(pPos);
                if (be instanceof Kontakt1PlatformBlockEntity kontaktBe) {
                    kontaktBe.setSlotColorId(slotIdx, incoming.id());
                }

                playKontaktSound(pLevel, pPos);

                // Creative players keep their plate.
                if (!pPlayer.getAbilities().instabuild) {
                    pStack.shrink(1);
                }
            }
            return ItemInteractionResult.sidedSuccess(pLevel.isClientSide);
        }

        // Wrench: remove the colored plate back to inventory
        if (isWrench(pStack)) {
            // Wrenching an empty slot does nothing special and passes through.
            if (!pState.getValue(slotProp)) {
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            if (!pLevel.isClientSide) {
                BlockEntity be = pLevel.getBlockEntity(pPos);
                if (be instanceof Kontakt1PlatformBlockEntity kontaktBe) {
                    // The color is read before it is reset to NONE, so the correct plate is
                    // returned.
                    int colorId = kontaktBe.getSlotColorId(slotIdx);
                    KontaktColor color = KontaktColor.byId(colorId);

                    pLevel.setBlock(pPos, pState.setValue(slotProp, false), 3);
                    kontaktBe.setSlotColorId(slotIdx, KontaktColor.NONE.id());

                    ItemStack give = stackForColor(color);
                    // An unknown or NONE color gives an empty stack and nothing is handed out;
                    // creative players receive nothing either.
                    if (!give.isEmpty() && !pPlayer.getAbilities().instabuild) {
                        // With a full inventory, the plate is dropped at the player instead.
                        if (!pPlayer.getInventory().add(give)) {
                            pPlayer.drop(give, false);
                        }
                    }

                    playKontaktSound(pLevel, pPos);
                }
            }
            return ItemInteractionResult.sidedSuccess(pLevel.isClientSide);
        }

        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    private static void playKontaktSound(Level pLevel, BlockPos pPos) {
        // Picks one of three use sounds with equal chance; the null player means every nearby
        // client hears it, including the user.
        int choice = pLevel.getRandom().nextInt(3);
        SoundEvent sound = switch (choice) {
            case 0 -> CreateArmoredConstructs.KONTAKT_USE_1.get();
            case 1 -> CreateArmoredConstructs.KONTAKT_USE_2.get();
            default -> CreateArmoredConstructs.KONTAKT_USE_3.get();
        };
        pLevel.playSound(null, pPos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * NONE and any other unmatched color map to ItemStack.EMPTY, which callers check for before
     * giving or dropping.
     */
    private static ItemStack stackForColor(KontaktColor color) {
        return switch (color) {
            case BLACK -> new ItemStack(CreateArmoredConstructs.KONTAKT_1_BLACK.get());
            case DESERT -> new ItemStack(CreateArmoredConstructs.KONTAKT_1_DESERT.get());
            case FOREST -> new ItemStack(CreateArmoredConstructs.KONTAKT_1_FOREST.get());
            case GREEN -> new ItemStack(CreateArmoredConstructs.KONTAKT_1_GREEN.get());
            case SNOW -> new ItemStack(CreateArmoredConstructs.KONTAKT_1_SNOW.get());
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * An empty stack is rejected first; after that, the exact create:wrench id or either wrench
     * tag counts.
     */
    private boolean isWrench(ItemStack tool) {
        if (tool.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(tool.getItem());
        if (id != null && id.toString().equals("create:wrench")) {
            return true;
        }
        return tool.is(WRENCH_TAG_C) || tool.is(WRENCH_TAG_FORGE);
    }

    // Drop installed colored plates when a player breaks the block
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
            @Nullable BlockEntity blockEntity, ItemStack tool) {
        // The normal block drops come from super. Each slot flagged as filled then pops its plate,
        // with the color read from the block entity passed in.
        super.playerDestroy(level, player, pos, state, blockEntity, tool);
        if (blockEntity instanceof Kontakt1PlatformBlockEntity kontaktBe) {
            for (int i = 0; i < 8; i++) {
                if (state.getValue(SLOTS[i])) {
                    ItemStack drop = stackForColor(KontaktColor.byId(kontaktBe.getSlotColorId(i)));
                    if (!drop.isEmpty()) {
                        popResource(level, pos, drop);
                    }
                }
            }
        }
    }

    /**
     * Delegates to the color's own RGB tint.
     */
    public static int mapColorToTint(KontaktColor color) {
        return color.tintRgb();
    }

    /**
     * Used only when a platform item is used on an existing platform block.
     */
    @MethodsReturnNonnullByDefault
    private static class PlacementHelper implements IPlacementHelper {

        @Override
        public Predicate<ItemStack> getItemPredicate() {
            return stack -> stack.is(CreateArmoredConstructs.KONTAKT_1_PLATFORM_ITEM.get());
        }

        @Override
        public Predicate<BlockState> getStatePredicate() {
            return state -> state.getBlock() instanceof Kontakt1PlatformBlock;
        }

        @Override
        public PlacementOffset getOffset(Player player, Level world, BlockState state,
                BlockPos pos, BlockHitResult ray) {
            // Candidate sides leave out the facing axis, so a new panel extends within the same
            // plane. They are ordered by distance from the hit point and limited to replaceable
            // neighbors.
            List<Direction> directions = IPlacementHelper.orderedByDistanceExceptAxis(pos, ray.getLocation(),
                    state.getValue(FACING).getAxis(), dir -> world.getBlockState(pos.relative(dir)).canBeReplaced());

            if (directions.isEmpty()) {
                return PlacementOffset.fail();
            } else {
                // The nearest free side wins, and the new platform copies this one's facing so the
                // surface stays flat.
                return PlacementOffset.success(pos.relative(directions.get(0)),
                        s -> s.setValue(FACING, state.getValue(FACING)));
            }
        }
    }
}
