/*
 * Detonation: a CBC shell hitting a filled slot consumes it and stops or weakens the shell
 * (driven as EraProjectileCollisionMixin calls it), another projectile goes through the impact
 * event and its threat adapter, an explosion spends sections and spares the blocks they cover, a
 * platform carried by a contraption fires and updates the contraption, and the activation reaches
 * the client. Also the resolver's gates: coverage, catastrophic overmatch and the config switch.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons.DynamicProtectionCbcCompatibility;
import com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons.EraContraptionImpact;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ImpactResolution;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ProjectileThreatAdapters;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ThreatProfile;
import com.lordavan.create_armored_constructs.dynamicprotection.network.EraActivationPayload;
import com.lordavan.create_armored_constructs.dynamicprotection.network.EraContraptionPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile.ImpactResult.KinematicOutcome;

/**
 * The tests share one server level and player. Each test builds its platform at PLATFORM, and
 * restore() clears it afterwards, so tests do not see each other's blocks or slot state.
 */
class EraDetonationTest {
    /**
     * restore() clears only x and y from -1 to 1 around this position at z 0. That covers the
     * platform, the stone under it and the block east of that stone, which are the only blocks the
     * tests place.
     */
    private static final BlockPos PLATFORM = new BlockPos(3020, 101, 0);
    private static ServerLevel level;
    private static ServerPlayer player;
    private Vec3 playerPos;
    /**
     * The size of PacketDistributor.getSent() when the test starts. sentSince() reads only the
     * payloads after this index, so an activation sent by an earlier test cannot satisfy a later
     * assertion.
     */
    private int sentBefore;

    /** A plain projectile of a type only this test knows, with a threat adapter as another mod would register. */
    static final class Dart extends Projectile {
        /**
         * Static initializers run in textual order. TYPE is therefore registered before the static
         * block below reads its registry key to register the adapter. Both run when the test first
         * touches Dart.TYPE.
         */
        static final EntityType<Dart> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("era_test", "dart"), EntityType.Builder.of(Dart::new, MobCategory.MISC).build("dart"));
        /**
         * What applyResidual reports back. residualApplied records that the adapter was asked at
         * all, whatever it answered.
         */
        boolean accepted;
        boolean residualApplied;

        Dart(EntityType<? extends Dart> type, Level level) {
            super(type, level);
        }

