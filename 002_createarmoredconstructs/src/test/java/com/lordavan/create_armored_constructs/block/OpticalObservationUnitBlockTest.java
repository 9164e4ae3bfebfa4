/*
 * Optical observation unit: an aiming module used with the unit's item becomes a pairing target
 * (named by the HUD while the item is held), the unit placed from that item pairs with it, two
 * units side by side form a pair that the wrench tilts together (also once a structure holding the
 * pair is mirrored), and breaking one half restores its partner and unpairs its aiming modules.
 */
package com.lordavan.create_armored_constructs.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.OpticalObservationUnitBlock.Part;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllItems;

import java.util.List;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tests share one booted host and its server level, and nothing here clears placed blocks
 * between tests, so each test builds at its own x coordinates (7200, 7210, 7220, 7230, 7240) to
 * keep its units from meeting another test's.
 */
class OpticalObservationUnitBlockTest {

    private static StandInLauncher.Handle host;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    /**
     * Empties both players' main hands after each test, so a unit stack or wrench left from one
     * test is not what the next test's item uses or HUD render see.
     */
    @AfterEach
    void putBack() {
        host.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.localPlayer().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** The server player (facing south, so units face north) uses the stack on the block or air at pos. */
    private static void use(ItemStack stack, BlockPos pos) {
        ServerPlayer player = host.serverPlayer();
        // The stack goes into the main hand before the use, so the hand and the stack passed to
        // useItemOn are the same object. The assertions then read pairing targets back from that
        // stack.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit aims at the centre of pos on its UP face. On a module, the item treats the block
        // as a target. On air, which is replaceable, a placed unit lands at pos itself rather than
        // above it.
        player.gameMode.useItemOn(player, host.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static ItemStack units() {
        // Eight units are enough for the up to three placements a test makes from one stack.
        return new ItemStack(CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT_ITEM.get(), 8);
    }

    private static BlockState state(BlockPos pos) {
        return host.level().getBlockState(pos);
    }

    private static AimingModuleBlockEntity module(BlockPos pos) {
        // The cast fails with a ClassCastException if the block entity at pos is not an aiming
        // module, which turns a wrong block into a clear test failure.
        return (AimingModuleBlockEntity) host.level().getBlockEntity(pos);
    }

    private static OpticalObservationUnitBlockEntity unit(BlockPos pos) {
        return (OpticalObservationUnitBlockEntity) host.level().getBlockEntity(pos);
    }

    @Test
    void pairsWithTargetsAndNeighbourAndUnpairsWhenBroken() {
        // The module stands four blocks south of the units, so it cannot merge with them. The
        // right unit is one block east of left, beside it across the north-facing unit.
        BlockPos aim = new BlockPos(7200, 64, 4), left = new BlockPos(7200, 64, 0), right = left.east();
        BlockState module = CreateArmoredConstructs.AIMING_MODULE.get().defaultBlockState();
        host.level().setBlock(aim, module, Block.UPDATE_ALL);
        host.tick(1);
        ItemStack stack = units();
        // Used on an aiming module, the unit item records that module's position on the stack
        // instead of placing a unit.
        use(stack, aim);
        assertEquals(List.of(aim), OpticalObservationUnitBlock.getPairingTargets(stack));

        // Held on the client, the item's target is named above the hotbar.
        host.localPlayer().setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        // The graphics object is built with no buffer; drawnText collects every string the HUD
        // listener draws when the hotbar layer's Post event is posted.
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), null);
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, DeltaTracker.ONE, VanillaGuiLayers.HOTBAR));
        // Exactly one drawn string means only the target line is rendered. The full list goes into
        // the failure message of the next assertion.
        assertEquals(1, graphics.drawnText.size());
        assertTrue(graphics.drawnText.get(0).contains("linked_with"), graphics.drawnText.toString());

        // Placing from a stack with targets pairs both ways: the module records the new unit as
        // its camera, the unit records the module as a consumer, and the stack's target list is
        // emptied.
        use(stack, left);
        assertEquals(left, module(aim).getPairedCamera());
        assertEquals(Set.of(aim), unit(left).getLinkedConsumers());
        assertTrue(OpticalObservationUnitBlock.getPairingTargets(stack).isEmpty());

        // The unit placed east of a single unit merges with it: the earlier unit becomes LEFT and
        // the new one RIGHT.
        use(stack, right);
        assertEquals(Part.LEFT, state(left).getValue(OpticalObservationUnitBlock.PART));
        assertEquals(Part.RIGHT, state(right).getValue(OpticalObservationUnitBlock.PART));

        // Only the right half is wrenched, yet both halves must end up DOWNY, so the tilt reaches
        // the partner.
        use(new ItemStack(AllItems.WRENCH.get()), right);
        assertTrue(state(left).getValue(OpticalObservationUnitBlock.DOWNY) && state(right).getValue(OpticalObservationUnitBlock.DOWNY));

