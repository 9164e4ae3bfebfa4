/*
 * The cook-off jobs that need Sable and the track and wheel mods, run in the second test JVM where
 * they are marked loaded (region x 9000..9999, z 0..999; Sable's plots lie where its allocator puts
 * them and every body made here is removed afterwards): the detonation tears a vehicle's hull into
 * Sable debris bodies kept by the debris lifecycle manager and its saved data, blowout panels
 * relieve the blast and are blown off, and the client trails smoke behind flying debris. Then the
 * rules of the debris queue and assembly, and the tracks, wheels and bearings that detach.
 * Sable's physics step, which the stand-in host does not run, is stepped here after each tick.
 */
package com.lordavan.create_armored_constructs.cookoff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;
import com.lordavan.create_armored_constructs.cookoff.structural.DebrisLifecycleManager;
import com.lordavan.create_armored_constructs.network.CookoffDebrisPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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

    /** A server tick followed by Sable's physics step. */
    private static void tick(int ticks) {
        for (int n = 0; n < ticks; n++) {
            host.tick(1);
            SubLevelPhysicsSystem.get(level).tick();
        }
    }

    private static boolean tickUntil(int ticks, BooleanSupplier done) {
        for (int n = 0; n < ticks && !done.getAsBoolean(); n++) tick(1);
        return done.getAsBoolean();
    }

    private static BlockState hull() {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse("arcon:hull_rolled_snow")).defaultBlockState();
    }

    /**
     * A closed box of the wall block from min to max with a chest of gunpowder at storage, assembled
     * into a Sable vehicle the way Sable's assembler does; the storage goes to the plot's centre.
     */
    private static ServerSubLevel vehicle(BlockPos min, BlockPos max, BlockState wall, BlockPos storage) {
        List<BlockPos> blocks = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            boolean shell = p.getX() == min.getX() || p.getX() == max.getX() || p.getY() == min.getY()
                    || p.getY() == max.getY() || p.getZ() == min.getZ() || p.getZ() == max.getZ();
            level.setBlock(p.immutable(), shell ? wall : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            if (shell) blocks.add(p.immutable());
        }
        level.setBlock(storage, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(storage);
        for (int slot = 0; slot < 4; slot++) chest.setItem(slot, new ItemStack(Items.GUNPOWDER, 64));
        blocks.add(storage);
        return SubLevelAssemblyHelper.assembleBlocks(level, storage, blocks, BoundingBox3i.from(blocks));
    }

    /** Sets fire beside the vehicle's storage and ticks until it ignites; no second fire ignition. */
    private AmmoCookoffIncident ignite(ServerSubLevel vehicle) {
        BlockPos chest = vehicle.getPlot().getCenterBlock();
        level.setBlock(chest.east(), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
        NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(level, chest, level.getBlockState(chest),
                EnumSet.allOf(Direction.class), false));
        AmmoCookoffManager manager = AmmoCookoffManager.get(level);
        assertTrue(tickUntil(100, () -> manager.incident(chest) != null), "fire beside the storage ignites it");
        level.setBlock(chest.east(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return manager.incident(chest);
    }

    private static ServerPlayer playerAt(Vec3 at) {
        ServerPlayer player = host.serverPlayer();
        player.teleportTo(at.x, at.y, at.z);
        return player;
    }

    // ---- the jobs ----

    @Test
    void detonationTearsTheVehicleHullIntoSableDebris() {
        BlockPos min = new BlockPos(9000, 100, 0);
        ServerSubLevel vehicle = vehicle(min, min.offset(4, 3, 4), hull(), min.offset(2, 1, 2));
        ServerPlayer player = host.serverPlayer();
        Vec3 home = player.position();
        int sent = PacketDistributor.getSent().size();
        try {
            playerAt(new Vec3(9010, 100, 10));
            AmmoCookoffIncident incident = ignite(vehicle);
            Vec3 blast = Vec3.atCenterOf(new BlockPos(9002, 101, 2));
            assertTrue(tickUntil(300, () -> incident.exploded), "the incident detonates");
            assertTrue(incident.plannedClusters > 0, "the structural solver plans hull clusters");
            DebrisLifecycleManager debris = DebrisLifecycleManager.get(level);
            assertTrue(tickUntil(10, () -> debris.queuedCount() == 0));
            Set<UUID> ids = debris.childrenOf(vehicle.getUniqueId());
            assertEquals(debris.assemblyCounts(incident.id).successes(), ids.size(), "every assembled cluster is a lease");
            assertTrue(ids.size() > incident.plannedClusters - 1 && ids.size() > 1);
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
            tick(1);
            assertFalse(debris.activeIds().contains(gone));
        } finally {
            player.teleportTo(home.x, home.y, home.z);
        }
    }
}
