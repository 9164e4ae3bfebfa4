// Stand-in for Catnip's IPlacementHelper (not the real class): only what the arcon mod uses.
package net.createmod.catnip.placement;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface IPlacementHelper {
    Predicate<ItemStack> getItemPredicate();

    Predicate<BlockState> getStatePredicate();

    PlacementOffset getOffset(Player player, Level world, BlockState state, BlockPos pos, BlockHitResult ray);

    default boolean matchesItem(ItemStack item) {
        return getItemPredicate().test(item);
    }

    default boolean matchesState(BlockState state) {
        return getStatePredicate().test(state);
    }

    /** Directions around pos ordered by how close their face centre is to the hit, skipping the axes given. */
    static List<Direction> orderedByDistanceExceptAxis(BlockPos pos, Vec3 hit, Direction.Axis axis) {
        return orderedByDistance(pos, hit, dir -> dir.getAxis() != axis);
    }

    static List<Direction> orderedByDistanceExceptAxis(BlockPos pos, Vec3 hit, Direction.Axis axis, Predicate<Direction> includeDirection) {
        return orderedByDistance(pos, hit, ((Predicate<Direction>) dir -> dir.getAxis() != axis).and(includeDirection));
    }

    static List<Direction> orderedByDistanceOnlyAxis(BlockPos pos, Vec3 hit, Direction.Axis axis) {
        return orderedByDistance(pos, hit, dir -> dir.getAxis() == axis);
    }

    static List<Direction> orderedByDistance(BlockPos pos, Vec3 hit) {
        return orderedByDistance(pos, hit, dir -> true);
    }

    static List<Direction> orderedByDistance(BlockPos pos, Vec3 hit, Predicate<Direction> includeDirection) {
        Vec3 centerToHit = hit.subtract(Vec3.atCenterOf(pos));
        return Arrays.stream(Direction.values())
                .filter(includeDirection)
                .map(dir -> new Object[] { dir, Vec3.atLowerCornerOf(dir.getNormal()).distanceTo(centerToHit) })
                .sorted(Comparator.comparingDouble(a -> (Double) a[1]))
                .map(a -> (Direction) a[0])
                .collect(Collectors.toList());
    }
}
