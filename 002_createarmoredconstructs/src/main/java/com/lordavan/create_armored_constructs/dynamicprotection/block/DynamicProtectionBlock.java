/*
 * Defines a thin armour platform block that mounts against any face, turns in quarter steps about
 * its mounting axis, and holds up to eight armour sections whose alive flags are mirrored into
 * block state properties. All geometry is written in a 0 to 16 pixel frame for an upward-facing
 * platform. transformPoint rotates that frame about the block centre into the real facing and
 * rotation, applyAttachmentOffset slides it along the facing axis, and transformedAabb turns the
 * result into boxes. Shapes, blast resistance and mining speed read the block entity's profile,
 * live slot count and attachment offset, and fall back to defaults and block state when there is
 * no block entity. Item use fills a clicked slot, a sneaking wrench empties one, and a plain
 * wrench cycles the rotation.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionAttachment;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionElement;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionElementItem;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionProfileItem;
import com.lordavan.create_armored_constructs.dynamicprotection.SlotLayout;
import com.lordavan.create_armored_constructs.network.PendingRotations;
import com.lordavan.create_armored_constructs.registry.ArconPaintPalette;
import com.lordavan.create_armored_constructs.registry.ArconPaintedContent;
import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.createmod.catnip.placement.IPlacementHelper;
import net.createmod.catnip.placement.PlacementHelpers;
import net.createmod.catnip.placement.PlacementOffset;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.registries.DeferredItem;

import org.jetbrains.annotations.Nullable;

/**
 * Hooks the platform into Create's schematic cost, wrench and contraption transform handling,
 * besides the normal block and block entity roles.
 */
public class DynamicProtectionBlock extends Block implements EntityBlock, IWrenchable, SpecialBlockItemRequirement, TransformableBlock {
    /**
     * Schematic cost is one block item per present mount, counted from the host's compact mask, so
     * a mask of 0b1011 asks for three items. With no block entity or no compact geometry it asks
     * for one item, and a zero mask needs nothing.
     */
    @Override
    public ItemRequirement getRequiredItems(BlockState state, net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        int mounts = blockEntity instanceof DynamicProtectionBlockEntity dynamicProtection && dynamicProtection.compactGeometry() != null
                ? Integer.bitCount(dynamicProtection.compactPresentMask()) : 1;
        if (mounts == 0) return ItemRequirement.NONE;
        return new ItemRequirement(
                ItemRequirement.ItemUseType.CONSUME,
                new ItemStack(this.asItem(), mounts)
        );
    }

    /**
     * Vanilla rotation and mirroring both go through transform, using a Y-axis structure transform
     * that carries only that one change.
     */
    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return transform(state, new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, rotation, Mirror.NONE));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return transform(state, new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.NONE, mirror));
    }

    /**
     * Finds the new facing by sending the facing normal through the transform. It then picks the
     * rotation whose local +X edge lines up best with where the transform sent the old local +X
     * edge.
     */
    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        Direction beforeFacing = state.getValue(FACING);
        Vec3 transformedNormal = transform.applyWithoutOffsetUncentered(Vec3.atLowerCornerOf(beforeFacing.getNormal()));
        // getNearest snaps small rounding in the transformed normal back to an exact direction.
        Direction afterFacing = Direction.getNearest(transformedNormal.x, transformedNormal.y, transformedNormal.z);

        // Local +X is measured as the vector from the block centre (8,8,8) to (9,8,8) after the
        // current facing and rotation. For UP with rotation 0 this is (1,0,0).
        double[] beforeX = transformPoint(8.0D, 8.0D, 8.0D, beforeFacing, state.getValue(ROTATION));
        double[] beforeDirection = transformPoint(9.0D, 8.0D, 8.0D, beforeFacing, state.getValue(ROTATION));
        Vec3 transformedDirection = transform.applyWithoutOffsetUncentered(new Vec3(
                beforeDirection[0] - beforeX[0],
                beforeDirection[1] - beforeX[1],
                beforeDirection[2] - beforeX[2]
        ));

        // All four rotations are scored by dot product against the transformed vector, and the
        // highest score wins. For UP, rotation 1 turns local +X into +Z, so a transform that sends
        // +X to +Z scores 1 there and picks rotation 1. bestAlignment starts below any real score,
        // so one candidate is always taken.
        int afterRotation = 0;
        double bestAlignment = -Double.MAX_VALUE;
        for (int candidate = 0; candidate < 4; candidate++) {
            double[] afterX = transformPoint(8.0D, 8.0D, 8.0D, afterFacing, candidate);
            double[] afterDirection = transformPoint(9.0D, 8.0D, 8.0D, afterFacing, candidate);
            double alignment = transformedDirection.x * (afterDirection[0] - afterX[0])
                    + transformedDirection.y * (afterDirection[1] - afterX[1])
                    + transformedDirection.z * (afterDirection[2] - afterX[2]);
            if (alignment > bestAlignment) {
                bestAlignment = alignment;
                afterRotation = candidate;
            }
        }

        return state.setValue(FACING, afterFacing).setValue(ROTATION, afterRotation);
    }
    // =====================================
    // PLACEMENT HELPER
    // =====================================

    private static final int placementHelperId = PlacementHelpers.register(new PlacementHelper());

