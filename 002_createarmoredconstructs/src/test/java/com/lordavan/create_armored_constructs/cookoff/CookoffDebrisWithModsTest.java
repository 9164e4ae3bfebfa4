/*
 * The cook-off jobs that need Sable and the optional vehicle mods, run in the second test JVM where
 * they are marked loaded (region x 9000..9999, z 0..999; Sable's plots lie where its allocator puts
 * them and every body made here is removed afterwards): the detonation tears a Sable vehicle's hull
 * into debris bodies kept by the debris lifecycle manager and its saved data, and blowout panels
 * relieve the blast and are blown off, flying on the server ticks, and a body Sable removes drops
 * its thermal records. Then the rules of the debris queue and assembly, debris reloaded by Sable,
 * wheels that come off and the bearings the blast breaks under a turret.
 */
package com.lordavan.create_armored_constructs.cookoff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRecord;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;
import com.lordavan.create_armored_constructs.cookoff.structural.DebrisLifecycleManager;
import com.lordavan.create_armored_constructs.cookoff.structural.DetachmentPlan;
import com.lordavan.create_armored_constructs.network.CookoffDebrisPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import dev.qwxon.bitsntracks.content.HiddenCogwheelCompat;
import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlock;
import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlock;
import dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCBlocks;

class CookoffDebrisWithModsTest {
    private static StandInLauncher.Handle host;
    private static ServerLevel level;
    private static ServerSubLevelContainer sable;
    private final Map<ModConfigSpec.ConfigValue<?>, Object> changed = new LinkedHashMap<>();
    private final ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
    private final Set<UUID> before = new HashSet<>();

    @BeforeAll
    static void boot() {
        // Only the second test JVM marks Sable loaded; in the normal run this class passes vacuously.
        Assumptions.assumeTrue(System.getProperty("arcon.test.loadedMods", "").contains("sable"));
        host = ArconTestHost.boot();
        level = host.level();
        sable = SubLevelContainer.getContainer(level);
    }

    /** Short, certain cook-offs that end at the detonation. */
    @BeforeEach
    void quick() {
        set(c.baseIgnitionChance.raw(), 1.0);
        set(c.cookoffMinDelay.raw(), 10);
        set(c.cookoffMaxDelay.raw(), 10);
        set(c.burningDuration.raw(), 40);
        set(c.postDetonationBurning.raw(), false);
        sable.getAllSubLevels().forEach(b -> before.add(b.getUniqueId()));
    }

    /** Puts the config back and removes every Sable body made by the test. */
    @SuppressWarnings("unchecked")
    @AfterEach
    void restore() {
        changed.forEach((value, old) -> ((ModConfigSpec.ConfigValue<Object>) value).set(old));
        changed.clear();
        for (ServerSubLevel body : sable.getAllSubLevels())
            if (!before.contains(body.getUniqueId())) sable.removeSubLevel(body, SubLevelRemovalReason.REMOVED);
        host.tick(1);
    }

    private <T> void set(ModConfigSpec.ConfigValue<T> value, T to) {
        changed.putIfAbsent(value, value.get());
        value.set(to);
    }

    private static boolean tickUntil(int ticks, BooleanSupplier done) {
        for (int n = 0; n < ticks && !done.getAsBoolean(); n++) host.tick(1);
        return done.getAsBoolean();
    }

