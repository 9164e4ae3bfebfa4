/*
 * The mod's advancements: assembling the industrial furnace with a wrench, a confirmed armor
 * penetration (as the CBC collision mixin confirms it), crafting RHA in a mechanical crafter (as the
 * crafter mixin triggers it) and mining chromite ore; and the rules that decide who gets them.
 */
package com.lordavan.create_armored_constructs.advancement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockLayout;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shot.APShotProjectile;

/**
 * Drives the four arcon advancements through the shared test host's server player, then asks that
 * player's advancement tracker whether each criterion was granted. CRITERIA pairs each advancement
 * path with its criterion name, and awarded reads the pair at an index. Each test begins and ends
 * with all four criteria revoked. Blocks set through place are recorded so tearDown can turn them
 * back into air, and the main hand is emptied. This keeps one test's grants, wrench or blocks from
 * affecting the next test on the same player and level.
 */
class ArconAdvancementTest {
    /**
     * The order is fixed because awarded(int) indexes this array: 0 is the furnace, 1 armor
     * penetration, 2 crafted RHA and 3 mined chromite ore.
     */
    private static final String[][] CRITERIA = {{"industrial_furnace", "assembled"}, {"armor_penetration", "penetrated"},
            {"crafted_rha", "crafted"}, {"mined_chromite_ore", "mined"}};

    private ServerLevel level;
    private ServerPlayer player;
    /**
     * Only blocks set through place are listed here, so only those are reset to air in tearDown.
     */
    private final List<BlockPos> placed = new ArrayList<>();

    @BeforeEach
    void setUp() {
        level = ArconTestHost.boot().level();
        player = ArconTestHost.boot().serverPlayer();
        // Revoking up front too means a grant left on the shared player by an earlier run cannot
        // make an assertTrue pass without the action.
        revokeAll();
    }

    @AfterEach
    void tearDown() {
        revokeAll();
        // Without this, the wrench given in the first test would still be held when the next test
        // starts.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        placed.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL));
    }

    private void revokeAll() {
        // Revokes by criterion name, so each advancement's named criterion is cleared without
        // touching anything else.
        for (String[] c : CRITERIA) player.getAdvancements().revoke(advancement(c[0]), c[1]);
    }

    private AdvancementHolder advancement(String path) {
        // The id is built in the "arcon" namespace from the path and looked up in the server's
        // advancement manager.
        return level.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("arcon", path));
    }

    private boolean awarded(int index) {
        return player.getAdvancements().hasAwarded(advancement(CRITERIA[index][0]), CRITERIA[index][1]);
    }

    private void place(BlockPos pos, Block block) {
        placed.add(pos);
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Test
    void furnacePenetrationCrafterAndMiningEachAward() {
        // The furnace: 18 casing blocks, wrenched on the controller's front face.
        BlockPos controller = new BlockPos(6020, 64, 0);
        // Each layout-local part is mapped to its world position around the controller facing
        // north, and every part gets the multiblock block.
        for (BlockPos local : FurnaceMultiblockLayout.localParts(level))
            place(FurnaceMultiblockLayout.worldPos(controller, local, Direction.NORTH), CreateArmoredConstructs.FURNACE_MULTIBLOCK.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
        // The wrench is used on the controller's north face with a hit at its centre, through the
        // same server path as a right click.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(controller), Direction.NORTH, controller, false));
        assertTrue(awarded(0), "industrial furnace");

        // A shot fired by the player penetrates hull armor: the collision mixin confirms it.
        BlockPos hull = new BlockPos(6030, 64, 0);
        place(hull, CreateArmoredConstructs.HULL_ROLLED_SNOW.get());
        // This shot is created but never fired; awardConfirmed only needs its owner.
        APShotProjectile shot = new APShotProjectile(CBCEntityTypes.AP_SHOT.get(), level);
        shot.setOwner(player);
        // Checking armor() first shows that the hull block counts as armor, so a missing award
        // cannot come from the block choice.
        assertTrue(ArmorPenetrationAdvancement.armor(level, level.getBlockState(hull), hull));
        ArmorPenetrationAdvancement.awardConfirmed(shot);
        assertTrue(awarded(1), "armor penetration");

        // The crafter mixin triggers the criterion for the crafter's owner.
        ArconCriteria.CRAFTED_RHA.get().trigger(player);
        assertTrue(awarded(2), "crafted RHA");

        // Mining chromite ore.
        BlockPos ore = new BlockPos(6031, 64, 0);
        place(ore, CreateArmoredConstructs.CHROMITE_ORE.get());
        // destroyBlock goes through the player's normal break path, so the mined criterion sees
        // both the block and the player.
        player.gameMode.destroyBlock(ore);
        assertTrue(awarded(3), "mined chromite ore");
    }

    @Test
    void onlyTheConfiguredBlockAndAKnownShooterCount() {
        BlockPos nickel = new BlockPos(6032, 64, 0);
        place(nickel, CreateArmoredConstructs.NICKEL_ORE.get());
        player.gameMode.destroyBlock(nickel);
        // Nickel ore takes the same break path as chromite and must not grant the criterion,
        // because only the configured block counts.
        assertFalse(awarded(3), "another ore does not count");

        // No owner and no stored shooter: nobody is credited.
        APShotProjectile stray = new APShotProjectile(CBCEntityTypes.AP_SHOT.get(), level);
        // The shot has no owner and never went through inherit, so awardConfirmed finds no player
        // to credit.
        ArmorPenetrationAdvancement.awardConfirmed(stray);
        assertFalse(awarded(1));
        assertFalse(ArmorPenetrationAdvancement.armor(level, Blocks.STONE.defaultBlockState(), nickel), "stone is no armor");

        // A secondary entity spawned while the player's shot is the source inherits its shooter.
        APShotProjectile shot = new APShotProjectile(CBCEntityTypes.AP_SHOT.get(), level);
        shot.setOwner(player);
        // While this try-with-resources scope is open, the player's shot is the current source,
        // and inherit copies its shooter onto stray.
        try (ArmorPenetrationAdvancement.SourceScope ignored = ArmorPenetrationAdvancement.scope(shot)) {
            ArmorPenetrationAdvancement.inherit(stray);
        }
        APShotProjectile later = new APShotProjectile(CBCEntityTypes.AP_SHOT.get(), level);
        // The scope is already closed here, so inherit finds no source and later gets no shooter.
        ArmorPenetrationAdvancement.inherit(later);
        ArmorPenetrationAdvancement.awardConfirmed(later);
        assertFalse(awarded(1), "the scope is closed");
        // stray keeps the shooter it inherited inside the scope, so confirming it credits the
        // player.
        ArmorPenetrationAdvancement.awardConfirmed(stray);
        assertTrue(awarded(1));
    }
}
