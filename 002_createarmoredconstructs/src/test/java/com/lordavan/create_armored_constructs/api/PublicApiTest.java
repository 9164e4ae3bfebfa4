/*
 * The hooks other mods call: external heat sources (ThermalSources) that heat nearby armor, custom
 * cook-off vent handlers (CookoffVentHandlers) and ERA threat adapters (ProjectileThreatAdapters).
 */
package com.lordavan.create_armored_constructs.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.api.thermal.ThermalEmission;
import com.lordavan.create_armored_constructs.api.thermal.ThermalSourceAdapter;
import com.lordavan.create_armored_constructs.api.thermal.ThermalSources;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.armor.thermal.ExternalThermalSources;
import com.lordavan.create_armored_constructs.cookoff.CookoffVentHandlers;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ImpactResolution;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ProjectileDescriptor;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ProjectileThreatAdapters;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ThreatProfile;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/**
 * Checks three public registries: thermal sources that heat armor near an anchor, cook-off vent
 * handlers keyed by block, and ERA threat adapters keyed by projectile entity id. The thermal
 * tests register a source under a random UUID at ANCHOR, then read the result through
 * ExternalThermalSources or the armor's thermal snapshot. Registries and the level outlive a test,
 * so every test removes what it added in a finally block. Assertions on counts compare against the
 * count taken before the test, not against zero.
 */
class PublicApiTest {
    private static final BlockPos ARMOR = new BlockPos(6100, 64, 0);
    /**
     * The source sits one block east, directly next to the armor block it is meant to heat.
     */
    private static final BlockPos ANCHOR = ARMOR.east();

