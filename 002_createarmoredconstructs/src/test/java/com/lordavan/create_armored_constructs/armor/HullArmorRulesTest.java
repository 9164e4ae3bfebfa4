/*
 * The rules the hull armor jobs rest on: the thermal integrator, stages and records, names,
 * tooltips and protection, variant selection, drop and pick fallbacks, chunk lifecycle, camo
 * slots and pick, impact dust limits, air drag skips and the move transfers. Blocks are used in
 * x 1000..1999, z 500..999 (the jobs test uses z 0..499).
 */
package com.lordavan.create_armored_constructs.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage;
import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalDropContext;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalIntegrator;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalProtection;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRecord;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRegistry;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalText;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalTransfer;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.armor.thermal.PistonThermalTransfer;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalHullArmorBlock;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.compat.CopycatsPlusPickBlock;
import com.lordavan.create_armored_constructs.compat.sable.ArmorAirDrag;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.network.SelectArmorVariantPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllKeys;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.foundation.item.TooltipModifier;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLauncher;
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
 * Every test shares one booted host, level and server player, so each test places its blocks at
 * its own coordinates and puts back anything it changes on the shared player or config.
 */
class HullArmorRulesTest {
    /**
     * Set once in boot and read by every test; the handle also supplies the client level, the
     * local player and the tick driver used to advance the world.
     */
    private static StandInLauncher.Handle host;
    private static ServerLevel level;
    private static ServerPlayer player;
    /**
     * Copies of the player's two hands taken before each test, because several tests put hull
     * stacks in them and the player is shared across tests.
     */
    private ItemStack mainBefore;
    private ItemStack offBefore;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
        level = host.level();
        player = host.serverPlayer();
    }

    @BeforeEach
    void keepPlayer() {
        // Copying keeps the saved stacks apart from any later in-place change to the held items.
        mainBefore = player.getMainHandItem().copy();
        offBefore = player.getOffhandItem().copy();
    }

    @AfterEach
    void restorePlayer() {
        player.setItemInHand(InteractionHand.MAIN_HAND, mainBefore);
        player.setItemInHand(InteractionHand.OFF_HAND, offBefore);
        // The camo pick test turns sneaking on, and a sneaking player would make later picks
        // return the unmodified item.
        player.setShiftKeyDown(false);
    }

    private static Block boron() {
        return CreateArmoredConstructs.HULL_BORON_SNOW.get();
    }

    /**
     * The constructor takes only scale, rust and a third value, so heat and cool dwell are written
     * to the fields afterwards; the third value is always 0 here.
     */
    private static ArmorThermalRecord rec(double scale, double rust, double heat, double coolDwell) {
        ArmorThermalRecord r = new ArmorThermalRecord(scale, rust, 0);
        r.heat = heat;
        r.coolDwell = coolDwell;
        return r;
    }

    /**
     * A record with no scale and no rust writes nothing, so damaged(block, 0, 0) would equal a
     * plain stack (see the empty patch check in the records test).
     */
    private static ItemStack damaged(Block block, double scale, double rust) {
        ItemStack stack = new ItemStack(block);
        ArmorDamage.write(stack, new ArmorThermalRecord(scale, rust, 0));
        return stack;
    }

    /**
     * The previous value is restored in finally, so a failing assertion inside work cannot leave
     * the shared server config changed for the tests that follow.
     */
    private static <T> void withConfig(ModConfigSpec.ConfigValue<T> value, T setting, Runnable work) {
        T before = value.get();
        value.set(setting);
        try {
            work.run();
        } finally {
            value.set(before);
        }
    }

    /**
     * Looks up the chunk's STORE attachment by the packed position; null means the position has no
     * live record.
     */
    private static ArmorThermalRecord stored(BlockPos pos) {
        return level.getChunkAt(pos).getData(ArmorThermalRegistry.STORE).records.get(pos.asLong());
    }

    /**
     * The arguments are read from the cases below: record, elapsed seconds, heat input per second,
     * a fourth rate and whether the block is wet. A NaN or negative elapsed time leaves the record
     * as it was.
     */
    @Test
    void integratorStepsHeatScaleAndRustByItsRules() {
        ArmorThermalRecord r = rec(0, 0, 0, 0);
        ArmorThermalIntegrator.advance(r, Double.NaN, 0.08, 0, false);
        ArmorThermalIntegrator.advance(r, -1, 0.08, 0, false);
        assertEquals(0, r.heat);
        // Heat input is held to 0.08 per second; no scale grows at or below 0.35 heat.
        ArmorThermalIntegrator.advance(r, 1, 5.0, 0, false);
        // 5.0 per second for one second is held to 0.08, which stays under the 0.35 threshold, so
        // scale stays 0.
        assertEquals(0.08, r.heat, 1e-9);
        assertEquals(0, r.scale);
        // Full heat scales 0.00625 per second, and a long gap counts as 10 seconds at most.
        r = rec(0, 0, 1, 0);
        // 100 seconds count as 10, and 10 × 0.00625 gives the 0.0625 checked below; because heat
        // is still being supplied, the cool dwell stays at 0.
        ArmorThermalIntegrator.advance(r, 100, 0.08, 0.08, false);
        assertEquals(0.0625, r.scale, 1e-9);
        assertEquals(0, r.coolDwell);
        // Rust needs a full cooling dwell, runs three times faster wet, slower below stage 6, and
        // never passes the scale.
        ArmorThermalRecord dry = rec(0.8, 0, 0, 60);
        ArmorThermalRecord wet = rec(0.8, 0, 0, 60);
        ArmorThermalRecord light = rec(0.5, 0, 0, 60);
        ArmorThermalRecord early = rec(0.8, 0, 0, 0);
        ArmorThermalRecord thin = rec(0.001, 0, 0, 60);
        // Each record gets 10 seconds with no heat input. Dry rust is 10 / 2400, one 2400th per
        // second, and wet is three times that.
        ArmorThermalIntegrator.advance(dry, 10, 0, 0.015, false);
        ArmorThermalIntegrator.advance(wet, 10, 0, 0.015, true);
        // light is at stage 4 and also gets the trailing arguments 1, 1, 0.01; together they bring
        // 10 seconds down to 0.1 / 2400.
        ArmorThermalIntegrator.advance(light, 10, 0, 0.015, false, 1, 1, 0.01);
        // early starts with no dwell, so its 10 seconds go to the dwell (0 to 10) and it gets no
        // rust.
        ArmorThermalIntegrator.advance(early, 10, 0, 0.015, false);
        // thin is wet with the trailing factors at 1, so it would reach 30 / 2400; that is capped
        // at its scale, 0.001.
        ArmorThermalIntegrator.advance(thin, 10, 0, 0.015, true, 1, 1, 1);
        assertEquals(10 / 2400.0, dry.rust, 1e-9);
        assertEquals(30 / 2400.0, wet.rust, 1e-9);
        assertEquals(0.1 / 2400.0, light.rust, 1e-12);
        assertEquals(0, early.rust);
        assertEquals(10, early.coolDwell, 1e-9);
        assertEquals(0.001, thin.rust, 1e-12);
        // A heat source stops corrosion and restarts the dwell.
        ArmorThermalRecord heated = rec(0.8, 0, 0, 60);
        ArmorThermalIntegrator.advance(heated, 1, 0.01, 0.015, false);
        assertEquals(0, heated.rust);
        assertEquals(0, heated.coolDwell);

        // Exchange: small differences stay, at most an eighth moves, and warming resets the dwell.
        ArmorThermalRecord hot = rec(0, 0, 0.8, 0);
        ArmorThermalRecord cold = rec(0, 0, 0.2, 30);
        // The heat moved is the difference times the two factors: (0.8 − 0.2) × 0.05 × 0.5 =
        // 0.015. cold rises to 0.215, and because it warmed, its dwell of 30 drops to 0.
        assertEquals(0.015, ArmorThermalIntegrator.exchange(hot, cold, 0.05, 0.5), 1e-9);
        assertEquals(0.215, cold.heat, 1e-9);
        assertEquals(0, cold.coolDwell);
        // A gap of 0.01 moves nothing, even with both factors at 1.
        assertEquals(0, ArmorThermalIntegrator.exchange(rec(0, 0, 0.5, 0), rec(0, 0, 0.49, 0), 1, 1));
        // 0.6 × 5 × 10 would move 30, but the cap of an eighth of the gap allows only 0.6 / 8 =
        // 0.075.
        assertEquals(0.075, ArmorThermalIntegrator.exchange(rec(0, 0, 0.6, 0), rec(0, 0, 0, 0), 5, 10), 1e-9);
    }

    @Test
    void recordsClampAndStageByQuarters() {
        // Each full quarter counts as two stages: 0.25 is one quarter and gives stage 2, 0.8 holds
        // three quarters and gives 6, and 1.0 gives the top stage, 8. Anything under a quarter, or
        // NaN, gives 0.
        assertEquals(2, ArmorThermalRecord.stage(0.25));
        assertEquals(0, ArmorThermalRecord.stage(0.2499));
        assertEquals(6, ArmorThermalRecord.stage(0.8));
        assertEquals(8, ArmorThermalRecord.stage(1.0));
        assertEquals(0, ArmorThermalRecord.stage(Double.NaN));
        // Rust 0.9 is cut to the scale of 0.5, and pattern 3 is stored as 1.
        ArmorThermalRecord r = new ArmorThermalRecord(0.5, 0.9, 3);
        assertEquals(0.5, r.rust);
        assertEquals(1, r.pattern);
        var tag = r.save();
        // The saved tag is edited directly under its "heat" and "cool" keys. On load, infinite
        // heat comes back as 0 and a dwell of 500 is held to 60, the full dwell the rust cases
        // use.
        tag.putDouble("heat", Double.POSITIVE_INFINITY);
        tag.putDouble("cool", 500);
        ArmorThermalRecord loaded = ArmorThermalRecord.load(tag);
        assertEquals(0, loaded.heat);
        assertEquals(60, loaded.coolDwell);
        assertEquals(0.5, loaded.scale);
        // Undamaged items carry no thermal entry at all.
        ItemStack stack = damaged(boron(), 0.5, 0);
        // Writing an empty record over a damaged stack removes the existing entry rather than
        // storing zeros, so the stack's component patch is empty again.
        ArmorDamage.write(stack, new ArmorThermalRecord(0, 0, 1));
        assertTrue(stack.getComponentsPatch().isEmpty());
    }

    @Test
    void namesTooltipsAndProtectionFollowTheDamageKind() {
        Item snow = boron().asItem();
        assertNull(ArmorThermalText.kind(new ItemStack(Items.STICK)));
        // Scale 0.2 is still stage 0 and gives no kind. Rust 0.1 does not make the item rusted, so
        // it reads as scaled; rust 0.25 does.
        assertNull(ArmorThermalText.kind(damaged(boron(), 0.2, 0)));
        assertEquals("scaled", ArmorThermalText.kind(damaged(boron(), 0.5, 0.1)));
        assertEquals("rust", ArmorThermalText.kind(damaged(boron(), 0.5, 0.25)));
        // As the item name mixin does for items that are not painted hulls.
        Component name = ArmorThermalText.name(damaged(boron(), 0.5, 0), Component.literal("Hull"));
        assertEquals("item.arcon.thermal.scaled.name", name.getTranslationKey());
        assertEquals("block.arcon.hull_boron", ((Component) name.getTranslationArgs()[0]).getTranslationKey());
        assertEquals("Hull", ArmorThermalText.name(new ItemStack(snow), Component.literal("Hull")).getString());

        // A language of its own, so descriptions cached in another language are built again.
        Language before = Language.getInstance();
        var languages = Minecraft.getInstance().getLanguageManager();
        String selected = languages.getSelected();
        Language.inject(Language.fromMap(Map.of("arcon.material.boron.tooltip.summary", "Boron",
                "item.arcon.thermal.scaled.tooltip.summary", "Scaled", "item.arcon.thermal.rust.tooltip.summary", "Rusted")));
        languages.setSelected("en_armor_rules");
        // The key modifiers are set before the tooltips are built and cleared in finally, so no
        // later test sees them.
        AllKeys.setModifiers(false, true, false);
        try {
            assertTrue(tooltip(new ItemStack(snow)).contains("Boron"));
            assertTrue(tooltip(damaged(boron(), 0.5, 0)).contains("Scaled"));
            String rusted = tooltip(damaged(boron(), 0.5, 0.5));
            // The rusted tooltip shows only the rust line; the material and scaled summaries are
            // both gone.
            assertTrue(rusted.contains("Rusted") && !rusted.contains("Boron") && !rusted.contains("Scaled"), rusted);
        } finally {
            AllKeys.setModifiers(false, false, false);
            languages.setSelected(selected);
            Language.inject(before);
        }

        assertEquals(0.7875, ArmorThermalProtection.factor(4, 2, 0.2, 0.5, true), 1e-9);
        // Here the factor is the product of one minus each rate: (1 − 0.3) × (1 − 0.15) = 0.595.
        assertEquals(0.7 * 0.85, ArmorThermalProtection.factor(2, 2, 0.3, 0.15, false), 1e-9);
        BlockState worn = boron().defaultBlockState().setValue(ThermalHullArmorBlock.SCALE, 8).setValue(ThermalHullArmorBlock.RUST, 8);
        // A hull at scale 8 and rust 8 passes 59.5 of 100, the same 0.595 as above. An undamaged
        // boron hull, or a hull block without thermal properties, passes the amount unchanged.
        assertEquals(59.5, ArmorThermalProtection.apply(100, worn), 1e-9);
        assertEquals(100, ArmorThermalProtection.apply(100, boron().defaultBlockState()));
        assertEquals(100, ArmorThermalProtection.apply(100, CreateArmoredConstructs.HULL_TITANIUM_INSIGNIA_WHITE.get().defaultBlockState()));
    }

    /**
     * Builds the tooltip as the game would: the hover name first, then whatever the item's
     * registered TooltipModifier adds through an ItemTooltipEvent. All lines are joined into one
     * string so a single contains() can search them.
     */
    private static String tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        TooltipModifier.REGISTRY.get(stack.getItem()).modify(new ItemTooltipEvent(stack, host.localPlayer(), lines,
                TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
        return lines.stream().map(Component::getString).toList().toString();
    }

    @Test
    void variantsStayInRangeAndOnlyOnHulls() {
        ItemStack stick = new ItemStack(Items.STICK);
        // A stick is not a hull, so set is ignored: get returns 0 and nothing is written to the
        // stack.
        ArmorVariantSelection.set(stick, 2);
        assertEquals(0, ArmorVariantSelection.get(stick));
        assertTrue(stick.getComponentsPatch().isEmpty());
        // Variants wrap around over four values: −1 becomes 3 and 5 becomes 1.
        assertEquals(3, ArmorVariantSelection.normalize(-1));
        assertEquals(1, ArmorVariantSelection.normalize(5));
        // The off hand is used when asked for, and the variant arrives normalized.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(boron()));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(boron()));
        // The payload asks for the off hand with −1; the server stores it as 3 on that stack and
        // leaves the main-hand stack at 0.
        PacketDistributor.sendToServer(new SelectArmorVariantPayload(true, -1));
        assertEquals(3, ArmorVariantSelection.get(player.getOffhandItem()));
        assertEquals(0, ArmorVariantSelection.get(player.getMainHandItem()));
    }

    @Test
    void dropsAndPicksFallBackWhenNoLiveRecordIsThere() {
        BlockPos pos = new BlockPos(1010, 100, 510);
        // Stage 4 on the state stands for scale 0.5. The live record installed next holds 0.6, so
        // each check shows which source a drop used.
        BlockState state = boron().defaultBlockState().setValue(HullArmorBlock.VARIANT, 1).setValue(ThermalHullArmorBlock.SCALE, 4);
        level.setBlock(pos, state, 3);
        ArmorThermalSystem.install(level, pos, rec(0.6, 0, 0, 0));
        // Loot without an origin rebuilds the record from the state.
        LootParams.Builder noOrigin = new LootParams.Builder(level).withParameter(LootContextParams.BLOCK_STATE, state)
                .withParameter(LootContextParams.TOOL, ItemStack.EMPTY);
        // With no origin in the loot parameters there is no position to look up, so the drop gets
        // 0.5 from the state instead of the live 0.6.
        assertEquals(0.5, ArmorDamage.read(state.getDrops(noOrigin).get(0)).scale, 1e-9);
        // A record carried by the drop context wins over the live one.
        AtomicReference<List<ItemStack>> carried = new AtomicReference<>();
        // The carried record's 0.9 beats both the live 0.6 and the state's 0.5, while the variant
        // still comes from the state.
        ArmorThermalDropContext.run(rec(0.9, 0.1, 0, 0), () -> carried.set(Block.getDrops(state, level, pos, null)));
        assertEquals(0.9, ArmorDamage.read(carried.get().get(0)).scale, 1e-9);
        assertEquals(1, ArmorVariantSelection.get(carried.get().get(0)));
        // A client pick only sees the state.
        ItemStack clientPick = state.getCloneItemStack(new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false),
                host.clientLevel(), pos, host.localPlayer());
        assertEquals(0.5, ArmorDamage.read(clientPick).scale, 1e-9);
        // Hulls without thermal properties carry only the variant.
        BlockState titanium = CreateArmoredConstructs.HULL_TITANIUM_INSIGNIA_WHITE.get().defaultBlockState().setValue(HullArmorBlock.VARIANT, 3);
        ItemStack drop = Block.getDrops(titanium, level, pos.above(), null).get(0);
        assertEquals(3, ArmorVariantSelection.get(drop));
        // The titanium drop has the variant but no ArmorDamage.KEY entry in its custom data.
        assertFalse(drop.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().contains(ArmorDamage.KEY));

        // Replacing the hull (as the chunk mixin reports) keeps its record for snapshots of the
        // old state for two ticks only.
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        // changed is called by hand with the old and new states, doing what the chunk mixin would
        // do after setBlock.
        ArmorThermalSystem.changed(level, level.getChunkAt(pos), pos, state, Blocks.STONE.defaultBlockState());
        assertNull(stored(pos));
        // The live store is empty, but a snapshot of the old state still returns the removed
        // record's 0.6. Three ticks later the snapshot falls back to the state's 0.5.
        assertEquals(0.6, ArmorThermalSystem.snapshot(level, pos, state).scale, 1e-9);
        host.tick(3);
        assertEquals(0.5, ArmorThermalSystem.snapshot(level, pos, state).scale, 1e-9);
    }

    @Test
    void chunkEventsAndBlockChangesDriveTheThermalRecords() {
        BlockPos pos = new BlockPos(1100, 100, 600);
        var chunk = level.getChunkAt(pos);
        level.setBlock(pos, boron().defaultBlockState(), 3);
        // A lava block appearing beside the hull wakes it, as the chunk mixin reports it.
        level.setBlock(pos.east(), Blocks.LAVA.defaultBlockState(), 3);
        // Reported as air turning into lava at the neighbour; 25 ticks later the hull has taken in
        // heat.
        ArmorThermalSystem.changed(level, chunk, pos.east(), Blocks.AIR.defaultBlockState(), Blocks.LAVA.defaultBlockState());
        host.tick(25);
        double heat = stored(pos).heat;
        assertTrue(heat > 0);
        // A saved chunk brings its records back.
        var fresh = new LevelChunk(level, chunk.getPos());
        fresh.deserializeAttachments(level.registryAccess(), chunk.serializeAttachments(level.registryAccess()));
        assertEquals(heat, fresh.getData(ArmorThermalRegistry.STORE).records.get(pos.asLong()).heat);
        // Unloaded, the record stays but does not advance; loaded again, it does.
        level.unloadChunk(chunk.getPos().x, chunk.getPos().z);
        host.tick(45);
        assertEquals(heat, chunk.getData(ArmorThermalRegistry.STORE).records.get(pos.asLong()).heat);
        level.getChunkAt(pos);
        host.tick(25);
        assertTrue(stored(pos).heat > heat);
        // Cooled down to nothing with no scale, the record is deleted.
        level.setBlock(pos.east(), Blocks.WATER.defaultBlockState(), 3);
        host.tick(20 * 25);
        assertNull(stored(pos));

        // Thermal state is touched on the server thread only.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // An exception on the other thread cannot fail the test directly, so it is caught there,
        // stored, and checked after join.
        Thread other = new Thread(() -> {
            try {
                ArmorThermalSystem.install(level, pos, rec(0.5, 0, 0, 0));
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        other.start();
        try {
            other.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertInstanceOf(IllegalStateException.class, failure.get());
    }

    /** A Copycats+ copycat: one material, plus named parts. */
    private static final class PlusCopycat extends CopycatBlockEntity implements IMultiStateCopycatBlockEntity {
        /**
         * Two named parts, "hull" and "stone", both start as stone; the constructor then makes
         * "hull" the given armor state.
         */
        final MaterialItemStorage parts;

        PlusCopycat(BlockPos pos, BlockState state, BlockState part) {
            super(AllBlockEntityTypes.COPYCAT.get(), pos, state);
            parts = new MaterialItemStorage(Set.of("hull", "stone"), Blocks.STONE.defaultBlockState());
            parts.getMaterialItem("hull").setMaterial(part);
        }

        @Override
        public MaterialItemStorage getMaterialItemStorage() {
            return parts;
        }

        @Override
        public void setMaterialInternal(BlockState state) {
            setMaterial(state);
        }
    }

    @Test
    void camoSlotsMatchPickAndScorchPerPart() {
        BlockState hull = boron().defaultBlockState();
        // Scale 0.5 from the stack becomes stage 4 on the material state. matchingMaterial then
        // rejects both the scaled and the re-variant state, and accepts only an identical default
        // state.
        BlockState worn = CamoArmorThermal.materialFromItem(hull, damaged(boron(), 0.5, 0));
        assertEquals(4, worn.getValue(ThermalHullArmorBlock.SCALE));
        assertFalse(CamoArmorThermal.matchingMaterial(hull, worn));
        assertFalse(CamoArmorThermal.matchingMaterial(hull, hull.setValue(HullArmorBlock.VARIANT, 1)));
        assertTrue(CamoArmorThermal.matchingMaterial(hull, boron().defaultBlockState()));

        BlockPos pos = new BlockPos(1300, 100, 700);
        // The panel's block entity is replaced with the two-part copycat. Its main material is the
        // clean hull, and its consumed stack carries variant 3 and scale 0.75, so the pick has to
        // take them from the stack.
        level.setBlock(pos, AllBlocks.COPYCAT_PANEL.getDefaultState(), 3);
        PlusCopycat copycat = new PlusCopycat(pos, level.getBlockState(pos), hull);
        level.setBlockEntity(copycat);
        ItemStack consumed = damaged(boron(), 0.75, 0);
        ArmorVariantSelection.set(consumed, 3);
        copycat.setMaterial(hull);
        copycat.setConsumedItem(consumed);
        // Picking as the Copycats+ block mixin does: variant and damage from the consumed stack,
        // but sneaking or a plain block entity keeps the normal pick.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        ItemStack original = new ItemStack(AllBlocks.COPYCAT_PANEL.get());
        ItemStack picked = CopycatsPlusPickBlock.pick(level.getBlockState(pos), hit, level, pos, player, original);
        // The panel pick becomes a boron hull item with the consumed stack's variant and damage.
        assertTrue(picked.is(boron().asItem()));
        assertEquals(3, ArmorVariantSelection.get(picked));
        assertEquals(0.75, ArmorDamage.read(picked).scale, 1e-9);
        player.setShiftKeyDown(true);
        // Both fallbacks return the very same original object, not a copy.
        assertSame(original, CopycatsPlusPickBlock.pick(level.getBlockState(pos), hit, level, pos, player, original));
        player.setShiftKeyDown(false);
        assertSame(original, CopycatsPlusPickBlock.pick(Blocks.STONE.defaultBlockState(), hit, level, pos.above(), player, original));

        // With Copycats+ present each armored part keeps its own record; other parts get none.
        boolean loaded = ModList.get().isLoaded("copycats");
        // The loaded flag is forced on and the previous value restored in finally, along with
        // removing the block, so other tests see the real mod list and an empty position.
        ModList.get().setLoaded("copycats", true);
        try {
            assertEquals(List.of("hull"), CamoArmorThermal.slots(copycat).stream().map(CamoArmorThermal.Slot::key).toList());
            // Scorching changes only the "hull" part, to stage 4 and a record scale of 0.5. The
            // "stone" part keeps its material and gets no record entry.
            assertTrue(CamoArmorThermal.scorch(level, pos, 0.6, 0.5));
            assertEquals(4, copycat.parts.getMaterialItem("hull").material().getValue(ThermalHullArmorBlock.SCALE));
            assertTrue(copycat.parts.getMaterialItem("stone").material().is(Blocks.STONE));
            assertEquals(Set.of("hull"), copycat.getData(ArmorThermalRegistry.CAMO_STORE).parts.keySet());
            // The part records are saved with the block entity.
            var saved = BlockEntity.loadStatic(pos, level.getBlockState(pos),
                    copycat.saveWithFullMetadata(level.registryAccess()), level.registryAccess());
            assertEquals(0.5, saved.getData(ArmorThermalRegistry.CAMO_STORE).parts.get("hull").damage.scale, 1e-9);
        } finally {
            ModList.get().setLoaded("copycats", loaded);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void impactDustSkipsBadPointsRepeatsAndOtherBlocks() {
        BlockPos pos = new BlockPos(1400, 100, 800);
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        // Projectile is abstract, so a bare entity type and an empty anonymous subclass are enough
        // to post impact events and call emit.
        EntityType<Projectile> type = EntityType.Builder.<Projectile>createNothing(MobCategory.MISC).build("arrow");
        Projectile arrow = new Projectile(type, level) {
        };
        // One tick first, so the contacts below all land in a single fresh tick.
        host.tick(1);
        int before = level.sentParticles.size();
        // The hit is on stone, not armor, and the second call has a NaN point, so neither call
        // sends particles.
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(arrow, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        ArmorImpactDust.emit(level, arrow, new Vec3(Double.NaN, 100, 800), new Vec3(0, 1, 0));
        assertEquals(before, level.sentParticles.size());
        // At most 32 distinct contacts per tick.
        for (int i = 0; i < 40; i++) {
            // The 40 contacts differ in x, so none count as repeats; only the first 32 send
            // particles.
            ArmorImpactDust.emit(level, arrow, new Vec3(1400 + i, 120, 800), new Vec3(0, 1, 0));
        }
        assertEquals(before + 32, level.sentParticles.size());
        host.tick(1);
        // On the next tick the same point as the first contact sends particles again, which shows
        // the count and the repeat check start over each tick.
        ArmorImpactDust.emit(level, arrow, new Vec3(1400, 120, 800), new Vec3(0, 1, 0));
        assertEquals(before + 33, level.sentParticles.size());
    }

    @Test
    void airDragSkipsWetUnarmoredOrDisabledBodies() {
        var container = SubLevelContainer.getContainer(level);
        // Two bodies with the same setup, except that one is built from armor blocks and the other
        // from stone.
        ServerSubLevel armored = container.createSubLevel(null, 100, new Pose3d());
        ServerSubLevel plain = container.createSubLevel(null, 100, new Pose3d());
        var pipeline = container.physicsSystem().getPipeline();
        try {
            for (ServerSubLevel body : List.of(armored, plain)) {
                BlockPos center = body.getPlot().getCenterBlock();
                BlockState block = body == armored ? CreateArmoredConstructs.HULL_TITANIUM_INSIGNIA_WHITE.get().defaultBlockState()
                        : Blocks.STONE.defaultBlockState();
                // Each body is a 2 × 2 × 2 cube from its centre block, with the plot bounds grown
                // to include every block. Each moves at −10 in z and is reported as changed before
                // the tick.
                for (BlockPos pos : BlockPos.betweenClosed(center, center.offset(1, 1, 1))) {
                    level.setBlock(pos, block, 3);
                    body.getPlot().expandBounds(pos);
                }
                pipeline.addLinearAndAngularVelocity(body, new Vector3d(0, 0, -10), new Vector3d());
                ArmorAirDrag.changed(body);
            }
            host.tick(1);
            var drag = ArconConfigs.server().armorAerodynamics;
            // The call with drag disabled and the call with a NaN first argument must both leave
            // the armored body at −10.
            withConfig(drag.enabled.raw(), false, () -> ArmorAirDrag.apply(level, pipeline, 0.5, 0.05));
            ArmorAirDrag.apply(level, pipeline, Double.NaN, 0.05);
            assertEquals(-10, pipeline.getLinearVelocity(armored, new Vector3d()).z, 1e-12);
            ArmorAirDrag.apply(level, pipeline, 0.5, 0.05);
            assertEquals(-10, pipeline.getLinearVelocity(plain, new Vector3d()).z, 1e-12);
            double dry = pipeline.getLinearVelocity(armored, new Vector3d()).z;
            // With drag enabled, the armored body's z goes below −10, so the step adds speed along
            // its motion, while the stone body stays at −10.
            assertTrue(dry < -10, "armored body " + dry);
            // A body touching fluid gets no help.
            BlockPos corner = armored.getPlot().getCenterBlock();
            // Water replaces the centre block of the armored cube, and a tick passes; the next
            // apply leaves the velocity at the dry value.
            level.setBlock(corner, Blocks.WATER.defaultBlockState(), 3);
            host.tick(1);
            ArmorAirDrag.apply(level, pipeline, 0.5, 0.05);
            assertEquals(dry, pipeline.getLinearVelocity(armored, new Vector3d()).z, 1e-12);
        } finally {
            // The sub-levels are removed in finally so a failed assertion does not leave bodies in
            // the shared level.
            container.removeSubLevel(armored, SubLevelRemovalReason.REMOVED);
            container.removeSubLevel(plain, SubLevelRemovalReason.REMOVED);
        }
    }

    @Test
    void moveTransfersKeepRecordsWhereNoArmorLands() {
        BlockPos pos = new BlockPos(1200, 100, 900);
        level.setBlock(pos, boron().defaultBlockState(), 3);
        ArmorThermalSystem.install(level, pos, rec(0.4, 0, 0, 0));
        // The transform maps the hull from pos to three blocks further along z. While the transfer
        // is open, the position counts as moving.
        var transform = new SubLevelAssemblyHelper.AssemblyTransform(pos, pos.offset(0, 0, 3));
        ArmorThermalTransfer.begin(level, transform, List.of(pos));
        try {
            assertTrue(ArmorThermalTransfer.moving(level, pos));
        } finally {
            ArmorThermalTransfer.complete(level); // the move never happened
        }
        assertFalse(ArmorThermalTransfer.moving(level, pos));
        // Completing with no move clears the moving flag and leaves the 0.4 record where it was.
        assertEquals(0.4, stored(pos).scale, 1e-9);

        // Piston moves nest: the inner move's targets are served until it finishes.
        assertNull(PistonThermalTransfer.forTarget(pos.east()));
        // The outer push goes east from the west of the hull, so its target is pos.east(). The
        // inner one comes from the piston above, facing down, with pos.below() as its target.
        level.setBlock(pos.above(), Blocks.PISTON.defaultBlockState()
                .setValue(PistonBaseBlock.FACING, Direction.DOWN), 3);
        PistonThermalTransfer.begin(level, pos.west(), Direction.EAST, true);
        try {
            PistonThermalTransfer.begin(level, pos.above(), Direction.DOWN, true);
            assertEquals(0.4, PistonThermalTransfer.forTarget(pos.below()).scale, 1e-9);
            PistonThermalTransfer.finish();
            assertNull(PistonThermalTransfer.forTarget(pos.below()));
            // After the inner finish, the outer move's target is served again; the second finish
            // in the finally block clears it.
            assertEquals(0.4, PistonThermalTransfer.forTarget(pos.east()).scale, 1e-9);
        } finally {
            PistonThermalTransfer.finish();
        }
        assertNull(PistonThermalTransfer.forTarget(pos.east()));
    }
}