        static {
            ProjectileThreatAdapters.register(BuiltInRegistries.ENTITY_TYPE.getKey(TYPE), new ProjectileThreatAdapters.Adapter() {
                @Override
                public Optional<ThreatProfile> describe(Entity projectile, com.lordavan.create_armored_constructs.dynamicprotection.era.ProjectileDescriptor d,
                        double penetration, double incidence) {
                    // Every dart gets the same profile of threat type arcon:he, whatever
                    // penetration is passed in. Only the incidence is passed through.
                    return Optional.of(new ThreatProfile(ResourceLocation.parse("arcon:he"), 0, 0, 5, 0, 1, 1, incidence));
                }

                @Override
                public boolean applyResidual(Entity projectile, ThreatProfile incoming, ImpactResolution resolution) {
                    ((Dart) projectile).residualApplied = true;
                    // The platform spends its slots only when this returns true:
                    // otherProjectilesFireOnlyWhenTheirAdapterTakesTheResidual expects 0 live
                    // slots after an accepting dart and 8 after a refusing one.
                    return ((Dart) projectile).accepted;
                }
            });
        }
    }

    @BeforeAll
    static void boot() {
        level = ArconTestHost.boot().level();
        // The level and player are kept in static fields because @BeforeAll runs once before all
        // tests and must be static.
        player = ArconTestHost.boot().serverPlayer();
    }

    @BeforeEach
    void nearThePlatform() {
        // The position is saved so restore() can put the player back after the test.
        playerPos = player.position();
        // Moves the player four blocks east of the platform, on its level.
        player.setPos(PLATFORM.getX() + 4, PLATFORM.getY(), PLATFORM.getZ());
        sentBefore = PacketDistributor.getSent().size();
    }

    @AfterEach
    void restore() {
        player.setPos(playerPos);
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) level.setBlock(PLATFORM.offset(x, y, 0), Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** A platform facing up on stone at PLATFORM, with the masked slots filled with the profile. */
    private static DynamicProtectionBlockEntity platform(String profile, int mask) {
        // The stone gives the platform a block below it. In the explosion test it is the block the
        // sections must spare.
        level.setBlock(PLATFORM.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(PLATFORM, CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM.get().defaultBlockState(), 3);
        DynamicProtectionBlockEntity be = (DynamicProtectionBlockEntity) level.getBlockEntity(PLATFORM);
        for (int slot = 0; slot < 8; slot++) {
            // Bit i of the mask fills slot i. For example, 0b11 fills slots 0 and 1, and 0xFF
            // fills all eight. Bits above 7 are ignored because the loop stops at slot 7.
            if ((mask & 1 << slot) != 0) be.setSlotProfile(slot, ResourceLocation.fromNamespaceAndPath("arcon", profile));
        }
        return be;
    }

    /** An AP shot falling onto the platform at (u, v) of its face, and the hit its collision walk finds. */
    private static AbstractCannonProjectile.ImpactResult shoot(AbstractCannonProjectile shot, double u, double v, double speed) {
        // u maps to x and v to z on the upward face. The shot starts half a block above the
        // platform's base.
        Vec3 start = new Vec3(PLATFORM.getX() + u, PLATFORM.getY() + 0.5, PLATFORM.getZ() + v);
        Vec3 velocity = new Vec3(0, -speed, 0);
        shot.setPos(start);
        shot.setDeltaMovement(velocity);
        BlockState state = level.getBlockState(PLATFORM);
        // The ray covers one tick of movement from the start point, which is the segment the
        // shell's collision walk tests in that tick.
        BlockHitResult hit = state.getCollisionShape(level, PLATFORM).clip(start, start.add(velocity), PLATFORM);
        // This returns null when dynamic protection is switched off in the server config, as
        // uncoveredSlotsWeakThreatsAndTheConfigSwitchLeaveThePlatform checks.
        return DynamicProtectionCbcCompatibility.impact(shot, state, hit, velocity);
    }

    private static AbstractCannonProjectile apShot() {
        // A fresh shot is made on each call, so mass spent by one hit does not carry into the
        // next.
        return CBCEntityTypes.AP_SHOT.get().create(level);
    }

    private List<Object> sentSince() {
        List<Object> out = new ArrayList<>();
        PacketDistributor.getSent().subList(sentBefore, PacketDistributor.getSent().size()).forEach(s -> out.add(s.payload()));
        return out;
    }

    @Test
    void cbcShellOnAFilledSlotIsStoppedAndTheActivationReachesTheClient() {
        DynamicProtectionBlockEntity be = platform("kontakt_5", 0b11);
        AbstractCannonProjectile shot = apShot();
        // The number of sounds played so far, so the later check looks only at sounds from this
        // hit.
        int sounds = Minecraft.getInstance().getSoundManager().getPlayed().size();
        // Mass 20 at 0.5 blocks per tick head-on is a threat of 10: Kontakt-5 takes it all.
        AbstractCannonProjectile.ImpactResult result = shoot(shot, 0.5, 0.5, 0.5);
        assertEquals(KinematicOutcome.STOP, result.kinematics());
        assertTrue(result.shouldRemove());
        assertEquals(0, be.countAliveSlots());
        // The spent shell keeps no mass. Compare
        // catastrophicOvermatchDestroysAPlatformThatAllowsIt, where a shell that overmatches the
        // platform keeps its 20.
        assertEquals(0.0f, shot.getProjectileMass());
        // The activation is reported at a point above the platform's base.
        assertTrue(sentSince().stream().anyMatch(p -> p instanceof EraActivationPayload a && a.position().y > PLATFORM.getY()));
        var played = Minecraft.getInstance().getSoundManager().getPlayed();
        assertTrue(played.subList(sounds, played.size()).stream()
                .anyMatch(s -> s.getLocation().equals(SoundEvents.GENERIC_EXPLODE.value().getLocation())));
        // The shell's own blast in the same tick spares the platform and the block behind it.
        List<BlockPos> blown = new ArrayList<>(List.of(PLATFORM, PLATFORM.below(), PLATFORM.east()));
        // The blast is centred on the platform and lists three blocks. After the Detonate event
        // only the block east of the platform is left in the list, so the listener has removed the
        // platform and the stone below it.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(level, shot, PLATFORM.getX() + 0.5, PLATFORM.getY() + 0.5,
                PLATFORM.getZ() + 0.5, 2.0f, false, Explosion.BlockInteraction.DESTROY), blown, new ArrayList<>()));
        assertEquals(List.of(PLATFORM.east()), blown);
    }

    @Test
    void otherProjectilesFireOnlyWhenTheirAdapterTakesTheResidual() {
        DynamicProtectionBlockEntity be = platform("snow", 0xFF);
        // The centre of the face, 6/16 of a block above the platform's base, hit from above.
        Vec3 at = new Vec3(PLATFORM.getX() + 0.5, PLATFORM.getY() + 6 / 16.0, PLATFORM.getZ() + 0.5);
        // The refusing dart must run first. An accepting dart spends all eight slots of this
        // shared platform, and the later check for 8 live slots would then fail.
        for (boolean accepted : new boolean[] {false, true}) {
            Dart dart = Dart.TYPE.create(level);
            dart.accepted = accepted;
            dart.setDeltaMovement(new Vec3(0, -1, 0));
            NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(dart, new BlockHitResult(at, Direction.UP, PLATFORM, false)));
            // The adapter is asked in both cases, so the outcome depends only on its answer.
            assertTrue(dart.residualApplied);
            assertEquals(accepted ? 0 : 8, be.countAliveSlots());
        }
        assertTrue(sentSince().stream().anyMatch(p -> p instanceof EraActivationPayload));
    }

    @Test
    void explosionSpendsSectionsAndSparesTheBlockTheyCover() {
        DynamicProtectionBlockEntity be = platform("snow", 0xFF);
        BlockPos support = PLATFORM.below();
        BlockPos beside = support.east();
        level.setBlock(beside, Blocks.STONE.defaultBlockState(), 3);
        // The centre is 2.5 blocks above the platform. The explosion lists the stone support, the
        // platform and the unprotected stone beside the support.
        Explosion explosion = new Explosion(level, null, PLATFORM.getX() + 0.5, support.getY() + 3.5, PLATFORM.getZ() + 0.5, 3.0f,
                false, Explosion.BlockInteraction.DESTROY, List.of(support, PLATFORM, beside));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, explosion.getToBlow(), new ArrayList<>()));
        // Detonate runs first, so the listener can take blocks off the list before
        // finalizeExplosion breaks whatever remains.
        explosion.finalizeExplosion(false);

        assertEquals(0, be.countAliveSlots());
        assertTrue(level.getBlockState(support).is(Blocks.STONE));
        assertTrue(level.getBlockState(PLATFORM).getBlock() instanceof DynamicProtectionBlock);
        // The stone beside the support is not covered by any section and is destroyed.
        assertTrue(level.getBlockState(beside).isAir());
        assertTrue(sentSince().stream().anyMatch(p -> p instanceof EraActivationPayload));
    }

    @Test
    void platformOnAContraptionFiresAndTheContraptionBlockIsUpdated() {
        // The platform is built in the level first so that its slots are filled. The level block
        // is then cleared at 389, so only the contraption's copy is left to fire.
        platform("kontakt_5", 0b11);
        Contraption contraption = new Contraption() { };
        contraption.captureBlocks(level, PLATFORM, List.of(PLATFORM));
        AbstractContraptionEntity entity = new AbstractContraptionEntity(EntityType.PIG, level) { };
        // The entity stands at the platform's corner, and the shot starts 0.8 above it, falling
        // 0.5 per tick.
        entity.setPos(Vec3.atLowerCornerOf(PLATFORM));
        entity.setContraption(contraption);
        level.setBlock(PLATFORM, Blocks.AIR.defaultBlockState(), 3);

        AbstractCannonProjectile shot = apShot();
        shot.setPos(Vec3.atLowerCornerOf(PLATFORM).add(0.5, 0.8, 0.5));
        shot.setDeltaMovement(new Vec3(0, -0.5, 0));
        // As EraContraptionProjectileMixin does when the shot meets the contraption entity.
        assertEquals(Boolean.TRUE, EraContraptionImpact.impact(shot, entity));
        StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(BlockPos.ZERO);
        // Both spent slots are cleared from the stored block data, and the block state's slot
        // property is cleared as well.
        assertEquals(0, info.nbt().getInt("era_mask"));
        assertFalse(info.state().getValue(DynamicProtectionBlock.SLOT_1));
        // The payload carries the same state instance the contraption now stores, so the client is
        // told the updated block.
        assertTrue(sentSince().stream().anyMatch(p -> p instanceof EraContraptionPayload c && c.state() == info.state()));
    }

    @Test
    void uncoveredSlotsWeakThreatsAndTheConfigSwitchLeaveThePlatform() {
        // Only the slot with v below one half is filled: a hit on the other half finds no
        // section, and a weak shot stays below the activation threshold.
        DynamicProtectionBlockEntity be = platform("kontakt_5", 0b01);
        assertEquals(KinematicOutcome.PENETRATE, shoot(apShot(), 0.5, 0.75, 0.5).kinematics());
        assertEquals(KinematicOutcome.PENETRATE, shoot(apShot(), 0.5, 0.25, 0.1).kinematics());
        // Neither pass-through spent the filled slot.
        assertEquals(1, be.countAliveSlots());
        var enabled = ArconConfigs.server().dynamicProtection.enabled;
        // The value is set back in finally, so later tests run with the feature on even if the
        // assertion fails.
        enabled.raw().set(false);
        try {
            // With the switch off, impact returns null and leaves the shot to its normal handling.
            assertNull(shoot(apShot(), 0.5, 0.25, 0.5));
        } finally {
            enabled.raw().set(true);
        }
        assertEquals(1, be.countAliveSlots());
        // The same shot that returned null with the switch off is stopped once it is back on. So
        // the null came from the switch and not from the shot or the slot.
        assertEquals(KinematicOutcome.STOP, shoot(apShot(), 0.5, 0.25, 0.5).kinematics());
        assertTrue(sentSince().stream().anyMatch(p -> p instanceof EraActivationPayload));
    }

    @Test
    void catastrophicOvermatchDestroysAPlatformThatAllowsIt() {
        platform("kontakt_5", 0b11);
        AbstractCannonProjectile shot = apShot();
        // At 10 blocks per tick the threat is 1100, over 2.5 times Kontakt-5's rating of 300:
        // the platform is destroyed and the shot keeps its mass.
        assertEquals(KinematicOutcome.PENETRATE, shoot(shot, 0.5, 0.5, 10).kinematics());
        // The platform block itself is gone, not just its slots.
        assertTrue(level.getBlockState(PLATFORM).isAir());
        assertEquals(20.0f, shot.getProjectileMass());
    }
}