// =====================================
// PROPERTIES
// =====================================

    public static final BooleanProperty SLOT_1 = BooleanProperty.create("slot_1");
    public static final BooleanProperty SLOT_2 = BooleanProperty.create("slot_2");
    public static final BooleanProperty SLOT_3 = BooleanProperty.create("slot_3");
    public static final BooleanProperty SLOT_4 = BooleanProperty.create("slot_4");
    public static final BooleanProperty SLOT_5 = BooleanProperty.create("slot_5");
    public static final BooleanProperty SLOT_6 = BooleanProperty.create("slot_6");
    public static final BooleanProperty SLOT_7 = BooleanProperty.create("slot_7");
    public static final BooleanProperty SLOT_8 = BooleanProperty.create("slot_8");

    /**
     * Index i of this array is the property slot_(i+1). withSlotStates and the fallback slot count
     * both walk it in this order, so only a host's first eight slots can appear in block state.
     */
    public static final BooleanProperty[] SLOTS = {
            SLOT_1, SLOT_2, SLOT_3, SLOT_4, SLOT_5, SLOT_6, SLOT_7, SLOT_8
    };

// Direction the platform is mounted toward
public static final DirectionProperty FACING =
        DirectionProperty.create("facing", Direction.values());

// 0,1,2,3
    public static final IntegerProperty ROTATION =
        net.minecraft.world.level.block.state.properties.IntegerProperty.create("rotation", 0, 3);

