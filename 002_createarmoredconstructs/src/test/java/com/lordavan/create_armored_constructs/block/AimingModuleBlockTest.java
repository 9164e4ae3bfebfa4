/*
 * The aiming module keeps its binds, pattern, unit and generator through save and load; breaking
 * it, or the thermal module beside it, takes it off its unit and off its turning generator's load
 * at once.
 */
package com.lordavan.create_armored_constructs.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both tests share one host booted before any test runs, and they use positions 20 blocks apart
 * along z so that the blocks each test places do not touch the other's.
 */
class AimingModuleBlockTest {

    /**
     * This is set once in boot; place and both tests reach the level and the server through it.
     */
    private static StandInLauncher.Handle host;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    /**
     * The block is set in its default state with UPDATE_ALL, and then the block entity the level
     * created for it is read back. The cast is unchecked, so a wrong T shows up as a
     * ClassCastException at the caller's assignment, not here.
     */
    private static <T extends BlockEntity> T place(BlockPos pos, Block block) {
        host.level().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        @SuppressWarnings("unchecked") T be = (T) host.level().getBlockEntity(pos);
        return be;
    }

    @Test
    void keepsItsSettingsThroughSaveAndLoad() {
        BlockPos pos = new BlockPos(7700, 64, 0);
        AimingModuleBlockEntity module = place(pos, CreateArmoredConstructs.AIMING_MODULE.get());
        module.setBinds(Map.of("button_00", "key.keyboard.g"));
        module.setCrosshairPattern(CrosshairPattern.RED);
        module.setPairedCamera(pos.west());
        module.setConnectedGenerator(pos.east());
        module.setPowered(true);

        var registries = host.server().registryAccess();
        // saveWithFullMetadata writes the tag with its id and position, and loadStatic builds a
        // fresh entity from that tag. Every assertion below therefore reads the reloaded copy, not
        // the module that was set up.
        var loaded = (AimingModuleBlockEntity) BlockEntity.loadStatic(pos, module.getBlockState(),
                module.saveWithFullMetadata(registries), registries);
        assertEquals(module.getBinds(), loaded.getBinds());
        assertEquals(CrosshairPattern.RED, loaded.getCrosshairPattern());
        assertEquals(pos.west(), loaded.getPairedCamera());
        assertEquals(pos.east(), loaded.getConnectedGenerator());
        assertTrue(loaded.isPowered());
    }

    @Test
    void breakingAModuleTakesItOffItsUnitAndItsGeneratorsLoadAtOnce() {
        // Along x the layout is: unit at 7698, generator at 7700, aiming module at 7702 and
        // thermal module at 7703, all at z 20.
        BlockPos generatorPos = new BlockPos(7700, 64, 20), aim = generatorPos.east(2), thermal = aim.east(), cam = aim.west(4);
        host.level().setBlock(generatorPos, CreateArmoredConstructs.POWER_GENERATOR.get().defaultBlockState()
                .setValue(DirectionalKineticBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        PowerGeneratorBlockEntity generator = (PowerGeneratorBlockEntity) host.level().getBlockEntity(generatorPos);
        AimingModuleBlockEntity module = place(aim, CreateArmoredConstructs.AIMING_MODULE.get());
        ThermalVisionModuleBlockEntity thermalModule = place(thermal, CreateArmoredConstructs.THERMAL_VISION_MODULE.get());
        OpticalObservationUnitBlockEntity unit = place(cam, CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT.get());
        module.setPairedCamera(cam);
        unit.addLinkedConsumer(aim);
        // Each consumer is linked both ways: the generator lists its position, and the consumer
        // records the generator. The ternary picks the position that matches the entity, because
        // the array holds entities, not positions.
        for (IPowerableBlockEntity consumer : new IPowerableBlockEntity[] {module, thermalModule}) {
            generator.addConnectedBlock(consumer == module ? aim : thermal);
            consumer.setConnectedGenerator(generatorPos);
        }
        // Turned at 128 RPM by a network whose motor gives ample capacity: 768 SU carries 128 + 256.
        generator.setNetwork(generatorPos.asLong());
        generator.getOrCreateNetwork().initFromTE(4096, 0, 1);
        generator.setSpeed(128);
        generator.updatePowerDistribution();
        assertEquals(384f, generator.getOrCreateNetwork().getStress(), 1e-3);

        // The removal uses isMoving false, and the stress is checked with no tick in between. So
        // the unit and the generator must be updated inside the removal itself.
        host.level().removeBlock(thermal, false);
        // Only the thermal module's 256 is gone, which leaves the aiming module's 128.
        assertEquals(128f, generator.getOrCreateNetwork().getStress(), 1e-3);
        host.level().removeBlock(aim, false);
        assertEquals(0f, generator.getOrCreateNetwork().getStress(), 1e-3);
        // Breaking the aiming module also empties the unit's linked consumers, so no stale link to
        // aim remains.
        assertEquals(Set.of(), unit.getLinkedConsumers());
    }
}