    private static BlockState hull() {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse("arcon:hull_rolled_snow")).defaultBlockState();
    }

    /**
     * A closed box of the wall block from min to max with a chest of gunpowder at storage, assembled
     * into a Sable vehicle the way Sable's assembler does; the storage goes to the plot's centre.
     */
    private static ServerSubLevel vehicle(BlockPos min, BlockPos max, Function<BlockPos, BlockState> wall, BlockPos storage) {
        List<BlockPos> blocks = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            boolean shell = p.getX() == min.getX() || p.getX() == max.getX() || p.getY() == min.getY()
                    || p.getY() == max.getY() || p.getZ() == min.getZ() || p.getZ() == max.getZ();
            level.setBlock(p.immutable(), shell ? wall.apply(p) : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            if (shell) blocks.add(p.immutable());
        }
        level.setBlock(storage, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(storage);
        for (int slot = 0; slot < 4; slot++) chest.setItem(slot, new ItemStack(Items.GUNPOWDER, 64));
        blocks.add(storage);
        return SubLevelAssemblyHelper.assembleBlocks(level, storage, blocks, BoundingBox3i.from(blocks));
    }

    /** Sets fire beside the vehicle's storage, ticks until it ignites and puts the fire out. */
    private AmmoCookoffIncident ignite(ServerSubLevel vehicle) {
        BlockPos chest = vehicle.getPlot().getCenterBlock();
        level.setBlock(chest.east(), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
        AmmoCookoffManager manager = AmmoCookoffManager.get(level);
        assertTrue(tickUntil(100, () -> manager.incident(chest) != null), "fire beside the storage ignites it");
        level.setBlock(chest.east(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return manager.incident(chest);
    }

    // ---- the jobs ----

    @Test
    void detonationTearsTheVehicleHullIntoSableDebris() {
        BlockPos min = new BlockPos(9000, 100, 0);
        ServerSubLevel vehicle = vehicle(min, min.offset(4, 3, 4), p -> hull(), min.offset(2, 1, 2));
        ServerPlayer player = host.serverPlayer();
        Vec3 home = player.position();
        int sent = PacketDistributor.getSent().size();
        try {
            player.teleportTo(9010, 100, 10);
            AmmoCookoffIncident incident = ignite(vehicle);
            Vec3 blast = Vec3.atCenterOf(new BlockPos(9002, 101, 2));
            assertTrue(tickUntil(300, () -> incident.exploded), "the incident detonates");
            assertTrue(incident.plannedClusters > 0, "the structural solver plans hull clusters");
            DebrisLifecycleManager debris = DebrisLifecycleManager.get(level);
            assertTrue(tickUntil(10, () -> debris.queuedCount() == 0));
            Set<UUID> ids = debris.childrenOf(vehicle.getUniqueId());
            assertEquals(debris.assemblyCounts(incident.id).successes(), ids.size(), "every assembled cluster is a lease");
            assertTrue(ids.size() >= incident.plannedClusters, "pressure may blow out a panel before");
            // The hull blocks left the vehicle for the bodies (the struck chest is destroyed): none lost or doubled.
            double mass = vehicle.getMassTracker().getMass();
            for (UUID id : ids) {
                ServerSubLevel body = sable.getSubLevel(id);
                assertTrue(body.getUserDataTag().getBoolean("arcon:cookoff_wreckage"));
                mass += body.getMassTracker().getMass();
                // Each body flies away from the blast.
                var com = body.getMassTracker().getCenterOfMass();
                Vec3 local = new Vec3(com.x(), com.y(), com.z());
                Vec3 center = body.logicalPose().transformPosition(local);
                assertTrue(SableDebrisCompat.velocityAt(level, body, local).dot(center.subtract(blast)) > 0.0, "outward");
                assertTrue(PacketDistributor.getSent().subList(sent, PacketDistributor.getSent().size()).stream()
                        .anyMatch(s -> s.player() == player && s.payload() instanceof CookoffDebrisPayload d && d.body().equals(id)),
                        "the client is told to trail smoke behind the body");
            }
            assertEquals(82.0, mass);
            // The leases survive a save, and a body Sable removes loses its lease.
            var registries = level.registryAccess();
            DebrisLifecycleManager saved = DebrisLifecycleManager.restore(debris.save(new CompoundTag(), registries), registries);
            assertEquals(ids, saved.childrenOf(vehicle.getUniqueId()));
            UUID gone = ids.iterator().next();
            assertEquals(debris.launchDirection(gone), saved.launchDirection(gone));
            sable.removeSubLevel(sable.getSubLevel(gone), SubLevelRemovalReason.REMOVED);
            host.tick(1);
            assertFalse(debris.activeIds().contains(gone));
        } finally {
            player.teleportTo(home.x, home.y, home.z);
        }
    }

    @Test
    void blowoutPanelsRelieveTheBlastAndAreBlownOff() {
        BlockPos min = new BlockPos(9100, 100, 100);
        BlockState panel = CreateArmoredConstructs.BLOWOUT_PANEL.get().defaultBlockState().setValue(BlowoutPanelBlock.FACING, Direction.UP);
        ServerSubLevel vehicle = vehicle(min, min.offset(4, 3, 4), p -> p.getY() == 103 && p.getX() > 9100 && p.getX() < 9104
                && p.getZ() > 100 && p.getZ() < 104 ? panel : hull(), min.offset(2, 1, 2));
        AmmoCookoffIncident incident = ignite(vehicle);
        assertTrue(tickUntil(300, () -> incident.exploded), "the incident detonates");
        assertTrue(incident.relief.active(), "the panels relieve the blast");
        assertEquals(9, incident.relief.panels().size());
        DebrisLifecycleManager debris = DebrisLifecycleManager.get(level);
        // The roof panels fly up as bodies; the relieved blast plans no hull debris.
        double panels = 0.0;
        List<ServerSubLevel> bodies = new ArrayList<>();
        for (UUID id : debris.childrenOf(vehicle.getUniqueId())) {
            ServerSubLevel body = sable.getSubLevel(id);
            var box = body.getPlot().getBoundingBox();
            if (!(level.getBlockState(new BlockPos(box.minX(), box.minY(), box.minZ())).getBlock() instanceof BlowoutPanelBlock)) continue;
            panels += body.getMassTracker().getMass();
            bodies.add(body);
            var com = body.getMassTracker().getCenterOfMass();
            assertTrue(SableDebrisCompat.velocityAt(level, body, new Vec3(com.x(), com.y(), com.z())).y > 1.0);
        }
        assertEquals(9.0, panels);
        assertEquals(bodies.size(), incident.plannedClusters, "only the panel clusters");
        // Sable steps the bodies on the server ticks.
        double y = bodies.get(0).logicalPose().position().y;
        host.tick(1);
        assertTrue(bodies.get(0).logicalPose().position().y > y, "the panel flies up");
    }

    @Test
    void aBodySableRemovesDropsItsThermalRecords() {
        ServerSubLevel body = sable.createSubLevel(null, 100, new Pose3d());
        BlockPos pos = body.getPlot().getCenterBlock();
        level.setBlock(pos, hull(), Block.UPDATE_ALL);
        ArmorThermalSystem.install(level, pos, new ArmorThermalRecord(0.5, 0.0, 0));
        assertEquals(0.5, ArmorThermalSystem.snapshot(level, pos, hull()).scale);
        // The observer the mod adds when Sable's container is ready drops the removed body's records.
        sable.removeSubLevel(body, SubLevelRemovalReason.REMOVED);
        assertEquals(ArmorDamage.fromState(hull()).scale, ArmorThermalSystem.snapshot(level, pos, hull()).scale);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    // ---- the rules the jobs rest on ----

    /** A one-cluster plan of the given world blocks (no parent body), launched upward. */
    private static DetachmentPlan plan(BlockPos... blocks) {
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        for (BlockPos p : blocks) states.put(p, level.getBlockState(p));
        return new DetachmentPlan(List.of(new DetachmentPlan.Cluster(null, states, Vec3.atCenterOf(blocks[0]),
                new Vec3(0, 4, 0), new Vec3(0, 0.2, 0), blocks.length, 1.0, false)), blocks.length, blocks.length);
    }

    @Test
    void debrisQueueKeepsItsLimitsAndRechecksTheWorld() {
        BlockPos a = new BlockPos(9300, 100, 300);
        for (int n = 0; n < 4; n++) level.setBlock(a.east(n), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        DebrisLifecycleManager debris = DebrisLifecycleManager.get(level);
        UUID incident = UUID.randomUUID();
        set(c.maximumBlocksPerDebrisCluster.raw(), 2);
        assertEquals(0, debris.enqueue(level, plan(a, a.east(), a.east(2)), incident), "over the cluster size");
        set(c.persistentPhysicalDebris.raw(), false);
        assertEquals(0, debris.enqueue(level, plan(a), incident), "persistent debris off");
        set(c.persistentPhysicalDebris.raw(), true);
        set(c.maximumActiveDebris.raw(), debris.unsettledCount() + 1);
        assertEquals(1, debris.enqueue(level, plan(a, a.east()), incident));
        assertTrue(debris.isReserved(a));
        assertEquals(0, debris.enqueue(level, plan(a.east(3)), incident), "the active debris cap is reached");
        set(c.maximumActiveDebris.raw(), 128);
        assertEquals(0, debris.enqueue(level, plan(a.east()), incident), "a reserved block is not queued twice");
        assertEquals(1, debris.enqueue(level, plan(a.east(2)), incident));
        // A queued block that changed since planning keeps the whole cluster in place.
        level.setBlock(a, Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        host.tick(1);
        assertEquals(new DebrisLifecycleManager.AssemblyCounts(2, 1, 1, 0), debris.assemblyCounts(incident));
        assertFalse(debris.isReserved(a));
        assertEquals(Blocks.IRON_BLOCK, level.getBlockState(a.east()).getBlock());
        assertTrue(level.getBlockState(a.east(2)).isAir(), "the unchanged cluster left");
        // Only a block of a live Sable body can be blown out as a pressure panel.
        assertFalse(debris.pressurePanel(level, a.east(3), new Vec3(0, 1, 0)));
    }

    @Test
    void reloadedDebrisResumesItsPressureFromTheBodyData() {
        BlockPos a = new BlockPos(9400, 100, 400);
        level.setBlock(a, Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(a.above(), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        DebrisLifecycleManager debris = DebrisLifecycleManager.get(level);
        debris.enqueue(level, plan(a, a.above()), UUID.randomUUID());
        host.tick(1);
        UUID id = sable.getAllSubLevels().stream().map(ServerSubLevel::getUniqueId).filter(debris.activeIds()::contains)
                .filter(i -> !before.contains(i)).findFirst().orElseThrow();
        Vec3 launch = debris.launchDirection(id);
        // Sable unloads the body while its pressure pulses are pending, then loads it again.
        SubLevelData data = SubLevelSerializer.serialize(sable.getSubLevel(id));
        sable.removeSubLevel(sable.getSubLevel(id), SubLevelRemovalReason.UNLOADED);
        host.tick(1);
        assertFalse(debris.activeIds().contains(id), "a lease backed by the body's data waits for the body");
        ServerSubLevel loaded = SubLevelSerializer.fullyLoad(level, data);
        // What SableCookoffLoadMixin does after fullyLoad.
        DebrisLifecycleManager.get(level).bodyAvailable(level, loaded.getUniqueId());
        assertTrue(debris.activeIds().contains(id), "the body's pressure tail brings the lease back");
        assertEquals(launch, debris.launchDirection(id));
        assertTrue(loaded.getUserDataTag().getBoolean("arcon:cookoff_wreckage"));
        // Once the pressure is spent the tail is gone, and a later reload brings no lease back.
        host.tick(10);
        assertFalse(loaded.getUserDataTag().contains("arcon:cookoff_pressure_tail"));
        sable.removeSubLevel(loaded, SubLevelRemovalReason.UNLOADED);
        host.tick(1);
        debris.bodyAvailable(level, SubLevelSerializer.fullyLoad(level, SubLevelSerializer.serialize(loaded)).getUniqueId());
        assertFalse(debris.activeIds().contains(id));
    }

    @Test
    void wheelsComeOffWithTheirTiresAndHiddenCogwheelsShow() {
        // Bits'n'Tracks registers its hidden cogwheels with their visible forms; the stand-in host has
        // no cogwheel blocks, so two plain blocks play the pair.
        HiddenCogwheelCompat.registerHidden(Blocks.CALCITE, Blocks.GRANITE);
        BlockPos a = new BlockPos(9500, 100, 500);
        ItemStack tire = new ItemStack(Items.IRON_INGOT);
        level.setBlock(a, WheelMountBlock.BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        ((WheelMountBlockEntity) level.getBlockEntity(a)).getInventory().setItem(0, tire.copy());
        level.setBlock(a.east(), Blocks.CALCITE.defaultBlockState(), Block.UPDATE_ALL);
        DebrisLifecycleManager debris = DebrisLifecycleManager.get(level);
        UUID incident = UUID.randomUUID();
        // A mobility cluster as the blast planner makes it for the wheel and its cogwheel.
        Map<BlockPos, BlockState> wheel = new LinkedHashMap<>();
        wheel.put(a, level.getBlockState(a));
        wheel.put(a.east(), level.getBlockState(a.east()));
        debris.enqueue(level, new DetachmentPlan(List.of(new DetachmentPlan.Cluster(null, wheel, Vec3.atCenterOf(a),
                new Vec3(2, 1, 0), Vec3.ZERO, 2.0, 1.0, true)), 2, 2), incident);
        host.tick(1);
        assertEquals(new DebrisLifecycleManager.AssemblyCounts(1, 1, 1, 1), debris.assemblyCounts(incident));
        assertTrue(level.getBlockState(a).isAir() && level.getBlockState(a.east()).isAir());
        ServerSubLevel body = sable.getAllSubLevels().stream().filter(b -> !before.contains(b.getUniqueId())).findFirst().orElseThrow();
        BlockPos mount = body.getPlot().getCenterBlock();
        assertEquals(tire.getItem(), ((WheelMountBlockEntity) level.getBlockEntity(mount)).getHeldItem().getItem(), "the tire stays on the wheel");
        assertEquals(Blocks.GRANITE, level.getBlockState(mount.east()).getBlock(), "the cogwheel shows on the debris");
    }

    @Test
    void blastBreaksOnlyTheBearingsUnderATurret() {
        set(c.turretDetachmentChanceMultiplier.raw(), 5.0);
        BlockPos min = new BlockPos(9600, 100, 600);
        BlockPos storage = min.offset(2, 1, 2);
        BlockPos[] bearings = {min.offset(1, 3, 1), min.offset(3, 3, 3)};
        ServerSubLevel vehicle = vehicle(min, min.offset(4, 3, 4), p -> p.equals(bearings[0]) || p.equals(bearings[1])
                ? SwivelBearingBlock.BLOCK.get().defaultBlockState() : hull(), storage);
        // A turret (a breech is a turret core) on the first bearing, a plain iron body on the second.
        List<ServerSubLevel> carried = new ArrayList<>();
        for (BlockPos top : List.of(min.offset(1, 5, 1), min.offset(3, 5, 3))) {
            level.setBlock(top, (carried.isEmpty() ? CBCBlocks.STEEL_QUICKFIRING_BREECH.get() : Blocks.IRON_BLOCK).defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(top.above(), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            ServerSubLevel body = SubLevelAssemblyHelper.assembleBlocks(level, top, List.of(top, top.above()),
                    BoundingBox3i.from(List.of(top, top.above())));
            var bearing = (SwivelBearingBlockEntity) level.getBlockEntity(
                    vehicle.getPlot().getCenterBlock().offset(bearings[carried.size()].subtract(storage)));
            bearing.setSubLevelID(body.getUniqueId());
            bearing.setPlatePos(body.getPlot().getCenterBlock());
            carried.add(body);
        }
        AmmoCookoffIncident incident = ignite(vehicle);
        assertTrue(tickUntil(300, () -> incident.exploded), "the incident detonates");
        BlockPos under = vehicle.getPlot().getCenterBlock().offset(bearings[0].subtract(storage));
        assertTrue(level.getBlockState(under).isAir(), "the turret's bearing breaks");
        assertEquals(SwivelBearingBlock.BLOCK.get(), level.getBlockState(under.offset(2, 0, 2)).getBlock(), "the other stays");
        ServerSubLevel turret = carried.get(0);
        assertTrue(turret.getUserDataTag().getBoolean("arcon:cookoff_wreckage"));
        assertNull(carried.get(1).getUserDataTag());
        // Over the next ticks the pressure lifts the turret off.
        host.tick(8);
        var com = turret.getMassTracker().getCenterOfMass();
        assertTrue(SableDebrisCompat.velocityAt(level, turret, new Vec3(com.x(), com.y(), com.z())).y > 1.0);
    }
}
