// Stand-in for Minecraft's BlockPlaceContext (not the real class): where a block would be placed.
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this(player.level(), player, hand, itemStack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced(this);
    }

    public static BlockPlaceContext at(BlockPlaceContext context, BlockPos pos, Direction direction) {
        Vec3 hit = new Vec3(pos.getX() + 0.5 + direction.getStepX() * 0.5,
                pos.getY() + 0.5 + direction.getStepY() * 0.5,
                pos.getZ() + 0.5 + direction.getStepZ() * 0.5);
        return new BlockPlaceContext(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(),
                new BlockHitResult(hit, direction, pos, false));
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this);
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }

    public Direction getNearestLookingDirection() {
        // The game takes the player's nearest direction here, while this stub takes the head of
        // the reordered list, which is the clicked face's opposite when the clicked block is not
        // replaced.
        return getNearestLookingDirections()[0];
    }

    public Direction getNearestLookingVerticalDirection() {
        // The game picks UP or DOWN from the player's pitch alone, while this stub picks the first
        // vertical entry of the reordered list.
        for (Direction direction : getNearestLookingDirections()) {
            if (direction.getAxis() == Direction.Axis.Y) return direction;
        }
        return Direction.DOWN;
    }

    /** The six directions ordered by how closely the player looks along them (DOWN first without a player). */
    public Direction[] getNearestLookingDirections() {
        Direction[] directions = byNearest(getPlayer());
        if (replaceClicked) return directions;
        Direction clicked = getClickedFace();
        Direction[] out = new Direction[6];
        out[0] = clicked.getOpposite();
        int i = 1;
        for (Direction d : directions) if (d != clicked.getOpposite()) out[i++] = d;
        return out;
    }

    static Direction[] byNearest(@Nullable Entity entity) {
        Direction[] all = Direction.values().clone();
        // The game's ordering needs an entity; only this stub accepts null.
        if (entity == null) {
            Direction[] out = {Direction.DOWN, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP};
            return out;
        }
        double pitch = Math.toRadians(entity.getXRot());
        double yaw = Math.toRadians(entity.getYRot());
        double lx = -Math.sin(yaw) * Math.cos(pitch);
        double ly = -Math.sin(pitch);
        double lz = Math.cos(yaw) * Math.cos(pitch);
        Arrays.sort(all, Comparator.comparingDouble(
                (Direction d) -> -(d.getStepX() * lx + d.getStepY() * ly + d.getStepZ() * lz)));
        return all;
    }
}
