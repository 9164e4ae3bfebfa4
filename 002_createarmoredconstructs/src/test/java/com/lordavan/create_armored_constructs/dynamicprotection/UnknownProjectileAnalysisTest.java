/*
 * Unknown-projectile analysis: a cannon projectile the data does not describe is observed
 * and classified from its own properties when it hits a platform, and the analysis state is
 * cleared when the server config reloads and when the server stops.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons.DynamicProtectionCbcCompatibility;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.ImpactThreatContexts;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.UnknownProjectileLifecycle;
import com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.UnknownProjectileRuntime;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile.ImpactResult.KinematicOutcome;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shot.APShotProjectile;

class UnknownProjectileAnalysisTest {
    private static final BlockPos PLATFORM = new BlockPos(3030, 101, 0);
    private final StandInLauncher.Handle host = ArconTestHost.boot();
    private final ServerLevel level = host.level();

    /** A shell of another mod: its only evidence is a shaped-charge getter that no data names. */
    static final class ShapedShell extends APShotProjectile {
        ShapedShell(EntityType<? extends APShotProjectile> type, Level level) {
            super(type, level);
        }

        public double getShapedChargePower() {
            return 6.0;
        }
    }

    @AfterEach
    void clearBlocks() {
        level.setBlock(PLATFORM, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(PLATFORM.below(), Blocks.AIR.defaultBlockState(), 3);
    }

    /** Drops the shot head-on onto a full ARAT-1 platform as EraProjectileCollisionMixin hands the hit over. */
    private AbstractCannonProjectile.ImpactResult hit(AbstractCannonProjectile shot) {
        level.setBlock(PLATFORM.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(PLATFORM, CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM.get().defaultBlockState(), 3);
        DynamicProtectionBlockEntity be = (DynamicProtectionBlockEntity) level.getBlockEntity(PLATFORM);
        for (int slot = 0; slot < 4; slot++) be.setSlotProfile(slot, ResourceLocation.fromNamespaceAndPath("arcon", "arat_1"));
        Vec3 start = Vec3.atLowerCornerOf(PLATFORM).add(0.5, 0.8, 0.5);
        Vec3 velocity = new Vec3(0, -0.5, 0);
        shot.setPos(start);
        shot.setDeltaMovement(velocity);
        BlockState state = level.getBlockState(PLATFORM);
        BlockHitResult hit = state.getCollisionShape(level, PLATFORM).clip(start, start.add(velocity), PLATFORM);
        return DynamicProtectionCbcCompatibility.impact(shot, state, hit, velocity);
    }

    private long observeAndCountPlans() {
        long before = UnknownProjectileRuntime.inspector().planBuilds();
        assertEquals(KinematicOutcome.STOP, hit(new ShapedShell(CBCEntityTypes.AP_SHOT.get(), level)).kinematics());
        assertTrue(ImpactThreatContexts.size() > 0);
        return UnknownProjectileRuntime.inspector().planBuilds() - before;
    }

    /** A reload of the server config file: flagged by the mod-bus event, applied on the next server tick. */
    private void reloadServerConfig() {
        host.modBus().post(new ModConfigEvent.Reloading(host.container().getConfig(ModConfig.Type.SERVER).orElseThrow()));
        host.tick(1);
    }

    @Test
    void unknownShellIsClassifiedFromItsOwnProperties() {
        // A plain AP shot only reads as a kinetic threat, which ARAT-1 does not counter.
        assertEquals(KinematicOutcome.PENETRATE, hit(CBCEntityTypes.AP_SHOT.get().create(level)).kinematics());
        // The shaped-charge getter makes it a HEAT threat of 6, which ARAT-1 stops.
        observeAndCountPlans();
    }

    @Test
    void analysisStateIsClearedOnConfigReloadAndServerStop() {
        reloadServerConfig();
        long plans = observeAndCountPlans();
        assertTrue(plans > 0);
        // Known classes are not inspected again.
        assertEquals(0, observeAndCountPlans());

        reloadServerConfig();
        assertEquals(0, ImpactThreatContexts.size());
        assertEquals(plans, observeAndCountPlans());

        // The lifecycle listener as the game bus calls it; posted on a bus of its own so the
        // rest of the running server is left alone.
        IEventBus bus = BusBuilder.builder().build();
        bus.register(UnknownProjectileLifecycle.class);
        bus.post(new ServerStoppedEvent(host.server()));
        assertEquals(0, ImpactThreatContexts.size());
        assertEquals(plans, observeAndCountPlans());
    }
}
