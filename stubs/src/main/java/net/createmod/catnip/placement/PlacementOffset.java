// Stand-in for Catnip's PlacementOffset (not the real class): the result of a placement helper,
// and placing the item's block at the offset position.
package net.createmod.catnip.placement;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class PlacementOffset {
    private final boolean success;
    private Vec3i pos;
    private Function<BlockState, BlockState> stateTransform;
    private BlockState ghostState;

    private PlacementOffset(boolean success) {
        this.success = success;
        this.pos = BlockPos.ZERO;
        this.stateTransform = Function.identity();
    }

    public static PlacementOffset fail() {
        return new PlacementOffset(false);
    }

    public static PlacementOffset success() {
        return new PlacementOffset(true);
    }

    public static PlacementOffset success(Vec3i pos) {
        return success().at(pos);
    }

    public static PlacementOffset success(Vec3i pos, Function<BlockState, BlockState> transform) {
        return success().at(pos).withTransform(transform);
    }

    public PlacementOffset at(Vec3i pos) {
        this.pos = pos;
        return this;
    }

    public PlacementOffset withTransform(Function<BlockState, BlockState> stateTransform) {
        this.stateTransform = stateTransform;
        return this;
    }

    public PlacementOffset withGhostState(BlockState ghostState) {
        this.ghostState = ghostState;
        return this;
    }

    public boolean isSuccessful() { return success; }
    public Vec3i getPos() { return pos; }
    public BlockPos getBlockPos() { return pos instanceof BlockPos b ? b : new BlockPos(pos); }
    public Function<BlockState, BlockState> getTransform() { return stateTransform; }
    public BlockState getGhostState() { return ghostState; }

    public boolean isReplaceable(Level world) {
        return success && world.getBlockState(getBlockPos()).canBeReplaced();
    }

    public ItemInteractionResult placeInWorld(Level world, BlockItem blockItem, Player player, InteractionHand hand, BlockHitResult ray) {
        if (!isReplaceable(world))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (world.isClientSide)
            return ItemInteractionResult.SUCCESS;

        BlockPos newPos = getBlockPos();
        if (!world.mayInteract(player, newPos))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        ItemStack stack = player.getItemInHand(hand);
        // Unlike Catnip, which sets the waterlogged property of the new state from the fluid
        // already at the position, this stub places the transformed default state unchanged.
        BlockState newState = stateTransform.apply(blockItem.getBlock().defaultBlockState());
        world.setBlock(newPos, newState, 3);
        newState.getBlock().setPlacedBy(world, newPos, newState, player, stack);

        SoundType soundtype = newState.getSoundType(world, newPos, player);
        world.playSound(null, newPos, soundtype.getPlaceSound(), SoundSource.BLOCKS,
                (soundtype.getVolume() + 1.0F) / 2.0F, soundtype.getPitch() * 0.8F);
        if (!player.isCreative())
            stack.shrink(1);
        return ItemInteractionResult.SUCCESS;
    }
}
