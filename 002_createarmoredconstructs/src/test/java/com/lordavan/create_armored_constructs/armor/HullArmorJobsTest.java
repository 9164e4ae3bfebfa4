/*
 * The hull armor jobs run from the start: placing and picking hulls with their variant and damage,
 * mining them (only a pickaxe drops them), the variant screen, painted hulls, heat, scale and
 * rust, damage-aware ingredients and names, damage moving with the armor, camo armor, impact dust,
 * air drag and the client side. Blocks are used in x 1000..1999, z 0..499 (the rules test uses
 * z 500..999).
 */
package com.lordavan.create_armored_constructs.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRecord;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalTransfer;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.armor.thermal.ContraptionThermalAccess;
import com.lordavan.create_armored_constructs.armor.thermal.ContraptionThermalData;
import com.lordavan.create_armored_constructs.armor.thermal.ContraptionThermalScheduler;
import com.lordavan.create_armored_constructs.armor.thermal.PistonThermalTransfer;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalHullArmorBlock;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.block.PaintedHullArmorBlock;
import com.lordavan.create_armored_constructs.block.PaintedHullBlockItem;
import com.lordavan.create_armored_constructs.client.armor.ArmorVariantScreen;
import com.lordavan.create_armored_constructs.compat.sable.ArmorAirDrag;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.client.cookoff.ArmorImpactDustParticle;
import com.lordavan.create_armored_constructs.network.SelectArmorVariantPayload;
import com.lordavan.create_armored_constructs.registry.ArconPaintPalette;
import com.lordavan.create_armored_constructs.registry.ArconPaintedContent;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.serialization.JsonOps;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllKeys;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.foundation.block.connected.CTModel;
import com.simibubi.create.foundation.item.TooltipModifier;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests hull armor features against the live server level, server player and client of one booted
 * host, which all tests share through static fields. Before each test the player's hand items are
 * copied, and after it they are put back. Helpers build hull stacks with a variant and a damage
 * record, place them the way a right click does, and change a server config value only while a
 * block of work runs. Tests either set blocks directly or act as the player, tick the host so the
 * thermal simulation runs, and read results from block-state properties or thermal snapshots.
 * Where a mixin would normally act, the test calls the mod's hook directly, and each test uses its
 * own coordinates.
 */
class HullArmorJobsTest {
    /**
     * The handle is kept to tick the world and to reach the client player and the mod event bus.
     */
    private static StandInLauncher.Handle host;
    private static ServerLevel level;
    private static ServerPlayer player;
    private ItemStack mainBefore;
    private ItemStack offBefore;

    @BeforeAll
    static void boot() {
        // Booted once for the class; every test below shares this level and player.
        host = ArconTestHost.boot();
        level = host.level();
        player = host.serverPlayer();
    }

    @BeforeEach
    void keepPlayer() {
        // Copies are stored because tests replace and change what the player holds; restorePlayer
        // puts these copies back after each test.
        mainBefore = player.getMainHandItem().copy();
        offBefore = player.getOffhandItem().copy();
    }

    @AfterEach
    void restorePlayer() {
        player.setItemInHand(InteractionHand.MAIN_HAND, mainBefore);
        player.setItemInHand(InteractionHand.OFF_HAND, offBefore);
    }

    // ---- helpers ----

