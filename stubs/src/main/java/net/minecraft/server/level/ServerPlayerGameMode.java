// Stand-in for Minecraft's ServerPlayerGameMode (not the real class): a player's game mode and its block use/break actions.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        gameModeForPlayer = gameType;
        // Unlike Minecraft, which sets every ability the mode governs (flying, invulnerability,
        // instant build, building), this stub sets only instabuild and mayBuild.
        player.getAbilities().instabuild = gameType.isCreative();
        player.getAbilities().mayBuild = !gameType.isBlockPlacingRestricted();
        return true;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }

    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    /** Breaks the block as the player would: playerWillDestroy, removal, then drops when harvestable. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        // Minecraft lets adventure mode break a block when the held item is allowed to break it;
        // this stub refuses adventure outright.
        if (state.isAir() || gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) return false;
        // NeoForge's break event; cancelling it keeps the block.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        Block block = state.getBlock();
        boolean canHarvest = !isCreative() && player.hasCorrectToolForDrops(state);
        BlockState destroyed = block.playerWillDestroy(level, pos, state, player);
        boolean removed = destroyed.onDestroyedByPlayer(level, pos, player, canHarvest, level.getFluidState(pos));
        if (removed) block.destroy(level, pos, destroyed);
        if (isCreative()) return true;
        // Unlike Minecraft, the held tool is not passed through mineBlock, so it loses no
        // durability here.
        ItemStack tool = player.getMainHandItem().copy();
        if (removed && canHarvest) block.playerDestroy(level, player, pos, destroyed, be, tool);
        return true;
    }

    /** Uses the held item on a block: the block's useItemOn, then useWithoutItem, then the item's useOn. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        // Minecraft opens the block's menu for a spectator when it has one; this stub always
        // passes.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean holdsItems = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean suppressBlockUse = player.isSecondaryUseActive() && holdsItems;
        if (!suppressBlockUse) {
            ItemInteractionResult itemResult = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
            if (itemResult.consumesAction()) return itemResult.result();
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = state.useWithoutItem(level, player, hitResult);
                if (blockResult.consumesAction()) return blockResult;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        if (isCreative()) {
            int count = stack.getCount();
            InteractionResult result = stack.useOn(context);
            stack.setCount(count);
            return result;
        }
        return stack.useOn(context);
    }
}