    @Test
    void anExternalSourceHeatsNearbyArmor() {
        ServerLevel level = ArconTestHost.boot().level();
        UUID id = UUID.randomUUID();
        level.setBlock(ARMOR, CreateArmoredConstructs.HULL_ROLLED_SNOW.get().defaultBlockState(), Block.UPDATE_ALL);
        try {
            // The lambda is the adapter's only abstract method, turning an output value into an
            // emission; the test passes 0.08 to sync with the level, id and ANCHOR.
            ThermalSourceAdapter<Double> burner = output -> new ThermalEmission(output, 3.0, 30.0, false);
            assertTrue(burner.sync(level, id, ANCHOR, 0.08));
            // Sixty server ticks give the thermal simulation time to move heat from the source
            // into the armor.
            ArconTestHost.boot().tick(60);
            assertTrue(ArmorThermalSystem.snapshot(level, ARMOR, level.getBlockState(ARMOR)).heat > 0.0, "the armor heats up");
        } finally {
            ThermalSources.remove(level, id);
            level.setBlock(ARMOR, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // Runs one more tick after the source and block are removed, so the level processes
            // both changes before the next test.
            ArconTestHost.boot().tick(1);
        }
    }

    @Test
    void sourcesAreCappedInvalidOnesRemovedAndOnlyTheServerThreadMayCall() throws Exception {
        ServerLevel level = ArconTestHost.boot().level();
        UUID id = UUID.randomUUID();
        // Taken first so the count checks hold even if other tests left sources in this level.
        int before = ExternalThermalSources.count(level);
        try {
            assertTrue(ThermalSources.update(level, id, ANCHOR, new ThermalEmission(0.5, 4.0, 30.0, false)));
            // 0.5 is requested but 0.08 is stored, which shows the output cap.
            assertEquals(0.08, ExternalThermalSources.source(level, ANCHOR), 1e-9, "output is capped at 0.08");
            assertEquals(before + 1, ExternalThermalSources.count(level));
            // A NaN output makes update return false and drop the source already held under this
            // id, bringing the count back to the starting value.
            assertFalse(ThermalSources.update(level, id, ANCHOR, new ThermalEmission(Double.NaN, 4.0, 30.0, false)));
            assertEquals(before, ExternalThermalSources.count(level), "a NaN source is removed");

            // runAsync runs on the common pool, not the server thread, so remove throws there; get
            // then wraps that exception in ExecutionException.
            CompletableFuture<Void> offThread = CompletableFuture.runAsync(() -> ThermalSources.remove(level, id));
            ExecutionException thrown = assertThrows(ExecutionException.class, offThread::get);
            assertInstanceOf(IllegalStateException.class, thrown.getCause());
        } finally {
            // Runs on the server thread, so the source is gone even if an assertion failed before
            // the NaN update removed it.
            ThermalSources.remove(level, id);
        }
    }

    @Test
    void aVentHandlerDecidesForItsBlock() {
        ServerLevel level = ArconTestHost.boot().level();
        // Chromite ore is used because it has no vent handler of its own, which the first
        // assertFalse confirms.
        Block vent = CreateArmoredConstructs.CHROMITE_ORE.get();
        BlockState state = vent.defaultBlockState();
        // A one-element array lets the anonymous handler change state that the test then reads
        // back.
        boolean[] opened = {false};
        assertFalse(CookoffVentHandlers.isVent(state));
        CookoffVentHandlers.register(vent, new CookoffVentHandlers.Handler() {
            @Override public boolean isOpen(BlockState s) { return opened[0]; }
            @Override public boolean open(ServerLevel l, BlockPos p, BlockState s) { opened[0] = true; return true; }
        });
        try {
            assertTrue(CookoffVentHandlers.isVent(state) && CookoffVentHandlers.canOpen(state));
            assertFalse(CookoffVentHandlers.isOpen(state));
            assertTrue(CookoffVentHandlers.open(level, ARMOR, state));
            assertTrue(CookoffVentHandlers.isOpen(state));
            // A null handler is refused with a NullPointerException.
            assertThrows(NullPointerException.class, () -> CookoffVentHandlers.register(vent, null));
        } finally {
            CookoffVentHandlers.unregister(vent);
        }
        // After unregister, the block no longer counts as a vent.
        assertFalse(CookoffVentHandlers.isVent(state));
    }

    @Test
    void threatAdaptersRouteByEntityIdAndRefuseDuplicates() {
        ResourceLocation shell = ResourceLocation.fromNamespaceAndPath("steel_test", "shell");
        ResourceLocation refined = ResourceLocation.fromNamespaceAndPath("steel_test", "shell_heat");
        ThreatProfile profile = new ThreatProfile(refined, 100, 1, 0, 0, 300, 10, 1);
        ProjectileDescriptor plain = new ProjectileDescriptor(shell, null, null, Set.of(), Set.of(), Set.of(), Set.of());
        ProjectileDescriptor heat = new ProjectileDescriptor(refined, null, null, Set.of(), Set.of(), Set.of(), Set.of());
        // The shell adapter only swaps the descriptor for the refined one and describes nothing
        // itself; the refined id's adapter supplies the profile and accepts the residual.
        ProjectileThreatAdapters.register(shell, new ProjectileThreatAdapters.Adapter() {
            @Override public ProjectileDescriptor descriptor(Entity projectile, ProjectileDescriptor fallback) { return heat; }
            @Override public Optional<ThreatProfile> describe(Entity p, ProjectileDescriptor d, double pen, double inc) {
                return Optional.empty();
            }
        });
        ProjectileThreatAdapters.register(refined, new ProjectileThreatAdapters.Adapter() {
            @Override public Optional<ThreatProfile> describe(Entity p, ProjectileDescriptor d, double pen, double inc) {
                return Optional.of(profile);
            }
            @Override public boolean applyResidual(Entity p, ThreatProfile incoming, ImpactResolution resolution) { return true; }
        });
        // A second adapter for an id that is already registered is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ProjectileThreatAdapters.register(shell, (p, d, pen, inc) -> Optional.empty()));

        // The adapters here never touch the entity, so a null projectile is enough to follow the
        // routing.
        ProjectileDescriptor key = ProjectileThreatAdapters.descriptor(null, plain);
        assertSame(heat, key, "the shell's adapter refines the descriptor");
        // describe picks its adapter by the descriptor's id, so the key returned above reaches the
        // refined adapter rather than the shell one.
        assertSame(profile, ProjectileThreatAdapters.describe(null, key, 50, 1).orElseThrow(), "the refined id's adapter answers");
        assertTrue(ProjectileThreatAdapters.applyResidual(null, refined, profile, null));
        // No adapter is registered for this id, so applyResidual reports false.
        assertFalse(ProjectileThreatAdapters.applyResidual(null, ResourceLocation.fromNamespaceAndPath("steel_test", "none"), profile, null));
    }
}