    private static Block block(String path) {
        // Painted hulls have no static field, so they are found by their registry path, which
        // combines the material and colour.
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("arcon", path));
    }

    /** A hull item with a variant and, when scale > 0, a damage record. */
    private static ItemStack hull(Block block, int variant, double scale, double rust) {
        ItemStack stack = new ItemStack(block);
        ArmorVariantSelection.set(stack, variant);
        // The placed-block test later reads this record's scale and rust back exactly, both from
        // the pick-block stack and from the drop.
        ArmorDamage.write(stack, new ArmorThermalRecord(scale, rust, 1));
        return stack;
    }

    /** The player uses the stack on the top face of the block below pos, as a right click does. */
    private static void placeFromHand(BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos below = pos.below();
        // Using an item needs a face to click on, so an empty space below is filled with stone;
        // flag 3 is Block.UPDATE_ALL.
        if (level.getBlockState(below).isAir()) level.setBlock(below, Blocks.STONE.defaultBlockState(), 3);
        // The hit is the centre of the top face of the block below, so the block is placed at pos.
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(below).add(0, 0.5, 0), Direction.UP, below, false));
    }

    /** Runs the work with a server config value set, then puts the value back. */
    private static <T> void withConfig(ModConfigSpec.ConfigValue<T> value, T setting, Runnable work) {
        T before = value.get();
        value.set(setting);
        try {
            work.run();
        } finally {
            // Restored in finally, so a failed assertion inside work still leaves the default
            // value for later tests.
            value.set(before);
        }
    }

    private static ArmorThermalRecord record(BlockPos pos) {
        // Returns the thermal record for the block's current state at pos.
        return ArmorThermalSystem.snapshot(level, pos, level.getBlockState(pos));
    }

    // ---- the jobs ----

    @Test
    void placedHullKeepsVariantAndDamageThroughPickAndDrop() {
        BlockPos pos = new BlockPos(1010, 100, 10);
        placeFromHand(pos, hull(CreateArmoredConstructs.HULL_BORON_SNOW.get(), 2, 0.6, 0.3));
        BlockState state = level.getBlockState(pos);
        assertEquals(2, state.getValue(HullArmorBlock.VARIANT));
        // The record's scale of 0.6 is shown in the block state as stage 4, and its rust of 0.3 as
        // stage 2.
        assertEquals(4, state.getValue(ThermalHullArmorBlock.SCALE));
        assertEquals(2, state.getValue(ThermalHullArmorBlock.RUST));
        assertEquals(1, state.getValue(ThermalHullArmorBlock.PATTERN));

        // Both the pick-block stack and the loot-table drop must carry the variant and the exact
        // record.
        ItemStack picked = state.getCloneItemStack(new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false), level, pos, player);
        List<ItemStack> drops = Block.getDrops(state, level, pos, null);
        assertEquals(1, drops.size());
        for (ItemStack stack : List.of(picked, drops.get(0))) {
            assertTrue(stack.is(CreateArmoredConstructs.HULL_BORON_SNOW.get().asItem()));
            assertEquals(2, ArmorVariantSelection.get(stack));
            // The exact record, not the stage the block state rounds it to.
            assertEquals(0.6, ArmorDamage.read(stack).scale, 1e-9);
            assertEquals(0.3, ArmorDamage.read(stack).rust, 1e-9);
        }
    }

    @Test
    void hullMinedByHandDropsNothingAndWithAPickaxeDropsItself() {
        BlockPos pos = new BlockPos(1020, 100, 10);
        Block hull = CreateArmoredConstructs.HULL_ROLLED_SNOW.get();
        // The same spot is broken twice, first by hand and then with an iron pickaxe; both breaks
        // succeed, but only the second may drop an item.
        for (ItemStack tool : List.of(ItemStack.EMPTY, new ItemStack(Items.IRON_PICKAXE))) {
            level.setBlock(pos, hull.defaultBlockState(), 3);
            player.setItemInHand(InteractionHand.MAIN_HAND, tool);
            assertTrue(player.gameMode.destroyBlock(pos));
            assertTrue(level.getBlockState(pos).isAir());
        }
        // Collects every item entity within one block of pos, so a drop from the bare hand would
        // show up as an extra entry.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1), e -> true);
        assertEquals(List.of(hull.asItem()), drops.stream().map(e -> e.getItem().getItem()).toList(), "only the pickaxe's");
        // Discarded so these items cannot be counted by a later test nearby.
        drops.forEach(ItemEntity::discard);
    }

    @Test
    void variantScreenSetsTheHeldStackOnTheServer() {
        // The client-side player of the same host; the variant screen works from its held stack.
        var local = host.localPlayer();
        ItemStack localBefore = local.getMainHandItem().copy();
        Item item = CreateArmoredConstructs.HULL_ROLLED_SNOW.get().asItem();
        local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        try {
            // With the first modifier flag set, one tick is enough to open the variant screen for
            // the held hull.
            AllKeys.setModifiers(true, false, false);
            host.tick(1);
            var screen = assertInstanceOf(ArmorVariantScreen.class, Minecraft.getInstance().screen);
            screen.keyPressed(51, 0, 0); // the "3" key picks the third variant
            assertEquals(2, ArmorVariantSelection.get(player.getMainHandItem()));
            assertEquals(2, ArmorVariantSelection.get(local.getMainHandItem()));
            // Choosing a variant closes the screen.
            assertNull(Minecraft.getInstance().screen);

            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
            PacketDistributor.sendToServer(new SelectArmorVariantPayload(false, 1));
            // Sent while holding a stick, the payload must leave the stick without any added
            // components.
            assertTrue(player.getMainHandItem().getComponentsPatch().isEmpty());
        } finally {
            AllKeys.setModifiers(false, false, false);
            // Closes the screen here too, in case an assertion failed before a variant was chosen.
            Minecraft.getInstance().setScreen(null);
            local.setItemInHand(InteractionHand.MAIN_HAND, localBefore);
            host.tick(1);
        }
    }

    @Test
    void paintedHullsAndSpecialDyesAreRegisteredWithTheirPaint() {
        // Painted hulls of these four materials take thermal damage; aluminum and titanium must
        // not.
        Set<String> thermal = Set.of("boron", "ceramic", "nickel", "rolled");
        int painted = 0;
        List<String> colors = new ArrayList<>(ArconPaintPalette.SPECIAL_COLORS.keySet());
        ArconPaintPalette.COLORS.keySet().forEach(c -> colors.add(c.getName()));
        for (String color : colors) {
            // The mod's own special colours use the color.arcon translation key and vanilla dye
            // colours use color.minecraft.
            String key = ArconPaintPalette.SPECIAL_COLORS.containsKey(color) ? "color.arcon." + color : "color.minecraft." + color;
            for (String material : List.of("boron", "ceramic", "nickel", "rolled", "aluminum", "titanium")) {
                Block block = block("hull_" + material + "_" + color);
                assertInstanceOf(PaintedHullArmorBlock.class, block, color + " " + material);
                assertInstanceOf(PaintedHullBlockItem.class, block.asItem());
                assertEquals(thermal.contains(material), ArmorDamage.applies(block.defaultBlockState()));
                Component name = block.getName();
                assertEquals(key, name.getTranslationKey());
                // The name is assembled from parts: the colour key first, and the second sibling
                // is the plain material's block name.
                assertEquals("block.arcon.hull_" + material, name.getSiblings().get(1).getTranslationKey());
                painted++;
            }
        }
        // 114 is 19 colours times the 6 materials, so the special and vanilla palettes must hold
        // 19 colours between them.
        assertEquals(114, painted);
        Map<Supplier<Item>, Integer> dyes = Map.of(ArconPaintedContent.SPRUCE_DYE::get, 0x7C917E, ArconPaintedContent.DESERT_DYE::get,
                0xFFF6C9, ArconPaintedContent.SAGE_DYE::get, 0xA7B38E, ArconPaintedContent.SWAMP_DYE::get, 0x717759);
        // Each special dye's name is drawn in that dye's RGB colour.
        dyes.forEach((dye, rgb) -> assertEquals(rgb, dye.get().getName(new ItemStack(dye.get())).getStyle().getColor().getValue()));
    }

    @Test
    void hullBesideLavaScalesThenRustsInWater() {
        var cfg = ArconConfigs.server().armorThermal;
        BlockPos pos = new BlockPos(1100, 100, 100);
        // Both speeds are raised to 100 in nested calls, so each is restored even if the inner
        // work fails.
        withConfig(cfg.heatingSpeed.raw(), 100.0, () -> withConfig(cfg.corrosionSpeed.raw(), 100.0, () -> {
            level.setBlock(pos.east(), Blocks.LAVA.defaultBlockState(), 3);
            placeFromHand(pos, new ItemStack(CreateArmoredConstructs.HULL_NICKEL_SNOW.get()));
            host.tick(60);
            // Next to lava, 60 ticks at this speed must push the scale to stage 6 or more while
            // rust stays at 0.
            assertTrue(level.getBlockState(pos).getValue(ThermalHullArmorBlock.SCALE) >= 6, level.getBlockState(pos).toString());
            assertEquals(0, level.getBlockState(pos).getValue(ThermalHullArmorBlock.RUST));

            // Replacing the lava with water lets the armor cool; 300 ticks bring its heat below
            // 0.2 and start rust.
            level.setBlock(pos.east(), Blocks.WATER.defaultBlockState(), 3);
            host.tick(300);
            assertTrue(record(pos).heat < 0.2);
            assertTrue(level.getBlockState(pos).getValue(ThermalHullArmorBlock.RUST) > 0, level.getBlockState(pos).toString());
        }));
    }

    @Test
    void damageAwareIngredientsAndNamesReadTheRecord() {
        // Parsed from JSON through the ingredient codec, the same way a recipe file is read.
        Ingredient damaged = Ingredient.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"type\":\"arcon:damaged_armor\"}")).getOrThrow();
        Ingredient undamaged = Ingredient.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"type\":\"arcon:undamaged_armor\",\"base\":{\"item\":\"arcon:hull_boron_red\"}}")).getOrThrow();
        Block red = block("hull_boron_red");
        // A scale of 0.9 counts as damaged but 0.5 does not, so the damaged threshold lies between
        // them.
        assertTrue(damaged.test(hull(red, 0, 0.9, 0)));
        assertFalse(damaged.test(hull(red, 0, 0.5, 0)));
        // Aluminum insignia plating takes no thermal damage, so it never matches as damaged.
        assertFalse(damaged.test(new ItemStack(CreateArmoredConstructs.HULL_ALUMINUM_INSIGNIA_WHITE.get())));
        assertTrue(undamaged.test(new ItemStack(red)));
        // A scale of 0.25 already makes the stack fail the undamaged test.
        assertFalse(undamaged.test(hull(red, 0, 0.25, 0)));
        // The base is the red boron hull, so the blue one fails even though it is undamaged.
        assertFalse(undamaged.test(new ItemStack(block("hull_boron_blue"))));

        // With scale and rust both at 0.5 the rust name is used; with rust at 0 the scaled name is
        // used; the first argument is the plain material name.
        Component rusted = hull(red, 0, 0.5, 0.5).getHoverName();
        assertEquals("item.arcon.thermal.rust.name", rusted.getTranslationKey());
        assertEquals("block.arcon.hull_boron", ((Component) rusted.getTranslationArgs()[0]).getTranslationKey());
        assertEquals("item.arcon.thermal.scaled.name", hull(red, 0, 0.5, 0).getHoverName().getTranslationKey());
        // An undamaged painted hull keeps the colour-led name.
        assertEquals("color.minecraft.red", new ItemStack(red).getHoverName().getTranslationKey());
    }

    @Test
    void thermalDamageMovesWithPistonsAssembliesAndContraptions() {
        Block nickel = CreateArmoredConstructs.HULL_NICKEL_SNOW.get();
        // Piston: the moving block takes the record for its landing spot, and installs it there.
        BlockPos piston = new BlockPos(1200, 100, 200);
        BlockPos armor = piston.east();
        // The piston faces east, with the armor one block east of it, so extending pushes the
        // armor to armor.east().
        level.setBlock(piston, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST), 3);
        placeFromHand(armor, hull(nickel, 0, 0.3, 0));
        // begin must run before the extend event so the transfer sees the armor before it moves,
        // and finish runs in finally so no transfer stays open.
        PistonThermalTransfer.begin(level, piston, Direction.EAST, true);
        try {
            level.blockEvent(piston, Blocks.PISTON, PistonBaseBlock.TRIGGER_EXTEND, 0);
            ArmorThermalSystem.install(level, armor.east(), PistonThermalTransfer.forTarget(armor.east()));
        } finally {
            PistonThermalTransfer.finish();
        }
        assertTrue(level.getBlockState(armor.east()).is(nickel));
        assertEquals(0.3, record(armor.east()).scale, 1e-9);

        // Sable assembly moves the blocks and the records follow through the transform.
        BlockPos source = new BlockPos(1210, 100, 200);
        placeFromHand(source, hull(nickel, 0, 0.4, 0));
        // The transform moves the source five blocks along +z.
        var transform = new SubLevelAssemblyHelper.AssemblyTransform(source, source.offset(0, 0, 5));
        // Like the piston case, begin runs before the blocks move and complete runs afterwards,
        // inside finally.
        ArmorThermalTransfer.begin(level, transform, List.of(source));
        try {
            SubLevelAssemblyHelper.moveBlocks(level, transform, List.of(source));
        } finally {
            ArmorThermalTransfer.complete(level);
        }
        assertEquals(0.4, record(source.offset(0, 0, 5)).scale, 1e-9);

        // A contraption keeps the record in its own store, heats it from lava it carries, and
        // hands it back on disassembly.
        BlockPos anchor = new BlockPos(1220, 100, 200);
        placeFromHand(anchor, hull(nickel, 0, 0.35, 0));
        level.setBlock(anchor.east(), Blocks.LAVA.defaultBlockState(), 3);
        ThermalContraption contraption = new ThermalContraption();
        // Contraption positions are relative to the anchor, so the anchor's own record goes under
        // local BlockPos.ZERO.
        contraption.data.store.records.put(BlockPos.ZERO.asLong(), record(anchor)); // as the capture mixin does
        // The lava beside the anchor is captured as well, so it travels with the contraption and
        // heats the stored record.
        contraption.captureBlocks(level, anchor, List.of(anchor, anchor.east()));
        level.setBlock(anchor, Blocks.AIR.defaultBlockState(), 3);
        // Both world blocks are removed, so any heat can only come from the carried lava.
        level.setBlock(anchor.east(), Blocks.AIR.defaultBlockState(), 3);
        // The pig entity type only gives the anonymous contraption entity a registered type.
        var entity = new AbstractContraptionEntity(EntityType.PIG, level) {
            @Override
            public void tick() {
                super.tick();
                ContraptionThermalScheduler.register(this); // as the contraption tick mixin does
            }
        };
        entity.setPos(Vec3.atLowerCornerOf(anchor));
        entity.setContraption(contraption);
        level.addFreshEntity(entity);
        host.tick(60);
        // Discarded before reading, so the contraption stops ticking before the carried record is
        // checked.
        entity.discard();
        ArmorThermalRecord carried = contraption.data.store.records.get(BlockPos.ZERO.asLong());
        assertTrue(carried.heat > 0, "heat " + carried.heat);
        var placed = new StructureTransform(anchor.offset(0, 0, 5), null, Rotation.NONE, Mirror.NONE);
        contraption.addBlocksToWorld(level, placed);
        // placed.apply(BlockPos.ZERO) is where the anchor lands, five blocks along +z from where
        // it was captured.
        ArmorThermalSystem.install(level, placed.apply(BlockPos.ZERO), carried);
        assertEquals(0.35, record(anchor.offset(0, 0, 5)).scale, 1e-9);
        assertTrue(record(anchor.offset(0, 0, 5)).heat > 0);
    }

    /** A contraption as the thermal mixin makes it: it carries its own thermal data. */
    private static final class ThermalContraption extends Contraption implements ContraptionThermalAccess {
        /**
         * The thermal store this contraption carries, read and filled directly by the test.
         */
        final ContraptionThermalData data = new ContraptionThermalData();

        @Override
        public ContraptionThermalData arcon$thermalData() {
            return data;
        }
    }

    @Test
    void copycatWearingHullScalesBesideLava() {
        BlockPos pos = new BlockPos(1300, 100, 300);
        level.setBlock(pos.east(), Blocks.LAVA.defaultBlockState(), 3);
        level.setBlock(pos, AllBlocks.COPYCAT_PANEL.getDefaultState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreateArmoredConstructs.HULL_CERAMIC_SNOW.get()));
        // Using the hull item on the copycat panel makes the hull the panel's material.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        var copycat = assertInstanceOf(CopycatBlockEntity.class, level.getBlockEntity(pos));
        assertTrue(copycat.getMaterial().is(CreateArmoredConstructs.HULL_CERAMIC_SNOW.get()));
        // As the copycat mixin does after setMaterial.
        CamoArmorThermal.materialChanged(copycat, "material");
        withConfig(ArconConfigs.server().armorThermal.heatingSpeed.raw(), 100.0, () -> host.tick(60));
        // The check reads the copycat's material state, since no hull block of its own stands at
        // pos.
        assertTrue(copycat.getMaterial().getValue(ThermalHullArmorBlock.SCALE) >= 4, copycat.getMaterial().toString());
    }

    @Test
    void projectileHittingArmorSendsImpactDust() {
        BlockPos pos = new BlockPos(1400, 100, 400);
        level.setBlock(pos, CreateArmoredConstructs.HULL_ROLLED_SNOW.get().defaultBlockState(), 3);
        // An empty anonymous projectile subclass, with an entity type that has no spawn behaviour,
        // is enough to post an impact event.
        Projectile arrow = new Projectile(EntityType.Builder.<Projectile>createNothing(MobCategory.MISC).build("arrow"), level) {
        };
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX(), pos.getY() + 0.5, pos.getZ() + 0.5), Direction.WEST, pos, false);
        // Only particles sent after this index belong to this test.
        int before = level.sentParticles.size();
        Vec3 at = player.position();
        // The player is moved 8 blocks west so its client is close enough to receive the dust.
        player.setPos(pos.getX() - 8, pos.getY(), pos.getZ());
        // Cleared so the client count includes only this impact's particles.
        Minecraft.getInstance().particleEngine.clearParticles();
        try {
            NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(arrow, hit));
            NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(arrow, hit)); // the same contact again
        } finally {
            player.setPos(at);
        }
        var sent = level.sentParticles.subList(before, level.sentParticles.size());
        // The second post of the same contact sends nothing more.
        assertEquals(1, sent.size());
        // The hit is on the west face, so the dust starts at an x below the block's.
        assertTrue(sent.get(0).x() < pos.getX(), "dust starts in front of the face");
        // The player's client, 8 blocks away, shows the nine specks.
        var dust = Minecraft.getInstance().particleEngine.allParticles();
        assertEquals(9, dust.size());
        assertTrue(dust.stream().allMatch(ArmorImpactDustParticle.class::isInstance));
    }

    @Test
    void aluminumHullCutsAirDragOfAMovingBody() {
        var container = SubLevelContainer.getContainer(level);
        ServerSubLevel body = container.createSubLevel(null, 100, new Pose3d());
        try {
            BlockPos center = body.getPlot().getCenterBlock();
            // betweenClosed from the centre to centre+(2,1,1) covers 3 by 2 by 2, so 12 aluminum
            // blocks are placed.
            for (BlockPos pos : BlockPos.betweenClosed(center, center.offset(2, 1, 1))) {
                level.setBlock(pos, CreateArmoredConstructs.HULL_ALUMINUM_INSIGNIA_WHITE.get().defaultBlockState(), 3);
                // The plot's bounds are grown so the body includes each block placed in it.
                body.getPlot().expandBounds(pos);
            }
            var pipeline = container.physicsSystem().getPipeline();
            // The body starts at 10 along x and not moving on the other axes.
            pipeline.addLinearAndAngularVelocity(body, new Vector3d(10, 0, 0), new Vector3d());
            ArmorAirDrag.changed(body); // as the physics pipeline mixin does when sections arrive
            host.tick(1);
            ArmorAirDrag.apply(level, pipeline, 0.5, 0.05); // as the mixin does at each physics tick
            Vector3d velocity = pipeline.getLinearVelocity(body, new Vector3d());
            // The test expects the x speed to end above the 10 it was given, and y to stay exactly
            // zero.
            assertTrue(velocity.x > 10, "velocity " + velocity);
            assertEquals(0, velocity.y, 1e-12);
        } finally {
            // Removed in finally so the body does not remain in the level's container.
            container.removeSubLevel(body, SubLevelRemovalReason.REMOVED);
        }
    }

    @Test
    void clientTintsConnectsAndWearsHulls() {
        Minecraft mc = Minecraft.getInstance();
        Block red = block("hull_nickel_red");
        Block spruce = block("hull_titanium_spruce");
        BlockState snow = CreateArmoredConstructs.HULL_BORON_SNOW.get().defaultBlockState();
        // Unpainted snow hulls tint white with full alpha, which leaves the texture unchanged.
        assertEquals(0xFFFFFFFF, mc.getBlockColors().getColor(snow, null, null, 0));
        assertEquals(ArconPaintPalette.rgb(DyeColor.RED), mc.getItemColors().getColor(new ItemStack(red), 0));
        // The spruce item colour is the special spruce RGB with full alpha added.
        assertEquals(0xFF7C917E, mc.getItemColors().getColor(new ItemStack(spruce), 0));
        // Create's model swapper wraps painted hull blocks in its connected-texture model.
        assertInstanceOf(CTModel.class, CreateClient.MODEL_SWAPPER.getCustomBlockModels()
                .wrap(BuiltInRegistries.BLOCK.getKey(red), new SimpleBakedModel(null)));
        // Item models tell the four variants apart.
        ItemStack third = hull(red, 3, 0, 0);
        // The armor_variant item property returns the variant as a float, so variant 3 gives 3.0.
        assertEquals(3.0F, ItemProperties.getProperty(third, ResourceLocation.fromNamespaceAndPath("arcon", "armor_variant"))
                .call(third, null, null, 0));

        // A baked inventory model for a thermal hull gets overrides that show the worn block.
        var location = ModelResourceLocation.inventory(BuiltInRegistries.BLOCK.getKey(red));
        // A mutable map is needed because the baking event may replace the model it holds.
        Map<ModelResourceLocation, BakedModel> models = new HashMap<>(Map.of(location, new SimpleBakedModel(null)));
        host.modBus().post(new ModelEvent.ModifyBakingResult(models));
        ItemStack worn = hull(red, 0, 0.5, 0);
        BakedModel shown = models.get(location).getOverrides().resolve(models.get(location), worn, null, null, 0);
        // A worn stack must resolve to something other than the base model and other than a plain
        // SimpleBakedModel.
        assertFalse(shown == models.get(location) || shown instanceof SimpleBakedModel, String.valueOf(shown));

        // The tooltip carries the material description and, for worn plating, the worn text.
        // A language of its own, so descriptions cached in another language are built again.
        Language languageBefore = Language.getInstance();
        String selected = mc.getLanguageManager().getSelected();
        // The injected language holds only the two summary keys these checks look for.
        Language.inject(Language.fromMap(Map.of("arcon.material.nickel.tooltip.summary", "Nickel plate",
                "item.arcon.thermal.scaled.tooltip.summary", "Scaled plate")));
        mc.getLanguageManager().setSelected("en_armor_jobs");
        // The second modifier flag set while the tooltip is built, so the summary text is
        // included.
        AllKeys.setModifiers(false, true, false);
        try {
            assertTrue(tooltip(new ItemStack(red)).contains("Nickel plate"));
            String scaled = tooltip(worn);
            // Worn plating shows the worn text in place of the material summary.
            assertTrue(scaled.contains("Scaled plate") && !scaled.contains("Nickel plate"), scaled);
        } finally {
            AllKeys.setModifiers(false, false, false);
            mc.getLanguageManager().setSelected(selected);
            // Selection and language are put back so later client tests see the host's normal
            // text.
            Language.inject(languageBefore);
        }
    }

    private static String tooltip(ItemStack stack) {
        // The list starts with the hover name, the way a normal tooltip does, before the modifier
        // adds its lines.
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        ItemTooltipEvent event = new ItemTooltipEvent(stack, host.localPlayer(), lines, TooltipFlag.NORMAL, Item.TooltipContext.EMPTY);
        // As Create's tooltip handler does for every item with a registered modifier.
        TooltipModifier.REGISTRY.get(stack.getItem()).modify(event);
        // All lines are joined into one string so the checks can use contains.
        return lines.stream().map(Component::getString).toList().toString();
    }
}
