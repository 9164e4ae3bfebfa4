// Stand-in for Minecraft's ClipContext (not the real class): only what the arcon mod uses.
package net.minecraft.world.level;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

import java.util.function.Predicate;

/** Implements Sable's ClipContextExtension, which Sable adds to it in the game. */
public class ClipContext implements ClipContextExtension {
    private final Vec3 from;
    private final Vec3 to;
    private final ClipContext.Block block;
    private final ClipContext.Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, @Nullable Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    /** The stand-in's clip walks only the level's own blocks, never a sub-level, so there is none to ignore. */
    @Override
    public void sable$setSubLevelIgnoring(Predicate<SubLevel> ignoring) {
    }

    public Vec3 getTo() { return to; }

    public Vec3 getFrom() { return from; }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block.get(state, level, pos, collisionContext);
    }

    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        if (!fluid.canPick(state)) return Shapes.empty();
        // Only the fluid's own height is used; in the game a fluid with the same fluid above it
        // fills the whole block.
        return Shapes.box(0.0, 0.0, 0.0, 1.0, state.getOwnHeight(), 1.0);
    }

    /** The nearest entry point of a segment into the boxes of a shape placed at pos, or null. */
    @Nullable
    public static BlockHitResult clipShape(VoxelShape shape, Vec3 from, Vec3 to, BlockPos pos) {
        if (shape.isEmpty()) return null;
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-7) return null;
        Vec3 nudged = from.add(delta.scale(0.001));
        for (AABB local : shape.toAabbs()) {
            if (local.move(pos).contains(nudged)) {
                return new BlockHitResult(nudged, Direction.getNearest(delta.x, delta.y, delta.z).getOpposite(), pos, true);
            }
        }
        double best = Double.MAX_VALUE;
        Direction bestFace = null;
        for (AABB local : shape.toAabbs()) {
            double[] t = {1.0};
            Direction face = clipBox(local.move(pos), from, delta, t);
            if (face != null && t[0] < best) {
                best = t[0];
                bestFace = face;
            }
        }
        return bestFace == null ? null : new BlockHitResult(from.add(delta.scale(best)), bestFace, pos, false);
    }

    @Nullable
    private static Direction clipBox(AABB box, Vec3 from, Vec3 d, double[] t) {
        Direction face = null;
        if (d.x > 1.0E-7) face = clipPlane(t, face, d.x, d.y, d.z, box.minX, box.minY, box.maxY, box.minZ, box.maxZ, Direction.WEST, from.x, from.y, from.z);
        else if (d.x < -1.0E-7) face = clipPlane(t, face, d.x, d.y, d.z, box.maxX, box.minY, box.maxY, box.minZ, box.maxZ, Direction.EAST, from.x, from.y, from.z);
        if (d.y > 1.0E-7) face = clipPlane(t, face, d.y, d.z, d.x, box.minY, box.minZ, box.maxZ, box.minX, box.maxX, Direction.DOWN, from.y, from.z, from.x);
        else if (d.y < -1.0E-7) face = clipPlane(t, face, d.y, d.z, d.x, box.maxY, box.minZ, box.maxZ, box.minX, box.maxX, Direction.UP, from.y, from.z, from.x);
        if (d.z > 1.0E-7) face = clipPlane(t, face, d.z, d.x, d.y, box.minZ, box.minX, box.maxX, box.minY, box.maxY, Direction.NORTH, from.z, from.x, from.y);
        else if (d.z < -1.0E-7) face = clipPlane(t, face, d.z, d.x, d.y, box.maxZ, box.minX, box.maxX, box.minY, box.maxY, Direction.SOUTH, from.z, from.x, from.y);
        return face;
    }

    @Nullable
    private static Direction clipPlane(double[] t, @Nullable Direction face, double da, double db, double dc, double plane,
                                       double minB, double maxB, double minC, double maxC, Direction side,
                                       double a, double b, double c) {
        double s = (plane - a) / da;
        double pb = b + s * db;
        double pc = c + s * dc;
        if (s > 0.0 && s < t[0] && minB - 1.0E-7 < pb && pb < maxB + 1.0E-7 && minC - 1.0E-7 < pc && pc < maxC + 1.0E-7) {
            t[0] = s;
            return side;
        }
        return face;
    }

    public interface ShapeGetter {
        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context);
    }

    public enum Block implements ShapeGetter {
        COLLIDER((s, l, p, c) -> s.getCollisionShape(l, p, c)),
        OUTLINE((s, l, p, c) -> s.getShape(l, p, c)),
        VISUAL((s, l, p, c) -> s.getVisualShape(l, p, c)),
        /**
         * Always empty here; in the game this gives a full block for blocks tagged as fall-damage
         * resetting.
         */
        FALLDAMAGE_RESETTING((s, l, p, c) -> Shapes.empty());

        private final ShapeGetter shapeGetter;

        Block(ShapeGetter shapeGetter) { this.shapeGetter = shapeGetter; }

        @Override
        public VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return shapeGetter.get(state, level, pos, context);
        }
    }

    public enum Fluid {
        NONE(f -> false),
        SOURCE_ONLY(FluidState::isSource),
        ANY(f -> !f.isEmpty()),
        WATER(f -> f.is(FluidTags.WATER));

        private final Predicate<FluidState> canPick;

        Fluid(Predicate<FluidState> canPick) { this.canPick = canPick; }

        public boolean canPick(FluidState state) { return canPick.test(state); }
    }
}
