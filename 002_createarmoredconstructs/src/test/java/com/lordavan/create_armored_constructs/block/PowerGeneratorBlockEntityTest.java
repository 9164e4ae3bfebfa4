/*
 * Power runtime: a generator turned by Create rotation powers its linked consumers at its update
 * interval and puts their load on the rotation network; the wrench turns it; removing it unpowers
 * and unlinks them. Output follows the speed rules of the power config, and links beyond the
 * configured distance are cut.
 */
package com.lordavan.create_armored_constructs.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PowerGeneratorBlockEntityTest {

    private static StandInLauncher.Handle host;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    /** A north-facing generator at pos linked to the consumers at the given positions, as the item links them. */
    private static PowerGeneratorBlockEntity generator(BlockPos pos, List<BlockPos> consumers, List<Block> blocks) {
        host.level().setBlock(pos, CreateArmoredConstructs.POWER_GENERATOR.get().defaultBlockState()
                .setValue(DirectionalKineticBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        PowerGeneratorBlockEntity generator = (PowerGeneratorBlockEntity) host.level().getBlockEntity(pos);
        for (int i = 0; i < consumers.size(); i++) {
            host.level().setBlock(consumers.get(i), blocks.get(i).defaultBlockState(), Block.UPDATE_ALL);
            generator.addConnectedBlock(consumers.get(i));
            consumer(consumers.get(i)).setConnectedGenerator(pos);
        }
        return generator;
    }

    private static IPowerableBlockEntity consumer(BlockPos pos) {
        return (IPowerableBlockEntity) host.level().getBlockEntity(pos);
    }

    /**
     * Create's rotation reaches the shaft: the generator joins a network (whose motor gives ample
     * capacity) at that speed; then one update interval passes.
     */
    private static void turn(PowerGeneratorBlockEntity generator, float rpm) {
        if (!generator.hasNetwork()) {
            generator.setNetwork(generator.getBlockPos().asLong());
            generator.getOrCreateNetwork().initFromTE(4096, 0, 1);
        }
        generator.setSpeed(rpm);
        host.tick(ArconConfigs.common().power.updateIntervalTicks.get());
    }

    @Test
    void rotationPowersLinkedConsumersUntilTheGeneratorIsRemoved() {
        BlockPos pos = new BlockPos(7100, 64, 0), aim = pos.east(2), cam = pos.east(3);
        PowerGeneratorBlockEntity generator = generator(pos, List.of(aim, cam),
                List.of(CreateArmoredConstructs.AIMING_MODULE.get(), CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT.get()));
        assertFalse(consumer(aim).isPowered());

        turn(generator, 64);
        assertTrue(consumer(aim).isPowered() && consumer(cam).isPowered());
        // 128 + 64 SU drawn from the network (stress per RPM times RPM).
        assertEquals(192f, generator.getOrCreateNetwork().getStress(), 1e-3);

        ServerPlayer player = host.serverPlayer();
        ItemStack wrench = new ItemStack(AllItems.WRENCH.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, wrench);
        player.gameMode.useItemOn(player, host.level(), wrench, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(Direction.WEST, host.level().getBlockState(pos).getValue(DirectionalKineticBlock.FACING));

        host.level().removeBlock(pos, false);
        for (BlockPos each : List.of(aim, cam)) {
            assertFalse(consumer(each).isPowered());
            assertNull(consumer(each).getConnectedGenerator());
        }
    }

    @Test
    void outputFollowsSpeedAndLoadAndLinksBeyondTheConfiguredDistanceAreCut() {
        BlockPos pos = new BlockPos(7100, 64, 20), aim = pos.east(2), cam = pos.east(3), thermal = pos.west(4);
        PowerGeneratorBlockEntity generator = generator(pos, List.of(aim, cam, thermal), List.of(CreateArmoredConstructs.AIMING_MODULE.get(),
                CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT.get(), CreateArmoredConstructs.THERMAL_VISION_MODULE.get()));
        List<BlockPos> all = List.of(aim, cam, thermal);

        // (64 - 32) * 8 = 256 SU cannot carry 128 + 64 + 256: overloaded, nobody is powered.
        turn(generator, 64);
        assertTrue(all.stream().noneMatch(p -> consumer(p).isPowered()));
        // (96 - 32) * 8 = 512 SU carries all three.
        turn(generator, 96);
        assertTrue(all.stream().allMatch(p -> consumer(p).isPowered()));
        // Below the minimum speed there is no output.
        turn(generator, 31);
        assertTrue(all.stream().noneMatch(p -> consumer(p).isPowered()));

        var distance = ArconConfigs.common().power.maxTransmissionDistance.raw();
        double before = distance.get();
        try {
            distance.set(3.5);
            turn(generator, 96);
        } finally {
            distance.set(before);
        }
        assertNull(consumer(thermal).getConnectedGenerator());
        assertFalse(consumer(thermal).isPowered());
        assertTrue(consumer(aim).isPowered() && consumer(cam).isPowered());
        // The cut link stays cut.
        turn(generator, 96);
        assertFalse(consumer(thermal).isPowered());
    }
}
