/*
 * Power links: the power generator item selects the optics blocks it is used on (a second use
 * deselects), the client outlines the selection while the item is held, and using the item on a
 * generator or placing a generator with it links the selection within 20 blocks.
 */
package com.lordavan.create_armored_constructs.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PowerGeneratorBlockItemTest {

    private static StandInLauncher.Handle host;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    private Vec3 clientPlayerPos;

    @BeforeEach
    void remember() {
        clientPlayerPos = host.localPlayer().position();
    }

    @AfterEach
    void putBack() {
        host.localPlayer().setPos(clientPlayerPos);
        host.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.localPlayer().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.serverPlayer().clearMessages();
    }

    private static void set(BlockPos pos, Block block) {
        host.level().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The server player uses the stack in its main hand on the block at pos (or on the air there). */
    private static InteractionResult use(ItemStack stack, BlockPos pos) {
        ServerPlayer player = host.serverPlayer();
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, host.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static IPowerableBlockEntity consumer(BlockPos pos) {
        return (IPowerableBlockEntity) host.level().getBlockEntity(pos);
    }

    private static String lastMessage() {
        return host.serverPlayer().getLastClientMessage().getString();
    }

    @Test
    void selectsConsumersAndLinksThemWhenTheGeneratorIsPlaced() {
        BlockPos aim = new BlockPos(7000, 64, 0), cam = aim.east(), thermal = aim.west();
        set(aim, CreateArmoredConstructs.AIMING_MODULE.get());
        set(cam, CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT.get());
        set(thermal, CreateArmoredConstructs.THERMAL_VISION_MODULE.get());
        ItemStack item = new ItemStack(CreateArmoredConstructs.POWER_GENERATOR_ITEM.get(), 2);

        for (BlockPos pos : List.of(aim, cam, thermal, thermal)) assertEquals(InteractionResult.CONSUME, use(item, pos));
        assertEquals(List.of(aim, cam), PowerGeneratorBlockItem.getSelectedBlocks(item));

        // While held, the client outlines the two selected blocks.
        host.localPlayer().setItemInHand(InteractionHand.MAIN_HAND, item.copy());
        for (int i = 0; i < 3; i++) Outliner.getInstance().remove("arcon_generator_link_" + i);
        host.tick(1);
        assertTrue(Outliner.getInstance().getOutlines().containsKey("arcon_generator_link_1"));

        BlockPos generator = aim.south(5);
        assertEquals(InteractionResult.CONSUME, use(item, generator));
        assertTrue(host.level().getBlockState(generator).is(CreateArmoredConstructs.POWER_GENERATOR.get()));
        assertEquals(generator, consumer(aim).getConnectedGenerator());
        assertEquals(generator, consumer(cam).getConnectedGenerator());
        assertNull(consumer(thermal).getConnectedGenerator());
        assertTrue(PowerGeneratorBlockItem.getSelectedBlocks(item).isEmpty());
        assertTrue(lastMessage().endsWith(": 2"), lastMessage());
    }

    @Test
    void linksOnlyWithinTwentyBlocksAndWarnsByDistance() {
        BlockPos generator = new BlockPos(7040, 64, 0), near = generator.east(3), far = generator.east(25);
        set(generator, CreateArmoredConstructs.POWER_GENERATOR.get());
        set(near, CreateArmoredConstructs.THERMAL_VISION_MODULE.get());
        set(far, CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT.get());
        ItemStack item = new ItemStack(CreateArmoredConstructs.POWER_GENERATOR_ITEM.get(), 2);
        PowerGeneratorBlockItem.setSelectedBlocks(item, List.of(near, far, generator.east(18)));

        // The client colours the outlines by distance from the player: yellow, orange past 15, red past 20.
        host.localPlayer().setPos(Vec3.atCenterOf(generator));
        host.localPlayer().setItemInHand(InteractionHand.MAIN_HAND, item.copy());
        host.tick(1);
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) colours[i] = Outliner.getInstance().edit("arcon_generator_link_" + i).orElseThrow().getColor();
        assertEquals(List.of(0xFFCB74, 0xFF3333, 0xFF7F00), List.of(colours[0], colours[1], colours[2]));

        // Used on the generator: the near block links, the far one is refused with a message.
        use(item, generator);
        assertEquals(generator, consumer(near).getConnectedGenerator());
        assertNull(consumer(far).getConnectedGenerator());
        assertTrue(host.serverPlayer().getDisplayedMessages().stream().anyMatch(m -> !m.overlay()
                && m.message().getString().contains("20")));
        assertTrue(PowerGeneratorBlockItem.getSelectedBlocks(item).isEmpty());

        // Placing a generator when every selected block is out of range is refused.
        PowerGeneratorBlockItem.setSelectedBlocks(item, List.of(far));
        assertEquals(InteractionResult.FAIL, use(item, far.west(21)));
        assertTrue(host.level().getBlockState(far.west(21)).isAir());
        assertEquals(List.of(far), PowerGeneratorBlockItem.getSelectedBlocks(item));
    }
}
