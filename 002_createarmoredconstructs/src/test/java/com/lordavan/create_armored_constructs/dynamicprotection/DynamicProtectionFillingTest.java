/*
 * Filling protection platforms: a profile or element item used on a platform's face fills
 * the slot under the hit, a taken slot, a foreign or an unknown profile changes nothing, a
 * sneaking wrench gives a section back and a wrench turns the platform. Also the rules they rest
 * on: profile lookup by item and id, and the slot layout's mapping of a hit on any facing and
 * rotation.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DynamicProtectionFillingTest {
    private static final BlockPos SUPPORT = new BlockPos(3010, 100, 0);
    private static final BlockPos PLATFORM = SUPPORT.above();
    private static final double TOP = 101 + 3 / 16.0;
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void boot() {
        level = ArconTestHost.boot().level();
        player = ArconTestHost.boot().serverPlayer();
    }

    @AfterEach
    void restore() {
        player.setShiftKeyDown(false);
        player.getInventory().clearContent();
        level.setBlock(PLATFORM, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(SUPPORT, Blocks.AIR.defaultBlockState(), 3);
    }

    private static DynamicProtectionBlockEntity mount() {
        level.setBlock(SUPPORT, Blocks.STONE.defaultBlockState(), 3);
        use(new ItemStack(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_ITEM.get()), SUPPORT, new Vec3(3010.5, 101, 0.5));
        return (DynamicProtectionBlockEntity) level.getBlockEntity(PLATFORM);
    }

    private static void use(ItemStack stack, BlockPos pos, Vec3 at) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(at, Direction.UP, pos, false));
    }

    private static ItemStack item(Item item, int count) {
        return new ItemStack(item, count);
    }

    @Test
    void itemsFillTheSlotUnderTheHitAndTheWrenchTakesItBack() {
        DynamicProtectionBlockEntity be = mount();
        ItemStack snow = item(CreateArmoredConstructs.DYNAMIC_PROTECTION_ELEMENT_SNOW.get(), 4);
        // u 0.375, v 0.75 on the 4 by 2 default layout: column 1, row 1, slot 5.
        Vec3 slot5 = new Vec3(3010.375, TOP, 0.75);
        use(snow, PLATFORM, slot5);
        assertTrue(be.isSlotAlive(5));
        assertTrue(level.getBlockState(PLATFORM).getValue(DynamicProtectionBlock.SLOT_6));
        assertEquals(3, snow.getCount());
        // A taken slot takes nothing more.
        use(snow, PLATFORM, slot5);
        assertEquals(3, snow.getCount());
        assertEquals(1, be.countAliveSlots());

        // A sneaking wrench on the face gives the section back.
        player.setShiftKeyDown(true);
        use(AllItems.WRENCH.asStack(), PLATFORM, slot5);
        assertFalse(be.isSlotAlive(5));
        assertFalse(level.getBlockState(PLATFORM).getValue(DynamicProtectionBlock.SLOT_6));
        assertTrue(player.getInventory().contains(snow));
        // The plain wrench turns the platform a quarter.
        player.setShiftKeyDown(false);
        use(AllItems.WRENCH.asStack(), PLATFORM, slot5);
        assertEquals(1, level.getBlockState(PLATFORM).getValue(DynamicProtectionBlock.ROTATION));
    }

    @Test
    void profilesDoNotMixAndUnknownProfilesDoNothing() {
        DynamicProtectionBlockEntity be = mount();
        use(item(CreateArmoredConstructs.DYNAMIC_PROTECTION_ELEMENT_SNOW.get(), 1), PLATFORM, new Vec3(3010.1, TOP, 0.1));
        // A live snow section keeps ARAT-1 out.
        ItemStack arat = item(CreateArmoredConstructs.DYNAMIC_PROTECTION_ARAT_1.get(), 2);
        use(arat, PLATFORM, new Vec3(3010.75, TOP, 0.75));
        assertEquals(2, arat.getCount());
        assertEquals(DynamicProtectionData.DEFAULT_PROFILE_ID, be.getProfileId());
        // Once empty, the platform takes ARAT-1 on its 2 by 2 layout: the hit lands in slot 3.
        player.setShiftKeyDown(true);
        use(AllItems.WRENCH.asStack(), PLATFORM, new Vec3(3010.1, TOP, 0.1));
        player.setShiftKeyDown(false);
        use(arat, PLATFORM, new Vec3(3010.75, TOP, 0.75));
        assertEquals(ResourceLocation.fromNamespaceAndPath("arcon", "arat_1"), be.getProfileId());
        assertEquals(0b1000, be.occupiedMask());
        assertEquals(1, arat.getCount());
        // A profile item whose profile the data does not hold fills nothing.
        ItemStack unknown = new ItemStack(new DynamicProtectionProfileItem(
                ResourceLocation.fromNamespaceAndPath("arcon", "no_such_profile"), new Item.Properties()));
        use(unknown, PLATFORM, new Vec3(3010.25, TOP, 0.25));
        assertEquals(0b1000, be.occupiedMask());
        assertEquals(1, unknown.getCount());
    }

    @Test
    void compactPartsTakeTheSectionsThatFitThemAndEmptyPartsComeOff() {
        level.setBlock(SUPPORT, Blocks.STONE.defaultBlockState(), 3);
        use(item(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X4_ITEM.get(), 1), SUPPORT, new Vec3(3010.5, 101, 0.25));
        DynamicProtectionBlockEntity be = (DynamicProtectionBlockEntity) level.getBlockEntity(PLATFORM);
        // Kontakt-5's lower section spans the whole width of part 0 and fills it; the upper half
        // holds no part.
        ItemStack kontakt = item(CreateArmoredConstructs.DYNAMIC_PROTECTION_KONTAKT_5.get(), 2);
        use(kontakt, PLATFORM, new Vec3(3010.5, TOP, 0.25));
        use(kontakt, PLATFORM, new Vec3(3010.5, TOP, 0.75));
        assertEquals(0b01, be.compactMask(0));
        assertEquals(1, kontakt.getCount());
        assertTrue(level.getBlockState(PLATFORM).getValue(DynamicProtectionBlock.SLOT_4));
        // The sneaking wrench takes the section back, then the empty part, which was the last.
        player.setShiftKeyDown(true);
        use(AllItems.WRENCH.asStack(), PLATFORM, new Vec3(3010.5, TOP, 0.25));
        assertEquals(0, be.compactMask(0));
        assertTrue(player.getInventory().contains(kontakt));
        use(AllItems.WRENCH.asStack(), PLATFORM, new Vec3(3010.5, TOP, 0.25));
        assertTrue(level.getBlockState(PLATFORM).isAir());
        assertTrue(player.getInventory().contains(item(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X4_ITEM.get(), 1)));
        // A quarter part of the 1x2 platform is too small for Kontakt-5 but takes an ARAT-1 section.
        player.setShiftKeyDown(false);
        use(item(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X2_ITEM.get(), 1), SUPPORT, new Vec3(3010.25, 101, 0.25));
        be = (DynamicProtectionBlockEntity) level.getBlockEntity(PLATFORM);
        use(kontakt, PLATFORM, new Vec3(3010.25, TOP, 0.25));
        assertEquals(1, kontakt.getCount());
        use(item(CreateArmoredConstructs.DYNAMIC_PROTECTION_ARAT_1.get(), 1), PLATFORM, new Vec3(3010.25, TOP, 0.25));
        assertEquals(0b01, be.compactMask(0));
    }

    @Test
    void profileItemsResolveToTheirProfileAndUnknownIdsToTheDefault() {
        ResourceLocation arat = ResourceLocation.fromNamespaceAndPath("arcon", "arat_1");
        DynamicProtectionData.DynamicProtectionProfileSpec fromItem = DynamicProtectionData.getProtectionProfile(
                item(CreateArmoredConstructs.DYNAMIC_PROTECTION_ARAT_1.get(), 1));
        assertEquals(arat, fromItem.id());
        assertEquals(4, fromItem.slotLayout().count());
        assertEquals(ResourceLocation.fromNamespaceAndPath("arcon", "dynamic_protection_arat_1"), fromItem.itemId());
        // Element items give the default profile, other items none.
        assertSame(DynamicProtectionData.getDefaultProtectionProfile(), DynamicProtectionData.getProtectionProfile(
                item(CreateArmoredConstructs.DYNAMIC_PROTECTION_ELEMENT_SNOW.get(), 1)));
        assertNull(DynamicProtectionData.getProtectionProfile(new ItemStack(Items.STICK)));
        // Lookups by id never fail: an unknown or missing id gives the default.
        assertEquals(DynamicProtectionData.DEFAULT_PROFILE_ID,
                DynamicProtectionData.getProtectionProfile(ResourceLocation.fromNamespaceAndPath("arcon", "nope")).id());
        assertEquals(DynamicProtectionData.DEFAULT_PROFILE_ID, DynamicProtectionData.getProtectionProfile((ResourceLocation) null).id());
        assertEquals(8, DynamicProtectionData.getDefaultProtectionProfile().slotLayout().count());
    }

    /**
     * For every facing, rotation and attachment offset, the centre of each slot as the platform's
     * shape and models place it maps back to that slot.
     */
    @Test
    void slotLayoutMapsAHitToTheSlotThePlatformShowsThere() {
        BlockPos pos = new BlockPos(3011, 64, 5);
        for (String id : new String[] {"snow", "arat_1", "kontakt_5"}) {
            DynamicProtectionData.SlotLayoutSpec layout = DynamicProtectionData.getProtectionProfile(
                    ResourceLocation.fromNamespaceAndPath("arcon", id)).slotLayout();
            for (Direction facing : Direction.values()) {
                for (int rotation = 0; rotation < 4; rotation++) {
                    for (double offset : new double[] {0.0, -0.5}) {
                        for (DynamicProtectionData.SlotSpec slot : layout.slots()) {
                            double[] p = DynamicProtectionBlock.transformPointWithAttachment((slot.minU() + slot.maxU()) * 8,
                                    3, (slot.minV() + slot.maxV()) * 8, facing, rotation, offset);
                            Vec3 hit = new Vec3(pos.getX() + p[0] / 16, pos.getY() + p[1] / 16, pos.getZ() + p[2] / 16);
                            assertEquals(slot.index(), SlotLayout.hitToSlot(hit, pos, facing, rotation, layout, offset),
                                    id + " " + facing + " " + rotation + " " + offset);
                        }
                    }
                }
            }
        }
    }
}