        // The hand is emptied so the wrench from the tilt step is not the tool that breaks the
        // block.
        host.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.serverPlayer().gameMode.destroyBlock(left);
        assertEquals(Part.SINGLE, state(right).getValue(OpticalObservationUnitBlock.PART));
        assertNull(module(aim).getPairedCamera());
    }

    @Test
    void mergesOnlyWithASingleNeighbourOfTheSameTilt() {
        BlockPos first = new BlockPos(7210, 64, 0), second = first.east(), third = second.east();
        ItemStack stack = units();
        // The first two pair. The third stays SINGLE because its only neighbour already belongs to
        // a pair.
        for (BlockPos pos : List.of(first, second, third)) use(stack, pos);
        assertEquals(Part.RIGHT, state(second).getValue(OpticalObservationUnitBlock.PART));
        assertEquals(Part.SINGLE, state(third).getValue(OpticalObservationUnitBlock.PART));

        BlockPos tilted = new BlockPos(7220, 64, 0), level = tilted.east();
        use(stack, tilted);
        // The first unit is tilted before its neighbour is placed. The level unit then has a
        // different DOWNY value, so neither merges.
        use(new ItemStack(AllItems.WRENCH.get()), tilted);
        use(stack, level);
        assertEquals(Part.SINGLE, state(tilted).getValue(OpticalObservationUnitBlock.PART));
        assertEquals(Part.SINGLE, state(level).getValue(OpticalObservationUnitBlock.PART));
    }

    @Test
    void aMirroredPairStillTiltsAndRestoresItsPartner() {
        BlockPos left = new BlockPos(7240, 64, 0), right = left.east();
        ItemStack stack = units();
        use(stack, left);
        use(stack, right);
        // Mirrored front to back (x flipped), as a structure places it: each half's mirrored state
        // stands where the other half stood.
        BlockState leftHalf = state(left), rightHalf = state(right);
        // Each position receives the other half's mirrored state. The wrench and break below must
        // therefore find the partner from the mirrored states alone.
        host.level().setBlock(left, rightHalf.mirror(Mirror.FRONT_BACK), Block.UPDATE_ALL);
        host.level().setBlock(right, leftHalf.mirror(Mirror.FRONT_BACK), Block.UPDATE_ALL);

        use(new ItemStack(AllItems.WRENCH.get()), left);
        assertTrue(state(right).getValue(OpticalObservationUnitBlock.DOWNY));
        host.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.serverPlayer().gameMode.destroyBlock(right);
        assertEquals(Part.SINGLE, state(left).getValue(OpticalObservationUnitBlock.PART));
    }

    @Test
    void repairingMovesTheModuleAndSkipsTargetsThatAreNoLongerModules() {
        // The new unit is three blocks from the old one, and the third stack's unit three more, so
        // no placement merges with an existing unit.
        BlockPos aim = new BlockPos(7230, 64, 4), gone = aim.east(), oldUnit = new BlockPos(7230, 64, 0), newUnit = oldUnit.east(3);
        // Both positions start as aiming modules, so both can be recorded as targets of the second
        // stack.
        for (BlockPos pos : List.of(aim, gone))
            host.level().setBlock(pos, CreateArmoredConstructs.AIMING_MODULE.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemStack first = units();
        use(first, aim);
        use(first, oldUnit);

        ItemStack second = units();
        // The second stack targets a module that is already paired with the old unit, plus the one
        // about to be replaced.
        use(second, aim);
        use(second, gone);
        // The replacement makes one recorded target no longer an aiming module. The placement
        // below must skip it while still re-pairing the first module.
        host.level().setBlock(gone, CreateArmoredConstructs.THERMAL_VISION_MODULE.get().defaultBlockState(), Block.UPDATE_ALL);
        use(second, newUnit);
        assertEquals(newUnit, module(aim).getPairedCamera());
        assertEquals(Set.of(aim), unit(newUnit).getLinkedConsumers());
        // Re-pairing moves the module. The old unit loses it from its consumers instead of keeping
        // a stale link.
        assertTrue(unit(oldUnit).getLinkedConsumers().isEmpty());
        assertTrue(OpticalObservationUnitBlock.getPairingTargets(second).isEmpty());

        // A stack whose only target is no longer a module pairs nothing and keeps its targets.
        ItemStack third = units();
        // The target is written straight onto the stack, bypassing the use that would check the
        // block.
        OpticalObservationUnitBlock.addPairingTarget(third, gone);
        use(third, newUnit.east(3));
        assertTrue(unit(newUnit.east(3)).getLinkedConsumers().isEmpty());
        assertEquals(List.of(gone), OpticalObservationUnitBlock.getPairingTargets(third));
    }
}