// =====================================
// CONSTANTS
// =====================================

    private static final double PLATFORM_THICKNESS = 3.0D;
    /**
     * Caches base platform shapes per facing, rotation and quantized offset. A concurrent map lets
     * shape queries from different threads share it, and the int offset in the key lets equal
     * offsets reuse one entry.
     */
    private static final Map<ShapeKey, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    /**
     * New platforms default to facing UP, rotation 0 and every slot empty.
     */
    public DynamicProtectionBlock(BlockBehaviour.Properties properties) {
        super(properties);

        BlockState defaultState =
                this.stateDefinition.any()
                        .setValue(FACING, Direction.UP)
                        .setValue(ROTATION, 0);

        for (BooleanProperty slot : SLOTS) {
            defaultState = defaultState.setValue(slot, false);
        }

        this.registerDefaultState(defaultState);
    }

    /**
     * All ten properties must be registered here before the constructor or placement can set them.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(
                FACING,
                ROTATION,
                SLOT_1,
                SLOT_2,
                SLOT_3,
                SLOT_4,
                SLOT_5,
                SLOT_6,
                SLOT_7,
                SLOT_8
        );
    }

    /**
     * The base slab always comes from the cache. When a block entity exists it chooses the final
     * shape, given a supplier that unions the base with the full section box, so that box is only
     * built if the host asks for it.
     */
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        int rotation = state.getValue(ROTATION);
        double attachmentOffset = attachmentOffset(level, pos, facing);
        VoxelShape base = baseShape(facing, rotation, attachmentOffset);

        if (!(level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity host)) return base;
        return host.physicalShape(state, attachmentOffset, base, () ->
                Shapes.or(base, buildSectionShape(state, host, attachmentOffset)));
    }

    /**
     * Collision uses the same shape as the outline.
     */
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getShape(state, level, pos, context);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Off the server thread, answer from the fluid state alone instead of the default check.
        if (level instanceof ServerLevel serverLevel && !serverLevel.getServer().isSameThread()) {
            return state.getFluidState().isEmpty();
        }
        return super.propagatesSkylightDown(state, level, pos);
    }

    /**
     * Clicks target the same shape; an empty collision context is enough because getShape never
     * reads the context.
     */
    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getShape(state, level, pos, CollisionContext.empty());
    }

    /**
     * Resistance grows with live sections: base plus live slots times the per-section value, never
     * below the empty value. With base 2, section 1.5 and four live slots the sum is 8, which is
     * then raised to the empty value if that is higher.
     */
    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        DynamicProtectionData.DynamicProtectionProfileSpec profile = getPhysicalProfile(level, pos);
        DynamicProtectionData.PhysicalSpec physical = profile.physical();

        int aliveSlots = countPhysicalSlots(state, level, pos);

        // With no live sections the empty value is used on its own, clamped so it is never
        // negative.
        if (aliveSlots <= 0) {
            return (float) Math.max(0.0D, physical.emptyBlastResistance());
        }

        double resistance = physical.baseBlastResistance()
                + (aliveSlots * physical.sectionBlastResistance());

        return (float) Math.max(physical.emptyBlastResistance(), resistance);
    }

    /**
     * Follows the vanilla-style mining formula: dig speed divided by hardness, then by 30 with a
     * valid harvest or 100 without. Here hardness rises with each live section. With dig speed 1,
     * hardness 5 and a valid harvest, that is 1/5/30, about 0.0067 per tick, or roughly 150 ticks.
     */
    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        DynamicProtectionData.DynamicProtectionProfileSpec profile = getPhysicalProfile(level, pos);
        DynamicProtectionData.PhysicalSpec physical = profile.physical();

        int aliveSlots = countPhysicalSlots(state, level, pos);

        double hardness = physical.hardness()
                + (aliveSlots * physical.sectionHardness());

        // A total hardness of zero or less returns zero progress, so the block cannot be mined and
        // the division below never sees zero or a negative.
        if (hardness <= 0.0D) {
            return 0.0F;
        }

        int divisor = EventHooks.doPlayerHarvestCheck(player, state, level, pos)
                ? 30
                : 100;

        return player.getDigSpeed(state, pos) / (float) hardness / divisor;
    }

    /**
     * Without a block entity, the default profile supplies the physical numbers.
     */
    private static DynamicProtectionData.DynamicProtectionProfileSpec getPhysicalProfile(BlockGetter level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity host) {
            return host.getProtectionProfile();
        }

        return DynamicProtectionData.getDefaultProtectionProfile();
    }

    /**
     * The block entity's own count is preferred. Without one, the slot properties stand in, so at
     * most eight slots are counted.
     */
    private static int countPhysicalSlots(BlockState state, BlockGetter level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity host) {
            return host.countAliveSlots();
        }

        int count = 0;
        for (BooleanProperty slot : SLOTS) {
            if (state.getValue(slot)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Offsets are clamped to [-1, 1] blocks, and non-finite values become 0 before keying;
     * floorMod wraps rotation so -1 becomes 3. The key holds the quantized int and the builder
     * divides it by 1024 to get a block-unit offset back, so the cached shape uses the quantized
     * value, not the exact one.
     */
    private static VoxelShape baseShape(Direction facing, int rotation, double attachmentOffset) {
        double bounded = Double.isFinite(attachmentOffset) ? Math.max(-1.0D, Math.min(1.0D, attachmentOffset)) : 0.0D;
        ShapeKey key = new ShapeKey(facing, Math.floorMod(rotation, 4), DynamicProtectionAttachment.quantize(bounded));
        return SHAPES.computeIfAbsent(key, shapeKey -> buildShape(shapeKey.facing(), shapeKey.rotation(), shapeKey.attachmentOffset() / 1024.0D));
    }

    /**
     * The slab is the full 16 by 16 pixel square, PLATFORM_THICKNESS pixels tall, at the bottom of
     * the upward frame before facing and rotation move it.
     */
    private static VoxelShape buildShape(Direction facing, int rotation, double attachmentOffset) {
        return transformedBox(
                0.0D,
                0.0D,
                0.0D,
                16.0D,
                PLATFORM_THICKNESS,
                16.0D,
                facing,
                rotation,
                attachmentOffset
        );
    }

    /**
     * Builds an uncached box of the given pixel height over the whole footprint. It clamps the
     * offset the same way as baseShape but does not quantize it.
     */
    public static VoxelShape eraEnvelope(BlockState state, double offset, double height) {
        double safeOffset = Double.isFinite(offset) ? Math.max(-1.0D, Math.min(1.0D, offset)) : 0.0D;
        return transformedBox(0.0D, 0.0D, 0.0D, 16.0D, height, 16.0D,
                state.getValue(FACING), state.getValue(ROTATION), safeOffset);
    }

    /**
     * Overhangs are fractions of a block, turned into pixels on both sides, so overhangU 0.125
     * spans -2 to 18. The top is sectionMinY plus sectionHeight but never below the slab, so
     * sectionMinY 3 with height 5 reaches 8 pixels.
     */
    private static VoxelShape buildSectionShape(BlockState state, DynamicProtectionBlockEntity host, double attachmentOffset) {
        DynamicProtectionData.DynamicProtectionProfileSpec profile = host.getProtectionProfile();
        DynamicProtectionData.CollisionSpec collision = profile.collision();

        double minU = -collision.overhangU() * 16.0D;
        double minV = -collision.overhangV() * 16.0D;
        double maxU = 16.0D + collision.overhangU() * 16.0D;
        double maxV = 16.0D + collision.overhangV() * 16.0D;
        double maxY = Math.max(PLATFORM_THICKNESS, collision.sectionMinY() + collision.sectionHeight());

        return transformedBox(
                minU,
                0.0D,
                minV,
                maxU,
                maxY,
                maxV,
                state.getValue(FACING),
                state.getValue(ROTATION),
                attachmentOffset
        );
    }

    private static VoxelShape transformedBox(
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ,
            Direction facing,
            int rotation,
            double attachmentOffset
    ) {
        return Shapes.create(transformedAabb(minX, minY, minZ, maxX, maxY, maxZ, facing, rotation, attachmentOffset));
    }

    /**
     * Model bounds arrive in block units and are scaled to pixels so they share the platform frame
     * before transforming.
     */
    public static AABB sectionSelectionAabb(BlockState state, AABB modelBounds, double attachmentOffset) {
        Direction facing = state.getValue(FACING);
        int rotation = state.getValue(ROTATION);
        return transformedAabb(
                modelBounds.minX * 16.0D,
                modelBounds.minY * 16.0D,
                modelBounds.minZ * 16.0D,
                modelBounds.maxX * 16.0D,
                modelBounds.maxY * 16.0D,
                modelBounds.maxZ * 16.0D,
                facing,
                rotation,
                attachmentOffset
        );
    }

    /**
     * Transforms all eight corners, takes their bounding box and divides by 16 to return block
     * units. Every rotation here is a quarter turn about an axis through the centre, so the box
     * stays axis-aligned and the bounding box matches the turned box up to floating rounding.
     */
    public static AABB transformedAabb(
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ,
            Direction facing,
            int rotation,
            double attachmentOffset
    ) {
        double[][] corners = {
                {minX, minY, minZ},
                {minX, minY, maxZ},
                {minX, maxY, minZ},
                {minX, maxY, maxZ},
                {maxX, minY, minZ},
                {maxX, minY, maxZ},
                {maxX, maxY, minZ},
                {maxX, maxY, maxZ}
        };

        // The bounds start at opposite infinities so the first corner sets every one of them.
        double outMinX = Double.POSITIVE_INFINITY;
        double outMinY = Double.POSITIVE_INFINITY;
        double outMinZ = Double.POSITIVE_INFINITY;
        double outMaxX = Double.NEGATIVE_INFINITY;
        double outMaxY = Double.NEGATIVE_INFINITY;
        double outMaxZ = Double.NEGATIVE_INFINITY;

        for (double[] corner : corners) {
            double[] transformed = transformPoint(corner[0], corner[1], corner[2], facing, rotation);
            // The offset is applied to each corner after rotation, so it moves along the world
            // axis of the facing.
            transformed = applyAttachmentOffset(transformed, facing, attachmentOffset);
            outMinX = Math.min(outMinX, transformed[0]);
            outMinY = Math.min(outMinY, transformed[1]);
            outMinZ = Math.min(outMinZ, transformed[2]);
            outMaxX = Math.max(outMaxX, transformed[0]);
            outMaxY = Math.max(outMaxY, transformed[1]);
            outMaxZ = Math.max(outMaxZ, transformed[2]);
        }

        return new AABB(
                outMinX / 16.0D,
                outMinY / 16.0D,
                outMinZ / 16.0D,
                outMaxX / 16.0D,
                outMaxY / 16.0D,
                outMaxZ / 16.0D
        );
    }

    public static VoxelShape sectionSelectionShape(BlockState state, AABB modelBounds, double attachmentOffset) {
        return Shapes.create(sectionSelectionAabb(state, modelBounds, attachmentOffset));
    }

    /**
     * Outline corners with no attachment offset.
     */
    public static double[][] getPlatformOutlineCorners(BlockState state) {
        return getPlatformOutlineCorners(state, 0.0D);
    }

    /**
     * Returns the eight real corners rather than a box, in pixel units: bottom ring first, then
     * top ring. Each ring goes (0,0), (16,0), (16,16), (0,16) in local X and Z.
     */
    public static double[][] getPlatformOutlineCorners(BlockState state, double attachmentOffset) {
        Direction facing = state.getValue(FACING);
        int rotation = state.getValue(ROTATION);

        return new double[][]{
                transformPointWithAttachment(0.0D, 0.0D, 0.0D, facing, rotation, attachmentOffset),
                transformPointWithAttachment(16.0D, 0.0D, 0.0D, facing, rotation, attachmentOffset),
                transformPointWithAttachment(16.0D, 0.0D, 16.0D, facing, rotation, attachmentOffset),
                transformPointWithAttachment(0.0D, 0.0D, 16.0D, facing, rotation, attachmentOffset),
                transformPointWithAttachment(0.0D, PLATFORM_THICKNESS, 0.0D, facing, rotation, attachmentOffset),
                transformPointWithAttachment(16.0D, PLATFORM_THICKNESS, 0.0D, facing, rotation, attachmentOffset),
                transformPointWithAttachment(16.0D, PLATFORM_THICKNESS, 16.0D, facing, rotation, attachmentOffset),
                transformPointWithAttachment(0.0D, PLATFORM_THICKNESS, 16.0D, facing, rotation, attachmentOffset)
        };
    }

    public static double[] transformPointWithAttachment(
            double x,
            double y,
            double z,
            Direction facing,
            int rotation,
            double attachmentOffset
    ) {
        return applyAttachmentOffset(transformPoint(x, y, z, facing, rotation), facing, attachmentOffset);
    }

    /**
     * Adds offset times 16 pixels along the facing's axis in the positive direction, whatever the
     * facing's sign, and edits the passed array in place. For NORTH with offset 0.25, the Z
     * coordinate grows by 4.
     */
    public static double[] applyAttachmentOffset(double[] point, Direction facing, double attachmentOffset) {
        double pixels = attachmentOffset * 16.0D;
        switch (facing.getAxis()) {
            case X -> point[0] += pixels;
            case Y -> point[1] += pixels;
            case Z -> point[2] += pixels;
        }
        return point;
    }

    /**
     * First turns the point about the vertical axis through the block centre by -rotation quarter
     * turns, then tilts the upward frame into the facing. For DOWN, the underside centre (8,0,8)
     * becomes (8,16,8), against the top face. For NORTH it becomes (8,8,16), against the south
     * face with its top pointing north. UP needs no tilt.
     */
    public static double[] transformPoint(double x, double y, double z, Direction facing, int rotation) {
        double[] point = rotateY(x, y, z, 8.0D, 8.0D, 8.0D, -rotation * 90.0D);

        return switch (facing) {
            case DOWN -> rotateX(point[0], point[1], point[2], 8.0D, 8.0D, 8.0D, 180.0D);
            case NORTH -> rotateX(point[0], point[1], point[2], 8.0D, 8.0D, 8.0D, 270.0D);
            case SOUTH -> {
                double[] rotated = rotateX(point[0], point[1], point[2], 8.0D, 8.0D, 8.0D, 270.0D);
                yield rotateY(rotated[0], rotated[1], rotated[2], 8.0D, 8.0D, 8.0D, 180.0D);
            }
            case WEST -> {
                double[] rotated = rotateX(point[0], point[1], point[2], 8.0D, 8.0D, 8.0D, 90.0D);
                yield rotateY(rotated[0], rotated[1], rotated[2], 8.0D, 8.0D, 8.0D, 270.0D);
            }
            case EAST -> {
                double[] rotated = rotateX(point[0], point[1], point[2], 8.0D, 8.0D, 8.0D, 90.0D);
                yield rotateY(rotated[0], rotated[1], rotated[2], 8.0D, 8.0D, 8.0D, 90.0D);
            }
            default -> point;
        };
    }

    /**
     * Rotates about a line parallel to X through the pivot, leaving x unchanged. Results carry
     * tiny floating rounding where exact zeros are expected.
     */
    private static double[] rotateX(double x, double y, double z, double pivotX, double pivotY, double pivotZ, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        double dy = y - pivotY;
        double dz = z - pivotZ;

        return new double[]{
                x,
                pivotY + dy * cos - dz * sin,
                pivotZ + dy * sin + dz * cos
        };
    }

    /**
     * Rotates about a vertical line through the pivot, leaving y unchanged. A positive angle turns
     * +X toward -Z: 90 degrees sends (9,8,8) to (8,8,7).
     */
    private static double[] rotateY(double x, double y, double z, double pivotX, double pivotY, double pivotZ, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        double dx = x - pivotX;
        double dz = z - pivotZ;

        return new double[]{
                pivotX + dx * cos + dz * sin,
                y,
                pivotZ - dx * sin + dz * cos
        };
    }

    /**
     * Rendering is left to the block entity renderer rather than a baked block model.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DynamicProtectionBlockEntity(pos, state);
    }

    /**
     * Recomputes the offset from the surroundings and stores it on the block entity, then sends an
     * update with flags 3 so clients redraw and reshape. Without a block entity nothing happens.
     */
    public static void refreshAttachmentOffset(Level level, BlockPos pos, BlockState state) {
        if (!(level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity host)) return;
        Direction facing = state.getValue(FACING);
        host.setAttachmentOffset(DynamicProtectionAttachment.resolveForPlatform(level, pos, facing));
        level.sendBlockUpdated(pos, state, state, 3);
    }

    /**
     * Copies the block entity data onto the picked stack so the copy keeps its sections. This only
     * happens when the reader is a full Level, because saving needs its registry access; a missing
     * block entity only logs a warning.
     */
    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        ItemStack stack = new ItemStack(this);

        if (level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity be) {
            if (level instanceof Level realLevel) {
                HolderLookup.Provider registries = realLevel.registryAccess();
                var beTag = be.saveWithoutMetadata(registries);

                // Drop the id and position so the copied data is not tied to this block
                beTag.remove("id");
                beTag.remove("x");
                beTag.remove("y");
                beTag.remove("z");

                // Store the remaining block entity data on the stack
                BlockItem.setBlockEntityData(stack, be.getType(), beTag);
            }
        } else {
            CreateArmoredConstructs.LOGGER.warn("No BlockEntity found at pos: {}", pos);
        }

        return stack;
    }

    // =====================================
    // PLACEMENT
    // =====================================

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Returning null cancels placement when the spot this platform would rest on already holds
        // another platform.
        Direction face = ctx.getClickedFace();
        if (ctx.getLevel().getBlockState(DynamicProtectionAttachment.supportPos(ctx.getClickedPos(), face))
                .getBlock() instanceof DynamicProtectionBlock) {
            return null;
        }

        // Rotation comes from the placing player's pending choice; placements with no player use
        // 0.
        int rot = ctx.getPlayer() == null ? 0 : PendingRotations.get(ctx.getPlayer().getUUID());

        BlockState state =
                this.defaultBlockState()
                        .setValue(FACING, face)
                        .setValue(ROTATION, rot);

        // All slots start empty; they are filled later by the item or by schematic data.
        for (BooleanProperty slot : SLOTS) {
            state = state.setValue(slot, false);
        }

        return state;
    }

    /**
     * Schematic restoration is tried first and returns early when it applies, so the item's
     * initializer does not also run.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (finishSchematicPlacement(level, pos, placer)) return;
        if (stack.getItem() instanceof DynamicProtectionBlockItem) {
            DynamicProtectionBlockItem.initializePlacedBlock(pos, level, stack);
        }
    }

    /**
     * Applies only on the server, to placements with no placer and a host holding restored
     * placement data. Returns whether it handled the placement.
     */
    protected static boolean finishSchematicPlacement(Level level, BlockPos pos, LivingEntity placer) {
        if (placer != null || level.isClientSide) return false;
        if (!(level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity host)) return false;
        if (!host.hasRestoredPlacementData()) return false;

        host.finishSchematicPlacement();
        return true;
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(
            net.minecraft.world.item.ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            net.minecraft.world.InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hit
    ) {
        // Check the placement helper first so a matching item places an adjacent platform
        // instead of being handled by the slot logic below.

        IPlacementHelper placementHelper = PlacementHelpers.get(placementHelperId);

        // Sneaking, lacking build rights or holding a non-matching item skips the helper.
        // Otherwise the helper's offset result decides the outcome.
        if (!player.isShiftKeyDown()
                && player.mayBuild()
                && placementHelper.matchesItem(stack)) {
            return placementHelper.getOffset(
                            player,
                            level,
                            state,
                            pos,
                            hit
                    )
                    .placeInWorld(
                            level,
                            (BlockItem) stack.getItem(),
                            player,
                            hand,
                            hit
                    );
        }

        // Clicks on the underside, the face opposite FACING, go to default handling.
        if (hit.getDirection() == state.getValue(FACING).getOpposite()) {
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        DynamicProtectionBlockEntity be =
                (DynamicProtectionBlockEntity) level.getBlockEntity(pos);

        // Without a block entity there are no slots to fill.
        if (be == null) {
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // Only items with a protection profile that this block accepts can fill a slot.
        DynamicProtectionData.DynamicProtectionProfileSpec profile = DynamicProtectionData.getProtectionProfile(stack);

        if (profile != null) {
            ResourceLocation profileId = profile.id();
            // A profile the host rejects, a click outside the layout and an already live slot all
            // still report success, so the click is consumed with no change.
            if (!be.canUseProfile(profileId)) {
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // Maps the hit point onto the item profile's slot layout using facing, rotation and
            // the host's attachment offset; values outside the layout's count are rejected below.
            int targetSlot = SlotLayout.hitToSlot(
                    hit.getLocation(),
                    hit.getBlockPos(),
                    state.getValue(FACING),
                    state.getValue(ROTATION),
                    profile.slotLayout(),
                    be.getAttachmentOffset()
            );

            if (targetSlot < 0 || targetSlot >= profile.slotLayout().count()) {
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }

            if (be.isSlotAlive(targetSlot)) {
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }

            // On the server, a refused slot assignment ends the action before anything else.
            // Otherwise the paint code comes from the profile or element item, or is 0 for other
            // items; slot properties are rebuilt from the host, and the change is saved and sent
            // with flags 3.
            if (!level.isClientSide) {
                if (!be.setSlotProfile(targetSlot, profileId)) {
                    return net.minecraft.world.ItemInteractionResult.SUCCESS;
                }
                be.setSlotPaintCode(targetSlot, stack.getItem() instanceof DynamicProtectionProfileItem item ? item.paintCode()
                        : stack.getItem() instanceof DynamicProtectionElementItem element ? element.paintCode() : 0);

                BlockState newState = withSlotStates(state, be);

                be.setChanged();
                level.setBlock(pos, newState, 3);
                level.sendBlockUpdated(pos, state, newState, 3);

                // Creative players keep the item.
                if (!player.isCreative()) {
                    stack.shrink(1);
                }

                // nextInt(5) yields 0 to 4, one value per use sound.
                this.playUseSound(level, pos, level.getRandom().nextInt(5));
            } else {
                // The client applies the same change locally with flag 8 only, so the new section
                // shows at once. It does not consume the item.
                be.setSlotProfile(targetSlot, profileId);
                be.setSlotPaintCode(targetSlot, stack.getItem() instanceof DynamicProtectionProfileItem item ? item.paintCode()
                        : stack.getItem() instanceof DynamicProtectionElementItem element ? element.paintCode() : 0);

                BlockState newState = withSlotStates(state, be);
                level.setBlock(pos, newState, 8);
                this.playUseSound(level, pos, level.getRandom().nextInt(5));
            }

            return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Items without a protection profile fall through to default handling.
        return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Empty-handed use never acts here.
     */
    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        return InteractionResult.PASS;
    }

    /**
     * A plain wrench cycles rotation 0, 1, 2, 3 and back to 0. The state is set on the server,
     * while the sound plays on both sides.
     */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        int currentRot = state.getValue(ROTATION);
        int nextRot = (currentRot + 1) % 4;

        BlockState rotated = state.setValue(ROTATION, nextRot);

        if (!level.isClientSide) {
            level.setBlockAndUpdate(pos, rotated);
        }

        IWrenchable.playRotateSound(level, pos);
        return InteractionResult.SUCCESS;
    }

    /**
     * A sneaking wrench removes one live section, but only when the top face, the face equal to
     * FACING, is clicked.
     */
    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        if (!(level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity be)) {
            return InteractionResult.SUCCESS;
        }

        if (context.getClickedFace() != state.getValue(FACING)) {
            return InteractionResult.SUCCESS;
        }

        // The wrench context is rebuilt as a hit result so slot lookup shares the same mapping as
        // item use.
        BlockHitResult hit = new BlockHitResult(
                context.getClickLocation(),
                context.getClickedFace(),
                pos,
                false
        );

        // Resolve the clicked slot through the profile's slot layout.
        DynamicProtectionData.DynamicProtectionProfileSpec profile = be.getProtectionProfile();
        int slot = clickedSlot(state, hit, profile.slotLayout(), be.getAttachmentOffset());

        // An index outside the host's slot count, or an empty slot, ends the action with success
        // and no change.
        if (slot < 0 || slot >= be.getSlotCount()) {
            return InteractionResult.SUCCESS;
        }

        if (!be.isSlotAlive(slot)) {
            return InteractionResult.SUCCESS;
        }

        if (!level.isClientSide) {
            // The returned item is built before clearSlot, while the slot still holds the profile,
            // element and paint that stackForSlot reads.
            ItemStack removed = stackForSlot(be, slot);

            be.clearSlot(slot);

            BlockState newState = withSlotStates(state, be);
            level.setBlock(pos, newState, 3);
            level.sendBlockUpdated(pos, state, newState, 3);

            // Non-creative players get the section item back, unless the slot produced no matching
            // item.
            if (!removed.isEmpty() && context.getPlayer() != null && !context.getPlayer().isCreative()) {
                context.getPlayer().getInventory().placeItemBackInInventory(removed);
            }

            IWrenchable.playRemoveSound(level, pos);
        }

        return InteractionResult.SUCCESS;
    }


    /**
     * Passing no player lets everyone nearby hear it, the user included, at volume 0.6 and pitch
     * 1.2. Variant 0, or any value outside 1 to 4, gives the first sound.
     */
    private static void playUseSound(Level level, BlockPos pos, int variant) {
        SoundEvent soundEvent = switch (variant) {
            case 1 -> CreateArmoredConstructs.DYNAMIC_PROTECTION_USE_2.get();
            case 2 -> CreateArmoredConstructs.DYNAMIC_PROTECTION_USE_3.get();
            case 3 -> CreateArmoredConstructs.DYNAMIC_PROTECTION_USE_4.get();
            case 4 -> CreateArmoredConstructs.DYNAMIC_PROTECTION_USE_5.get();
            default -> CreateArmoredConstructs.DYNAMIC_PROTECTION_USE_1.get();
        };

        level.playSound(null, pos, soundEvent, SoundSource.BLOCKS, 0.6F, 1.2F);
    }


    // =====================================
    // HELPERS
    // =====================================

    private static int clickedSlot(BlockState state, BlockHitResult hit, DynamicProtectionData.SlotLayoutSpec layout, double attachmentOffset) {
        // Uses the same hit-to-slot mapping as filling slots, here with the host's own profile
        // layout.
        return SlotLayout.hitToSlot(
                hit.getLocation(),
                hit.getBlockPos(),
                state.getValue(FACING),
                state.getValue(ROTATION),
                layout,
                attachmentOffset
        );
    }

    // Recover the item for one slot. Profile sections return the profile's item, element
    // sections the matching element item; a painted variant is used when the slot carries a paint.
    static ItemStack stackForSlot(DynamicProtectionBlockEntity be, int slot) {
        net.minecraft.world.item.Item item;
        // Profile sections map to the host profile's item id; a missing id gives air, which
        // becomes an empty stack below.
        if (be.isProfileSection(slot)) {
            ResourceLocation itemId = be.getProtectionProfile().itemId();
            item = itemId == null
                    ? net.minecraft.world.item.Items.AIR
                    : net.minecraft.core.registries.BuiltInRegistries.ITEM.get(itemId);
        } else {
            DynamicProtectionElement element = be.getSlotElement(slot);
            if (element == null || element == DynamicProtectionElement.NONE) {
                return ItemStack.EMPTY;
            }
            // Element items are looked up by the fixed arcon namespace and the element's
            // serialized name.
            ResourceLocation itemId = ResourceLocation.fromNamespaceAndPath(
                    "arcon",
                    "dynamic_protection_element_" + element.getSerializedName()
            );
            item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(itemId);
        }

        if (item == null || item == net.minecraft.world.item.Items.AIR) {
            return ItemStack.EMPTY;
        }

        // Painted variants are looked up by profile path; element sections use the "snow" entry.
        String specialPaint = ArconPaintPalette.specialPaintName(be.getSlotPaintCode(slot));
        // A special paint is checked before a dye colour, so it wins when both are set. If neither
        // has a variant for the key, the plain item is returned.
        if (specialPaint != null) {
            String profile = be.isProfileSection(slot) ? be.getProfileId().getPath() : "snow";
            Map<String, DeferredItem<Item>> variants = ArconPaintedContent.SPECIAL_ELEMENTS.get(specialPaint);
            if (variants != null && variants.containsKey(profile)) {
                return new ItemStack((ItemLike) variants.get(profile).get());
            }
        }
        DyeColor paint = be.getSlotPaint(slot);
        if (paint != null) {
            String profile = be.isProfileSection(slot) ? be.getProfileId().getPath() : "snow";
            Map<String, DeferredItem<Item>> colored = ArconPaintedContent.ELEMENTS.get(paint);
            if (colored != null && colored.containsKey(profile)) {
                return new ItemStack((ItemLike) colored.get(profile).get());
            }
        }
        return new ItemStack(item);
    }

    /**
     * Delegates to DynamicProtectionSlotSelection.firstEmpty with the slot count, the cap of eight
     * block state slots and the host's alive test.
     */
    private static int firstEmptySlot(DynamicProtectionBlockEntity be, int slotCount) {
        return DynamicProtectionSlotSelection.firstEmpty(slotCount, SLOTS.length, be::isSlotAlive);
    }

    /**
     * Copies the host's alive flag for indices 0 to 7 into slot_1 to slot_8. This is the only link
     * from block entity slots to block state, so it runs after each slot change and before
     * setBlock.
     */
    private static BlockState withSlotStates(BlockState state, DynamicProtectionBlockEntity be) {
        BlockState updated = state;

        for (int i = 0; i < SLOTS.length; i++) {
            updated = updated.setValue(SLOTS[i], be.isSlotAlive(i));
        }

        return updated;
    }

    /**
     * Prefers the stored offset. Without a block entity, the offset is resolved from the
     * surroundings on every call.
     */
    private static double attachmentOffset(BlockGetter level, BlockPos pos, Direction facing) {
        if (level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity host) {
            return host.getAttachmentOffset();
        }
        return DynamicProtectionAttachment.resolveForPlatform(level, pos, facing);
    }

    /**
     * The offset is an int so keys compare exactly and nearby offsets share one cached shape.
     */
    private record ShapeKey(Direction facing, int rotation, int attachmentOffset) {
    }

    // =====================================
    // PLACEMENT HELPER
    // =====================================

    private static class PlacementHelper implements IPlacementHelper {

        /**
         * The helper triggers only for full platform items used on existing platforms. Compact
         * items are left out: the helper places the bare block, and only
         * CompactDynamicProtectionBlockItem gives a compact platform its first part.
         */
        @Override
        public Predicate<ItemStack> getItemPredicate() {
            return stack -> stack.getItem() instanceof DynamicProtectionBlockItem
                    && !(stack.getItem() instanceof CompactDynamicProtectionBlockItem);
        }

        @Override
        public Predicate<BlockState> getStatePredicate() {
            return state -> state.getBlock() instanceof DynamicProtectionBlock;
        }

        @Override
        public PlacementOffset getOffset(Player player, Level world, BlockState state,
                                         BlockPos pos, BlockHitResult ray) {

            // Offer neighbours in the clicked platform's plane that are replaceable and whose
            // support position is not another platform.
            List<Direction> directions = IPlacementHelper.orderedByDistanceExceptAxis(
                    pos, ray.getLocation(),
                    state.getValue(DynamicProtectionBlock.FACING).getAxis(),
                    dir -> world.getBlockState(pos.relative(dir)).canBeReplaced()
                            && !(world.getBlockState(DynamicProtectionAttachment.supportPos(
                                    pos.relative(dir), state.getValue(DynamicProtectionBlock.FACING)))
                            .getBlock() instanceof DynamicProtectionBlock)
            );

            // When no neighbour qualifies, the helper reports failure.
            if (directions.isEmpty()) {
                return PlacementOffset.fail();
            }

            // Takes the nearest qualifying neighbour and copies the clicked platform's facing and
            // rotation, so the new platform lies in the same plane and orientation.
            return PlacementOffset.success(
                    pos.relative(directions.get(0)),
                    s -> s.setValue(DynamicProtectionBlock.FACING,
                                    state.getValue(DynamicProtectionBlock.FACING))
                            .setValue(DynamicProtectionBlock.ROTATION,
                                    state.getValue(DynamicProtectionBlock.ROTATION))
            );
        }
    }
}
