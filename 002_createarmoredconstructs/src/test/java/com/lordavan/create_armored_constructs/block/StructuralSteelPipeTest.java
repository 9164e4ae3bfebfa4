/*
 * The structural steel pipes: a wrench on the glass pipe first takes off its bracket, then turns it
 * into the opaque pipe keeping its flows, and back; pick-block on the glass pipe gives the opaque
 * pipe.
 */
package com.lordavan.create_armored_constructs.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.decoration.bracket.BracketedBlockEntityBehaviour;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Every test here works on one pipe position, which the finally block resets to air, so a failed
 * assertion leaves no pipe behind.
 */
class StructuralSteelPipeTest {
    private static final BlockPos PIPE = new BlockPos(6010, 64, 0);

    @Test
    void wrenchTakesOffTheBracketThenSwapsGlassAndOpaqueKeepingFlows() {
        ServerLevel level = ArconTestHost.boot().level();
        ServerPlayer player = ArconTestHost.boot().serverPlayer();
        Block glass = CreateArmoredConstructs.STRUCTURAL_STEEL_GLASS_FLUID_PIPE.get();
        // Axis X runs the pipe east-west. That makes UP a side face and EAST an end face for the
        // wrench uses below.
        level.setBlock(PIPE, glass.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X), Block.UPDATE_ALL);
        var flows = BlockEntityBehaviour.get(level, PIPE, FluidTransportBehaviour.TYPE);
        // The connection data is created so that interfaces holds a map. That reference is kept
        // and compared by identity after each conversion, showing the flows were carried over and
        // not rebuilt.
        flows.createConnectionData();
        var connections = flows.interfaces;
        // Any block with an item stands for the bracket (the stand-in host has no Create brackets).
        Block bracket = CreateArmoredConstructs.STRUCTURAL_STEEL_SEAT.get();
        // The pipe is given a bracket so that the first wrench use has something to take off.
        BlockEntityBehaviour.get(level, PIPE, BracketedBlockEntityBehaviour.TYPE).applyBracket(bracket.defaultBlockState());
        // The wrench helper reads the main-hand item, so this wrench is what each use applies.
        player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
        try {
            wrench(level, player);
            assertEquals(glass, level.getBlockState(PIPE).getBlock(), "the first use only takes off the bracket");
            assertTrue(player.getInventory().contains(new ItemStack(bracket)), "the bracket is handed back");

            wrench(level, player);
            assertEquals(CreateArmoredConstructs.STRUCTURAL_STEEL_FLUID_PIPE.get(), level.getBlockState(PIPE).getBlock());
            assertSame(connections, BlockEntityBehaviour.get(level, PIPE, FluidTransportBehaviour.TYPE).interfaces, "flows kept");

            // An end face of an X-axis pipe, where the wrench converts nothing.
            wrench(level, player, Direction.EAST);
            assertEquals(CreateArmoredConstructs.STRUCTURAL_STEEL_FLUID_PIPE.get(), level.getBlockState(PIPE).getBlock(),
                    "a click on an end face converts nothing");
            wrench(level, player);
            assertEquals(glass, level.getBlockState(PIPE).getBlock());
            // After two conversions the pipe still runs along X.
            assertEquals(Direction.Axis.X, level.getBlockState(PIPE).getValue(BlockStateProperties.AXIS));
            assertSame(connections, BlockEntityBehaviour.get(level, PIPE, FluidTransportBehaviour.TYPE).interfaces, "flows kept");

            // Pick-block is called with no hit result. The glass pipe still yields the opaque
            // pipe's item.
            ItemStack picked = glass.getCloneItemStack(level.getBlockState(PIPE), null, level, PIPE, player);
            assertEquals(CreateArmoredConstructs.STRUCTURAL_STEEL_FLUID_PIPE_ITEM.get(), picked.getItem());
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Clears the bracket handed back by the first use, so it does not stay in the shared
            // player's inventory.
            player.getInventory().clearContent();
            level.setBlock(PIPE, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static void wrench(ServerLevel level, ServerPlayer player) {
        // UP is a side face of the X-axis pipe, where the wrench converts.
        wrench(level, player, Direction.UP);
    }

    /** A wrench use on a face of the pipe, as the player's game mode hands it on. */
    private static void wrench(ServerLevel level, ServerPlayer player, Direction face) {
        // The hit point moves half a block from the centre along the face normal, onto that face's
        // surface. For UP that is centre plus (0, 0.5, 0), the middle of the top face.
        Vec3 at = Vec3.atCenterOf(PIPE).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult hit = new BlockHitResult(at, face, PIPE, false);
        // The main-hand wrench is passed on exactly as the game mode receives a player's use.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }
}
