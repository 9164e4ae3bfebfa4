/*
 * Part 001's cannon events on a mounted Arcon cannon (a CBC contraption of barrel section, barrel
 * and muzzle, built from placed blocks as a mount assembles it): a BOPS shot joining the level puts
 * the breech on cooldown and later ejects a cartridge (once, though the shot joins again with its
 * chunk), and each server tick drives the breech.
 */
package com.lordavan.create_armored_constructs.cannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannon_control.contraption.MountedBigCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.IBigCannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlockEntity;

/**
 * Builds real CBC mounted cannons from placed Arcon blocks, fires BOPS shots beside them and
 * advances the server with StandInLauncher.tick, then inspects the breech block entity inside the
 * contraption and item entities near the breech. mountCannon places breech section, barrel and
 * muzzle, captures them into a MountedBigCannonContraption, rebuilds their block entities from the
 * captured NBT, clears the world blocks and spawns the mount entity. breech() and load() reach
 * that contraption's block entities by local position: the breech at the origin and the barrel one
 * block north at z -1. Each test uses its own coordinates, discards the items it counts, and
 * discards the cannon in finally.
 */
class ArconCannonEventsTest {
    /** CBC's mounted cannon entity type (CBC registers its own; the stand-in host has none). */
    private static final EntityType<PitchOrientedContraptionEntity> MOUNTED =
            EntityType.Builder.of(PitchOrientedContraptionEntity::new, MobCategory.MISC).sized(1, 1).build("createbigcannons:pitch_contraption");
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        level = ArconTestHost.boot().level();
    }

    /** Breech at the back, barrel (the loading slot) and muzzle ahead to the north, assembled onto a mount at breech. */
    private static PitchOrientedContraptionEntity mountCannon(BlockPos breech) {
        // The breech comes first and is also passed as the anchor, so it becomes local position
        // 0,0,0 and the blocks to its north get negative local z.
        List<BlockPos> blocks = List.of(breech, breech.north(), breech.north(2));
        level.setBlock(breech, ArconCannonBlocks.ARCON_BARREL_SECTION.get().defaultBlockState(), 3);
        // Barrel and muzzle face north, the direction the assembled cannon faces and fires.
        level.setBlock(breech.north(), ArconCannonBlocks.ARCON_CANNON_BARREL.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH), 3);
        level.setBlock(breech.north(2), ArconCannonBlocks.ARCON_CANNON_MUZZLE.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH), 3);
        MountedBigCannonContraption cannon = new MountedBigCannonContraption();
        cannon.captureBlocks(level, breech, blocks);
        // captureBlocks records each block's state and NBT but not live block entities; each entry
        // with NBT is loaded into presentBlockEntities under its local position, which is where
        // breech() and load() look.
        cannon.getBlocks().forEach((local, info) -> {
            if (info.nbt() != null) cannon.presentBlockEntities.put(local, BlockEntity.loadStatic(local, info.state(), info.nbt(), level.registryAccess()));
        });
        // The world copies are removed so that only the contraption's blocks remain, as after a
        // real assembly.
        blocks.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        PitchOrientedContraptionEntity entity = new PitchOrientedContraptionEntity(MOUNTED, level);
        entity.setContraption(cannon);
        entity.setInitialOrientation(Direction.NORTH);
        // The entity sits at the breech's lower corner, so the contraption occupies the same
        // blocks it was captured from.
        entity.setPos(Vec3.atLowerCornerOf(breech));
        level.addFreshEntity(entity);
        return entity;
    }

    private static QuickfiringBreechBlockEntity breech(PitchOrientedContraptionEntity cannon) {
        // Local position 0,0,0 is the anchor, which mountCannon made the breech.
        return (QuickfiringBreechBlockEntity) cannon.getContraption().presentBlockEntities.get(BlockPos.ZERO);
    }

    private static void load(PitchOrientedContraptionEntity cannon) {
        var slot = (IBigCannonBlockEntity) cannon.getContraption().presentBlockEntities.get(new BlockPos(0, 0, -1));
        // Loads a BOPS block with no NBT into the barrel slot as a loaded munition.
        slot.cannonBehavior().loadBlock(new StructureBlockInfo(new BlockPos(0, 0, -1), ArconCannonBlocks.BOPS.get().defaultBlockState(), null));
    }

    /** A BOPS shot leaves the muzzle flying north and joins the level. */
    private static void fire(Vec3 muzzle) {
        // fire() only needs the shot to join the level, which triggers the handlers under test; it
        // is discarded at once so it never moves or hits anything. The velocity of 4 blocks a tick
        // toward -z marks it as flying north.
        ArconBopsProjectile shot = (ArconBopsProjectile) ArconCannonBlocks.BOPS.get().getProjectile(level);
        shot.setPos(muzzle);
        shot.setDeltaMovement(0, 0, -4);
        level.addFreshEntity(shot);
        shot.discard();
    }

    private static List<ItemEntity> items(Vec3 at, net.minecraft.world.item.Item item) {
        // A 4-block cube centred on the point, filtered to the given item.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(at, at).inflate(2), e -> e.getItem().is(item));
    }

    @Test
    void aBopsShotPutsTheBreechOnCooldownAndACartridgeLaterLeavesTheBreechOrLandsBehindTheMuzzle() {
        BlockPos at = new BlockPos(5410, 80, 10);
        PitchOrientedContraptionEntity cannon = mountCannon(at);
        Vec3 breechCentre = Vec3.atCenterOf(at);
        // 30 blocks east of this cannon, with no cannon nearby.
        Vec3 lonelyMuzzle = new Vec3(5440.5, 80.5, 10.5);
        var cartridge = ArconCannonBlocks.CARTRIDGE_ITEM.get();
        try {
            // at.north(3) is the block just ahead of the muzzle at at.north(2), so this shot
            // belongs to the mounted cannon.
            fire(Vec3.atCenterOf(at.north(3)));
            fire(lonelyMuzzle);
            // Right after firing the breech's loading cooldown equals the eject delay.
            assertEquals(ArconCannonEvents.CARTRIDGE_EJECT_DELAY_TICKS, breech(cannon).getLoadingCooldown());
            // One tick short of the delay there is no cartridge; on the delay tick exactly one
            // appears.
            StandInLauncher.tick(ArconCannonEvents.CARTRIDGE_EJECT_DELAY_TICKS - 1);
            assertTrue(items(breechCentre, cartridge).isEmpty());
            StandInLauncher.tick(1);
            List<ItemEntity> ejected = items(breechCentre, cartridge);
            assertEquals(1, ejected.size());
            assertEquals(breechCentre, ejected.get(0).position());
            // Positive z is south, opposite to the shot's northward flight.
            assertTrue(ejected.get(0).getDeltaMovement().z > 0, "thrown back, away from the line of fire");
            // With no breech near it, the cartridge for the lonely shot lands 4 blocks south of
            // where it left, i.e. behind its muzzle.
            List<ItemEntity> behind = items(lonelyMuzzle.add(0, 0, 4), cartridge);
            assertEquals(1, behind.size());
            assertEquals(lonelyMuzzle.add(0, 0, 4), behind.get(0).position());
            // Removed so that later tests counting cartridges or munitions near other cannons do
            // not see them.
            ejected.forEach(ItemEntity::discard);
            behind.forEach(ItemEntity::discard);
        } finally {
            cannon.discard();
        }
    }

    @Test
    void aShotThatJoinsAgainWithItsChunkEjectsNoSecondCartridge() {
        BlockPos at = new BlockPos(5440, 80, 40);
        PitchOrientedContraptionEntity cannon = mountCannon(at);
        ArconBopsProjectile shot = (ArconBopsProjectile) ArconCannonBlocks.BOPS.get().getProjectile(level);
        shot.setPos(Vec3.atCenterOf(at.north(3)));
        shot.setDeltaMovement(0, 0, -4);
        try {
            level.addFreshEntity(shot);
            // Its chunk unloads and loads again while the shot is in flight.
            level.removeEntity(shot);
            level.addFreshEntity(shot);
            shot.discard();
            StandInLauncher.tick(ArconCannonEvents.CARTRIDGE_EJECT_DELAY_TICKS);
            List<ItemEntity> ejected = items(Vec3.atCenterOf(at), ArconCannonBlocks.CARTRIDGE_ITEM.get());
            assertEquals(1, ejected.size());
            ejected.forEach(ItemEntity::discard);
        } finally {
            cannon.discard();
        }
    }

    @Test
    void eachTickAnEmptyBreechOpensAndALoadedOneClosesAfterItsDelay() {
        PitchOrientedContraptionEntity cannon = mountCannon(new BlockPos(5470, 80, 10));
        try {
            // An empty barrel: a few ticks are enough for the breech to open.
            StandInLauncher.tick(3);
            assertTrue(breech(cannon).isOpen());
            load(cannon);
            // After loading, one tick short of the auto-close delay the breech is still open.
            StandInLauncher.tick(ArconCannonEvents.AUTO_CLOSE_DELAY_TICKS - 1);
            assertTrue(breech(cannon).isOpen());
            // Three more ticks carry it past the delay, and by then it is closed.
            StandInLauncher.tick(3);
            assertTrue(breech(cannon).isClosed());
        } finally {
            cannon.discard();
        }
    }

    @Test
    void afterFiringTheBreechStaysShutAndAMunitionLoadedTooSoonIsDropped() {
        BlockPos at = new BlockPos(5500, 80, 10);
        PitchOrientedContraptionEntity cannon = mountCannon(at);
        var bops = ArconCannonBlocks.BOPS_ITEM.get();
        try {
            fire(Vec3.atCenterOf(at.north(3)));
            // Two ticks before the post-fire open delay ends the breech is still closed; four
            // ticks later, two past the delay, it is open.
            StandInLauncher.tick(ArconCannonEvents.POST_FIRE_OPEN_DELAY_TICKS - 2);
            assertTrue(breech(cannon).isClosed());
            StandInLauncher.tick(4);
            assertTrue(breech(cannon).isOpen());

            // Loaded right after the breech reopens, still within the eject cooldown: after one
            // tick the slot is empty again and one BOPS item lies near the breech.
            load(cannon);
            StandInLauncher.tick(1);
            var slot = (IBigCannonBlockEntity) cannon.getContraption().presentBlockEntities.get(new BlockPos(0, 0, -1));
            assertTrue(slot.cannonBehavior().isEmpty());
            List<ItemEntity> dropped = items(Vec3.atCenterOf(at), bops);
            assertEquals(1, dropped.size());
            dropped.forEach(ItemEntity::discard);
            // Let the cartridge eject and discard it so it does not reach other tests.
            StandInLauncher.tick(ArconCannonEvents.CARTRIDGE_EJECT_DELAY_TICKS);
            items(Vec3.atCenterOf(at), ArconCannonBlocks.CARTRIDGE_ITEM.get()).forEach(ItemEntity::discard);
        } finally {
            cannon.discard();
        }
    }
}
