/*
 * The ammunition cook-off jobs, run from the start in the stand-in host (region x 2000..2999,
 * z 0..999): fire ignites stored ammunition and the blast chains to the next storage, pressure opens
 * a hatch and the interior fire burns the crew, the detonation breaks the struck storage, hurts a
 * mob beside it and scorches the hull armour, blowout panels take and give back layers, vehicle
 * explosion audio reaches the client later the farther it is, and the ammunition data loads on
 * reload. Then the rules these jobs rest on: ignition gates, profile fallbacks, the block-damage
 * rule, the pressure simulation, the vent search, blowout relief and the blast planning limits.
 */
package com.lordavan.create_armored_constructs.cookoff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalSystem;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.network.CookoffEffectPayload;
import com.lordavan.create_armored_constructs.network.CookoffInteriorPayload;
import com.lordavan.create_armored_constructs.network.VehicleExplosionAudioPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllItems;

import com.lordavan.create_armored_constructs.cookoff.compat.CBCImpactCompat;
import com.lordavan.create_armored_constructs.cookoff.structural.BlowoutCompartmentAnalysis;
import com.lordavan.create_armored_constructs.cookoff.structural.DetachmentPlan;
import com.lordavan.create_armored_constructs.cookoff.structural.PlanningBudget;
import com.lordavan.create_armored_constructs.cookoff.structural.PressureReliefResult;
import com.lordavan.create_armored_constructs.cookoff.structural.StructuralBlastSolver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.ImpactExplosion;

/**
 * Each test builds its blocks at its own coordinates, so leftovers from one test stay clear of the
 * others. Every config change goes through set and is undone after the test. The jobs tick the
 * real server through host, so their tick budgets are upper bounds rather than exact timings.
 */
class CookoffJobsTest {
    /**
     * Shared by every test and set once in boot before any test runs, which is why the static
     * helpers can reach the level without taking it as a parameter.
     */
    private static StandInLauncher.Handle host;
    private static ServerLevel level;
    /**
     * Holds the value each config entry had before this test first changed it, in the order the
     * entries were first touched; restore writes these values back.
     */
    private final Map<ModConfigSpec.ConfigValue<?>, Object> changed = new LinkedHashMap<>();
    /**
     * The cook-off section of the server config, changed through set so that each change is
     * recorded in changed.
     */
    private final ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;

    /**
     * Nothing is gated here, so these tests run in every JVM that executes the class, and the host
     * is booted once for all of them.
     */
    @BeforeAll
    static void boot() {
        // Boots the host once; later calls to host.tick advance this same server for every test.
        host = ArconTestHost.boot();
        level = host.level();
    }

    /** Short, certain cook-offs: every ignition succeeds and the phases take a few dozen ticks. */
    @BeforeEach
    void quick() {
        set(c.baseIgnitionChance.raw(), 1.0);
        set(c.cookoffMinDelay.raw(), 10);
        set(c.cookoffMaxDelay.raw(), 10);
        set(c.burningDuration.raw(), 40);
        set(c.postDetonationBurnMinTicks.raw(), 60);
        set(c.postDetonationBurnMaxTicks.raw(), 60);
    }

    /**
     * The keys are stored as ConfigValue<?>, so writing an Object back needs an unchecked cast.
     * Each stored old value came from the same entry's get, so its type matches the entry.
     */
    @SuppressWarnings("unchecked")
    @AfterEach
    void restore() {
        // Runs after every test, including failed ones, so a test's config change never reaches
        // the next test.
        changed.forEach((value, old) -> ((ModConfigSpec.ConfigValue<Object>) value).set(old));
        // Empties the record so the restored values are not written a second time.
        changed.clear();
    }

    /**
     * putIfAbsent keeps the first recorded value. For example, the ignition test sets
     * minimumAmmoItems to 300 and then to 1, and restore still puts back the value from before the
     * test, not 300.
     */
    private <T> void set(ModConfigSpec.ConfigValue<T> value, T to) {
        changed.putIfAbsent(value, value.get());
        value.set(to);
    }

    /**
     * Shorthand for building the many fixed positions the tests use.
     */
    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    /** A chest holding four stacks of gunpowder (propellant by tag), placed as the game places it. */
    private static BlockPos ammoChest(BlockPos pos) {
        // UPDATE_ALL places the chest with neighbour updates, as the game would, so the block
        // entity exists before it is cast and filled.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        // Four slots of 64 make 256 items, which the fire test later reads back as incident fuel
        // of 256.0.
        for (int slot = 0; slot < 4; slot++) chest.setItem(slot, new ItemStack(Items.GUNPOWDER, 64));
        return pos;
    }

    /** A closed box of the wall block from min to max, air inside. */
    private static void room(BlockPos min, BlockPos max, BlockState wall) {
        // A position lies in the shell when any of its coordinates equals the min or max on its
        // axis. For example, the room from (2140, 100, 140) to (2144, 103, 144) keeps 3 × 2 × 3 =
        // 18 air blocks inside; with a chest in one of them, 17 remain, which the vent test
        // asserts.
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            boolean shell = p.getX() == min.getX() || p.getX() == max.getX() || p.getY() == min.getY()
                    || p.getY() == max.getY() || p.getZ() == min.getZ() || p.getZ() == max.getZ();
            // betweenClosed reuses one mutable position, so each position is made immutable before
            // it is passed to setBlock.
            level.setBlock(p.immutable(), shell ? wall : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Looked up again on every call rather than cached, so each call gets the manager the level
     * currently holds.
     */
    private static AmmoCookoffManager manager() {
        return AmmoCookoffManager.get(level);
    }

    /** Ticks until the condition holds, at most the given number of ticks. */
    private static boolean tickUntil(int ticks, BooleanSupplier done) {
        // The condition is checked before every tick, so a condition that already holds costs no
        // tick, and the loop runs at most the given number of ticks.
        for (int n = 0; n < ticks && !done.getAsBoolean(); n++) host.tick(1);
        // Checked once more after the loop, so the result is still true when the last allowed tick
        // is the one that made the condition hold.
        return done.getAsBoolean();
    }

    /** Runs the incident at root to its end (no post-burn), so nothing is left burning in the region. */
    private void finish(BlockPos root) {
        set(c.postDetonationBurning.raw(), false);
        // Turning post-detonation burning off first lets the incident end soon after it detonates.
        // The 400-tick bound covers the remaining phases at the short delays quick sets. Because
        // set records the change, the setting is put back after the test.
        assertTrue(tickUntil(400, () -> manager().incident(root) == null), "incident at " + root + " ended");
    }

    /** The player's position (server and client side), health, fire, game mode, main hand and sneaking, put back afterwards. */
    private record PlayerState(Vec3 position, Vec3 client, float health, GameType mode, ItemStack main, boolean shift) {
        /**
         * The client position is kept separately because tests move the local player on their own,
         * as the audio test does. The main-hand stack is copied so that later changes to the held
         * stack cannot alter the saved one.
         */
        static PlayerState of(ServerPlayer p) {
            return new PlayerState(p.position(), host.localPlayer().position(), p.getHealth(),
                    p.gameMode.getGameModeForPlayer(), p.getMainHandItem().copy(), p.isShiftKeyDown());
        }

        /**
         * Puts the server player back first, then the client player, so both sides agree again
         * after a test has moved them.
         */
        void restore(ServerPlayer p) {
            p.teleportTo(position.x, position.y, position.z);
            host.localPlayer().setPos(client);
            p.setHealth(health);
            // A player the crew-fire test set alight would otherwise keep burning, and keep losing
            // health, after the restore.
            p.clearFire();
            p.setGameMode(mode);
            p.setItemInHand(InteractionHand.MAIN_HAND, main);
            // The panel test sneaks with the wrench, so the sneak state is reset here to keep it
            // from leaking into later tests.
            p.setShiftKeyDown(shift);
        }
    }

    /**
     * A straight row of iron blocks running east from start, with no parent body. Its second
     * vector is the delta velocity (0, 2, 0), which the planning test expects scaleImpulse(0.5) to
     * turn into (0, 1, 0).
     */
    private static DetachmentPlan.Cluster cluster(BlockPos start, int size) {
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        for (int n = 0; n < size; n++) blocks.put(start.east(n), Blocks.IRON_BLOCK.defaultBlockState());
        return new DetachmentPlan.Cluster(null, blocks, Vec3.atCenterOf(start), new Vec3(0, 2, 0), new Vec3(0, 1, 0), size, 1.0, false);
    }

    /**
     * Runs the compartment analysis for a single storage, with that storage as its only member.
     */
    private static PressureReliefResult relief(BlockPos storage) {
        BlowoutCompartmentAnalysis analysis = new BlowoutCompartmentAnalysis(storage, null, List.of(storage));
        // The analysis runs inside an open planning budget, which try-with-resources closes
        // afterwards. The planning test shows that with no budget blocks are refused, so advance
        // and evaluate must run while this one is open.
        try (PlanningBudget budget = new PlanningBudget(100_000)) {
            while (!analysis.complete()) analysis.advance(level, 64);
            // evaluate is called with 4.0, the same strength that the player-hazard check in the
            // relief test detonates with.
            return analysis.evaluate(level, 4.0);
        }
    }

    /** The ammunition data listener, as the mod adds it when the server asks for reload listeners. */
    private static AmmunitionProfiles ammunitionListener() {
        // Posting the event lets the mod's handler add its listeners, the same way a server reload
        // would.
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(host.server().registryAccess()));
        // orElseThrow fails the test outright if no listener of the profile type was added.
        return event.getListeners().stream().filter(AmmunitionProfiles.class::isInstance)
                .map(AmmunitionProfiles.class::cast).findFirst().orElseThrow();
    }

    /** Reloads the listener from data files given as "namespace:path" to JSON text. */
    private static void reload(PreparableReloadListener listener, Map<String, String> files) {
        // Each resource opens a fresh stream over its JSON text, so the listener can read the same
        // file more than once.
        Map<ResourceLocation, Resource> resources = new LinkedHashMap<>();
        files.forEach((id, json) -> resources.put(ResourceLocation.parse(id), new Resource(() -> "test",
                () -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)))));
        // reloadNow runs the listener right away against this in-memory manager, so only the files
        // given here are seen.
        PreparableReloadListener.reloadNow(listener, new ResourceManager() {
            @Override public Set<String> getNamespaces() { return Set.of(); }
            @Override public Optional<Resource> getResource(ResourceLocation id) { return Optional.ofNullable(resources.get(id)); }
            @Override public List<Resource> getResourceStack(ResourceLocation id) { return getResource(id).stream().toList(); }
            // Matches on the path followed by "/". For example, a lookup under
            // cookoff_ammunition_profiles finds arcon:cookoff_ammunition_profiles/powder.json in
            // any namespace, and then applies the listener's filter.
            @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
                resources.forEach((id, r) -> { if (id.getPath().startsWith(path + "/") && filter.test(id)) out.put(id, r); });
                return out;
            }
            // Each file becomes a one-layer stack, because the map holds a single resource per
            // location.
            @Override public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, List<Resource>> out = new LinkedHashMap<>();
                listResources(path, filter).forEach((id, r) -> out.put(id, List.of(r)));
                return out;
            }
            // With no packs and no namespaces, a listener that walks packs or namespaces finds
            // nothing; only the path-based lookups return the test files.
            @Override public Stream<PackResources> listPacks() { return Stream.empty(); }
        });
    }

    /** Whether the client played the vehicle blast sound of the explosion at x 2080.5. */
    private static boolean heard() {
        // Matching on x equal to 2080.5, the audio test's blast position, keeps blast sounds
        // played at other places in earlier tests from counting.
        return Minecraft.getInstance().getSoundManager().getPlayed().stream().anyMatch(s -> s instanceof TickableSoundInstance
                && s.getLocation().equals(CookoffRegistries.VEHICLE_BLAST.get().getLocation())
                && s.getX() == 2080.5);
    }

    /**
     * Counts the block's item across the main inventory, so panels returned by the wrench are
     * found in whichever slot they land in.
     */
    private static int count(ServerPlayer player, Block block) {
        return player.getInventory().items.stream().filter(s -> s.is(block.asItem())).mapToInt(ItemStack::getCount).sum();
    }

    // ---- the jobs ----

    @Test
    void fireIgnitesStoredAmmunitionAndTheBlastChainsToItsNeighbour() {
        // The storage and its neighbour are both placed inside an iron room, so the detonation
        // happens in an enclosed space.
        room(at(2000, 100, 0), at(2004, 103, 4), Blocks.IRON_BLOCK.defaultBlockState());
        BlockPos chest = ammoChest(at(2001, 101, 1));
        BlockPos neighbour = ammoChest(at(2001, 101, 2));
        // The fire sits east of the first chest only, so the neighbour to the south has no fire of
        // its own.
        level.setBlock(chest.east(), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(tickUntil(100, () -> manager().incident(chest) != null), "fire next to the chest ignites it");
        AmmoCookoffIncident incident = manager().incident(chest);
        // Right after ignition the incident is still in its first phase; nothing has burned or
        // pressurised yet.
        assertEquals(AmmoCookoffPhase.IGNITION, incident.phase);
        // The four stacks of 64 placed by ammoChest, traced as 4 × 64 = 256.
        assertEquals(256.0, incident.fuel.ammo());
        // The ammunition is taken out of the chest into the incident.
        assertTrue(((ChestBlockEntity) level.getBlockEntity(chest)).isEmpty());
        assertNull(manager().incident(neighbour));
        set(c.allowFireIgnition.raw(), false);
        assertTrue(tickUntil(300, () -> incident.exploded));
        // The chain starts after the detonation, so at most 20 ticks more are allowed for it.
        assertTrue(tickUntil(20, () -> manager().incident(neighbour) != null), "the detonation chains to the storage beside it");
        level.setBlock(chest.east(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Both incidents are run to their end so nothing is still burning in the region when the
        // next test starts.
        finish(chest);
        finish(neighbour);
    }

    @Test
    void pressureOpensTheHatchAndTheFireBurnsTheCrew() {
        set(c.playerFireDamage.raw(), 1.0);
        // A 7 × 6 × 7 room whose roof is at y 105, where the trapdoor hatch is placed.
        room(at(2020, 100, 20), at(2026, 105, 26), Blocks.IRON_BLOCK.defaultBlockState());
        BlockPos hatch = at(2023, 105, 23);
        level.setBlock(hatch, Blocks.OAK_TRAPDOOR.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos chest = ammoChest(at(2022, 101, 22));
        level.setBlock(chest.east(), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = host.serverPlayer();
        PlayerState saved = PlayerState.of(player);
        // The index of the first packet sent by this test, so later checks only look at packets
        // sent after it.
        int sent = PacketDistributor.getSent().size();
        try {
            // Puts the player inside the room, two blocks diagonally from the chest, where the
            // interior fire can reach them.
            player.teleportTo(2024.5, 101, 24.5);
            assertTrue(tickUntil(100, () -> manager().incident(chest) != null));
            // The id is captured now so the packets below can be matched to this incident.
            UUID id = manager().incident(chest).id;
            assertTrue(tickUntil(200, () -> level.getBlockState(hatch).getValue(TrapDoorBlock.OPEN)),
                    "rising pressure forces the hatch open");
            // The hatch opened while the pressure is still above zero.
            assertTrue(manager().incident(chest).pressure > 0.0);
            assertTrue(tickUntil(200, player::isOnFire), "the interior fire burns the player inside");
            assertTrue(player.getHealth() < saved.health());
            // The client hears of the jet through the open hatch and of the interior fire.
            var payloads = PacketDistributor.getSent().subList(sent, PacketDistributor.getSent().size());
            // The jet through the open hatch reaches the client with a non-zero length.
            assertTrue(payloads.stream().anyMatch(s -> s.player() == player
                    && s.payload() instanceof CookoffEffectPayload e && e.id().equals(id) && e.length() > 0));
            // The interior fire reaches the client with at least one anchor.
            assertTrue(payloads.stream().anyMatch(s -> s.player() == player
                    && s.payload() instanceof CookoffInteriorPayload e && e.id().equals(id) && !e.anchors().isEmpty()));
        } finally {
            // Runs in the finally block so that a failed assertion still returns the player's
            // position, health, fire and mode.
            saved.restore(player);
        }
        // Ends the incident outside the finally block, after the player has been put back.
        finish(chest);
    }

    @Test
    void detonationBreaksTheStorageAndScorchesTheArmor() {
        // The hull block is looked up by its registry id, so the armour thermal system tracks the
        // walls.
        BlockState hull = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("arcon:hull_rolled_snow")).defaultBlockState();
        room(at(2040, 100, 40), at(2044, 103, 44), hull);
        BlockPos chest = ammoChest(at(2042, 101, 42));
        level.setBlock(chest.east(), Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
        // Lies on the room's min-z face, so it is part of the hull shell the fire heats.
        BlockPos wall = at(2042, 101, 40);
        LivingEntity pig = EntityType.PIG.create(level);
        // Places the pig inside the room, next to the chest at (2042, 101, 42).
        pig.setPos(2041.5, 101, 43.5);
        level.addFreshEntity(pig);
        assertTrue(tickUntil(100, () -> manager().incident(chest) != null));
        AmmoCookoffIncident incident = manager().incident(chest);
        assertTrue(tickUntil(300, () -> incident.exploded), "the incident detonates");
        // Mob griefing is on here, which the mob-griefing test shows the storage break depends on.
        assertTrue(level.getBlockState(chest).isAir(), "the struck storage is destroyed");
        assertTrue(pig.getHealth() < pig.getMaxHealth(), "the blast hurts the mob beside it");
        // Removes the pig so that no mob from this test is left in the region.
        pig.discard();
        // The heat is read through a snapshot of the wall's current state, up to 200 ticks after
        // the detonation.
        assertTrue(tickUntil(200, () -> ArmorThermalSystem.snapshot(level, wall, level.getBlockState(wall)).heat > 0.0),
                "the post-detonation fire heats the hull armour");
        finish(chest);
    }

    @Test
    void blowoutPanelTakesAndGivesBackLayers() {
        BlowoutPanelBlock block = CreateArmoredConstructs.BLOWOUT_PANEL.get();
        BlockPos panel = at(2060, 100, 60);
        level.setBlock(panel, block.defaultBlockState().setValue(BlowoutPanelBlock.FACING, Direction.UP), Block.UPDATE_ALL);
        ServerPlayer player = host.serverPlayer();
        PlayerState saved = PlayerState.of(player);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(panel), Direction.UP, panel, false);
        try {
            // Survival mode, so the placed panels are taken out of the held stack.
            player.setGameMode(GameType.SURVIVAL);
            ItemStack panels = new ItemStack(block.asItem(), 8);
            player.setItemInHand(InteractionHand.MAIN_HAND, panels);
            // The same panel face is used four times with a stack of eight.
            for (int n = 0; n < 4; n++) player.gameMode.useItemOn(player, level, panels, InteractionHand.MAIN_HAND, hit);
            assertEquals(4, level.getBlockState(panel).getValue(BlowoutPanelBlock.LAYERS));
            // Traced: 8 − 5 = 3 panels used. The first use of a full panel added nothing, so four
            // layers is the cap.
            assertEquals(5, panels.getCount(), "three layers added, none at four");
            // A player who may not build changes nothing.
            player.setGameMode(GameType.ADVENTURE);
            player.setShiftKeyDown(true);
            ItemStack wrench = AllItems.WRENCH.asStack();
            player.setItemInHand(InteractionHand.MAIN_HAND, wrench);
            player.gameMode.useItemOn(player, level, wrench, InteractionHand.MAIN_HAND, hit);
            // Still four layers, so the wrench was refused.
            assertEquals(4, level.getBlockState(panel).getValue(BlowoutPanelBlock.LAYERS));
            // A sneaking wrench takes one layer off and gives it back.
            player.setGameMode(GameType.SURVIVAL);
            // The count before the wrench use, so the returned layer can be counted.
            int before = count(player, block);
            assertEquals(InteractionResult.SUCCESS,
                    player.gameMode.useItemOn(player, level, wrench, InteractionHand.MAIN_HAND, hit));
            // One layer came off: 4 → 3.
            assertEquals(3, level.getBlockState(panel).getValue(BlowoutPanelBlock.LAYERS));
            assertEquals(before + 1, count(player, block));
            // The returned panels are cleared from the inventory, because PlayerState restores
            // only the main hand.
            player.getInventory().items.replaceAll(s -> s.is(block.asItem()) ? ItemStack.EMPTY : s);
        } finally {
            saved.restore(player);
        }
        // A CBC impact explosion breaks the blocks around the panel but spares the panel.
        BlockPos dirt = panel.east();
        // Dirt beside the panel shows the explosion did break blocks.
        level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        // A CBC impact explosion of strength 3.0 centred on the panel.
        CreateBigCannons.handleCustomExplosion(level, new ImpactExplosion(level, null, null, panel.getX() + 0.5,
                panel.getY() + 0.5, panel.getZ() + 0.5, 3.0f, Explosion.BlockInteraction.DESTROY));
        assertTrue(level.getBlockState(dirt).isAir());
        // The panel keeps its three layers from before.
        assertEquals(3, level.getBlockState(panel).getValue(BlowoutPanelBlock.LAYERS));
    }

    @Test
    void vehicleExplosionIsHeardLaterFarther() {
        ServerPlayer player = host.serverPlayer();
        PlayerState saved = PlayerState.of(player);
        // The .5 x matches the position that heard() looks for.
        Vec3 blast = new Vec3(2080.5, 100, 80.5);
        try {
            // 171.5 blocks at 343 blocks per second: heard half a second (10 ticks) later.
            player.teleportTo(blast.x + 171.5, blast.y, blast.z);
            // The sound is played on the client, so the local player must stand where the server
            // player is.
            host.localPlayer().setPos(player.position());
            UUID id = UUID.randomUUID();
            // Detonating twice with the same id must still send only one payload to this player.
            VehicleExplosionAudioEvents.detonate(level, id, blast, 8.0f);
            VehicleExplosionAudioEvents.detonate(level, id, blast, 8.0f);
            // The id is random, so only this test's payloads match, even though the whole sent
            // list is searched.
            assertEquals(1, PacketDistributor.getSent().stream()
                    .filter(s -> s.payload() instanceof VehicleExplosionAudioPayload p && p.incident().equals(id)).count(),
                    "one payload per player in range");
            // Eight ticks is before the 10-tick delay.
            host.tick(8);
            assertFalse(heard(), "not yet heard");
            // Now 8 + 4 = 12 ticks, past the 10-tick delay.
            host.tick(4);
            assertTrue(heard(), "the blast is heard once the sound has travelled");
        } finally {
            saved.restore(player);
        }
    }

    @Test
    void ammunitionDataLoadsOnReload() {
        // The listener the mod actually registers, so the static lookups below see what it loaded.
        AmmunitionProfiles listener = ammunitionListener();
        try {
            // One propellant file, one shell archetype file, and a CBC shell power file, all read
            // in a single reload.
            reload(listener, Map.of(
                    "arcon:cookoff_ammunition_profiles/powder.json",
                    "{\"type\":\"PROPELLANT\",\"items\":[\"minecraft:gunpowder\"],\"cookoff_susceptibility\":2,\"fire_potential\":3,\"propellant_energy\":4}",
                    "arcon:cookoff_ammunition_profiles/shell.json",
                    "{\"type\":\"EXPLOSIVE_SHELL\",\"archetype\":true,\"explosive_energy\":5}",
                    "createbigcannons:munition_properties/projectiles/he_shell.json", "{\"explosive_power\":2}"));
            AmmoProfile powder = AmmunitionClassifier.classify(new ItemStack(Items.GUNPOWDER, 3));
            // Susceptibility 2, fire potential 3 and propellant energy 4 come from powder.json.
            assertEquals(new AmmoProfile(AmmoType.PROPELLANT, 1, 2, 3, 4, 0, false), powder);
            assertEquals(5.0, AmmunitionProfiles.archetype(AmmoType.EXPLOSIVE_SHELL).explosive());
            // Traced: HE shell power 2 × explosive shell archetype 5.0 = 10.0.
            assertEquals(10.0, AmmunitionProfiles.projectile(CBCEntityTypes.HE_SHELL.get()).explosive(), "power 2 times the shell archetype");
            // Without a profile or a power, lookups fall back to the archetype.
            assertEquals(AmmunitionProfiles.archetype(AmmoType.PROJECTILE), AmmunitionProfiles.projectile(CBCEntityTypes.AP_SHOT.get()));
        } finally {
            // Reloads from the server's own resource manager, so later tests see the built-in
            // profiles again.
            PreparableReloadListener.reloadNow(listener, host.server().getResourceManager());
        }
    }

    // ---- the rules the jobs rest on ----

    @Test
    void ignitionRefusesBlacklistedSmallOrCoolingStorageAndUnconfirmedHits() {
        // Each refusal below is checked against the same chest, changing one setting at a time.
        AmmoCookoffManager m = manager();
        BlockPos chest = ammoChest(at(2100, 100, 100));
        set(c.containerBlacklist, new ArrayList<>(List.of("minecraft:chest")));
        // Refused for the blacklist alone; the other gates are still at their defaults.
        assertFalse(m.hit(level, chest, 1.0, AmmoCookoffManager.Source.FIRE), "blacklisted container");
        set(c.containerBlacklist, new ArrayList<>());
        set(c.dynamicCookoff.raw(), false);
        set(c.minimumAmmoItems.raw(), 300);
        // 256 items is below the required 300, so the hit is refused.
        assertFalse(m.hit(level, chest, 1.0, AmmoCookoffManager.Source.FIRE), "too little ammunition");
        set(c.minimumAmmoItems.raw(), 1);
        // Even with a minimum of 1, the failed attempt above leaves a cooldown that refuses this
        // one.
        assertFalse(m.hit(level, chest, 1.0, AmmoCookoffManager.Source.FIRE), "a failed fire attempt leaves a cooldown");
        // 101 ticks lets the cooldown run out.
        host.tick(101);
        assertTrue(m.hit(level, chest, 1.0, AmmoCookoffManager.Source.FIRE));
        finish(chest);
        // A shell ignites the storage it penetrates, not one it bounces off.
        BlockPos struck = ammoChest(at(2104, 100, 100));
        AbstractCannonProjectile shot = CBCEntityTypes.AP_SHOT.get().create(level);
        // A moving shot, so the contact has a direction of travel.
        shot.setDeltaMovement(0, 0, 4);
        // Try-with-resources closes the contact scope after the confirmation.
        try (CBCImpactCompat.Contact contact = CBCImpactCompat.projectile(shot, struck)) {
            // A bounce without penetration leaves the storage alone.
            contact.confirmed(new AbstractCannonProjectile.ImpactResult(AbstractCannonProjectile.ImpactResult.KinematicOutcome.BOUNCE, false));
        }
        assertNull(m.incident(struck));
        try (CBCImpactCompat.Contact contact = CBCImpactCompat.projectile(shot, struck)) {
            // A penetration ignites the storage it struck.
            contact.confirmed(new AbstractCannonProjectile.ImpactResult(AbstractCannonProjectile.ImpactResult.KinematicOutcome.PENETRATE, true));
        }
        assertNotNull(m.incident(struck));
        finish(struck);
        // Storage that an explosion destroys ignites: CookoffExplosionScopeMixin opens the scope
        // around the explosion's block removal, and ArmorThermalChunkMixin reports the chest.
        BlockPos blasted = ammoChest(at(2108, 100, 100));
        // The explosion's block list names only the chest, so the destroyed-storage report is
        // about that block.
        Explosion blast = new Explosion(level, null, blasted.getX() + .5, blasted.getY() + .5, blasted.getZ() + .5, 4f, false,
                Explosion.BlockInteraction.DESTROY, List.of(blasted));
        // The report is made inside the explosion scope, as it would be while the explosion
        // removes blocks.
        try (CBCImpactCompat.ExplosionContact scope = CBCImpactCompat.explosion(level, blast)) {
            CBCImpactCompat.storageDestroyed(level, blasted);
        }
        assertNotNull(m.incident(blasted));
        finish(blasted);
    }

    @Test
    void ammunitionProfilesSkipBadFilesAndKeepTheFallbacks() {
        // The same reload path as the loading test, but fed three bad files.
        AmmunitionProfiles listener = ammunitionListener();
        try {
            reload(listener, Map.of(
                    "arcon:cookoff_ammunition_profiles/negative.json",
                    "{\"type\":\"PROPELLANT\",\"items\":[\"minecraft:gunpowder\"],\"fire_potential\":-1}",
                    "arcon:cookoff_ammunition_profiles/unknown.json", "{\"type\":\"ROCKET\",\"items\":[\"minecraft:paper\"]}",
                    "createbigcannons:munition_properties/projectiles/he_shell.json", "{\"explosive_power\":\"lots\"}"));
            // The gunpowder file is rejected because of fire_potential −1.
            assertNull(AmmunitionProfiles.override(new ItemStack(Items.GUNPOWDER)), "a negative value rejects the file");
            // ROCKET is not a known type, so the paper file is rejected.
            assertNull(AmmunitionProfiles.override(new ItemStack(Items.PAPER)), "an unknown type rejects the file");
            // With its file rejected, gunpowder falls back to the PROPELLANT archetype.
            assertEquals(AmmunitionProfiles.archetype(AmmoType.PROPELLANT), AmmunitionClassifier.classify(new ItemStack(Items.GUNPOWDER)));
            // "lots" is not a number, so the HE shell gets the PROJECTILE archetype.
            assertEquals(AmmunitionProfiles.archetype(AmmoType.PROJECTILE), AmmunitionProfiles.projectile(CBCEntityTypes.HE_SHELL.get()),
                    "an unreadable power counts as none");
            // Built-in archetypes keep explosive energy only for explosive shells.
            assertEquals(0.0, AmmunitionProfiles.archetype(AmmoType.CARTRIDGE).explosive());
            // The explosive shell archetype equals the plain built-in profile, with nothing loaded
            // over it.
            assertEquals(AmmoProfile.of(AmmoType.EXPLOSIVE_SHELL), AmmunitionProfiles.archetype(AmmoType.EXPLOSIVE_SHELL));
        } finally {
            // Reloads from the server's own resource manager, so the profiles return to the
            // built-in data.
            PreparableReloadListener.reloadNow(listener, host.server().getResourceManager());
        }
    }

    @Test
    void detonationLeavesBlocksAloneWithoutMobGriefing() {
        // The game rule is saved so the finally block can put it back.
        GameRules.BooleanValue griefing = level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING);
        boolean old = griefing.get();
        try {
            griefing.set(false, host.server());
            BlockPos kept = ammoChest(at(2120, 100, 120));
            // Ignites directly with chance 1.0, without fire.
            assertTrue(manager().hit(level, kept, 1.0, AmmoCookoffManager.Source.FIRE));
            AmmoCookoffIncident first = manager().incident(kept);
            assertTrue(tickUntil(300, () -> first.exploded));
            // With mob griefing off, the storage survives its own detonation.
            assertFalse(level.getBlockState(kept).isAir(), "mobGriefing off: the storage stays");
            finish(kept);
            set(c.respectMobGriefing.raw(), false);
            BlockPos broken = ammoChest(at(2130, 100, 120));
            assertTrue(manager().hit(level, broken, 1.0, AmmoCookoffManager.Source.FIRE));
            AmmoCookoffIncident second = manager().incident(broken);
            assertTrue(tickUntil(300, () -> second.exploded));
            assertTrue(level.getBlockState(broken).isAir(), "the rule is not respected: the storage breaks");
            finish(broken);
        } finally {
            // Restored even when an assertion fails, so later tests see the rule as it was.
            griefing.set(old, host.server());
        }
    }

    @Test
    void pressureSimulationStepsThroughThePhases() {
        // Empty plus 64 gunpowder.
        AmmoSnapshot fuel = AmmoSnapshot.EMPTY.add(new ItemStack(Items.GUNPOWDER, 64));
        // No ammunition means no chance.
        assertEquals(0.0, PressureSimulation.ignitionChance(AmmoSnapshot.EMPTY, 0.35, 1.0, false, 0.2));
        double dry = PressureSimulation.ignitionChance(fuel, 0.2, 1.0, false, 0.2);
        // Expected dry chance: base 0.2 × sensitivity ÷ 64 × 1.3.
        assertEquals(0.2 * fuel.sensitivity() / 64 * 1.3, dry, 1e-9);
        // With the flag set to true, the chance is a fifth of the dry chance.
        assertEquals(dry * 0.2, PressureSimulation.ignitionChance(fuel, 0.2, 1.0, true, 0.2), 1e-9);
        // The same fuel, but the last field is 32, half of the 64 items.
        AmmoSnapshot halfDamp = new AmmoSnapshot(fuel.ammo(), fuel.content(), fuel.sensitivity(), fuel.burn(),
                fuel.pressure(), fuel.explosive(), 32);
        // At half of the items, the chance is 0.6 times the dry chance.
        assertEquals(dry * 0.6, PressureSimulation.ignitionChance(halfDamp, 0.2, 1.0, false, 0.2), 1e-9);

        // Both incidents start from the same fuel; only the vented one gets a venting of 0.9.
        AmmoCookoffIncident sealed = new AmmoCookoffIncident(UUID.randomUUID(), BlockPos.ZERO, List.of(BlockPos.ZERO), fuel, 1L, 20);
        AmmoCookoffIncident vented = new AmmoCookoffIncident(UUID.randomUUID(), BlockPos.ZERO, List.of(BlockPos.ZERO), fuel, 1L, 20);
        vented.venting = 0.9;
        // After a first step of 10, the sealed incident is still igniting with no pressure.
        PressureSimulation.step(sealed, 10, 200);
        assertEquals(AmmoCookoffPhase.IGNITION, sealed.phase);
        assertEquals(0.0, sealed.pressure);
        // Four more steps of 5 each, 20 in total, run on both incidents side by side.
        for (int n = 0; n < 4; n++) {
            PressureSimulation.step(sealed, 5, 200);
            PressureSimulation.step(vented, 5, 200);
        }
        assertEquals(AmmoCookoffPhase.BURNING, sealed.phase);
        assertTrue(vented.pressure < sealed.pressure, "venting bleeds pressure");
        while (sealed.phase != AmmoCookoffPhase.DETONATION) PressureSimulation.step(sealed, 5, 200);
        // Detonation came from reaching 18 pressure or from 200 ticks past ignition.
        assertTrue(sealed.pressure >= 18.0 || sealed.age - sealed.ignitionTicks >= 200);
        int age = sealed.age;
        // A step taken after detonation is due leaves the age unchanged.
        PressureSimulation.step(sealed, 5, 200);
        assertEquals(age, sealed.age, "nothing changes after detonation is due");
    }

    @Test
    void ventSearchFindsOnlyRealOutlets() {
        room(at(2140, 100, 140), at(2144, 103, 144), Blocks.IRON_BLOCK.defaultBlockState());
        BlockPos store = at(2142, 101, 142);
        // The chest is where the vent search starts, inside the sealed room.
        level.setBlock(store, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // The room is sealed, so no outlets are found. The interior is 18 air blocks minus the
        // chest, giving 17.
        VentPathfinder.Result sealed = VentPathfinder.find(level, store, 6, 1024);
        assertTrue(sealed.outlets().isEmpty());
        assertEquals(17, sealed.interior().size());
        // The hatch is in the roof, at the room's max y of 103.
        BlockPos hatch = at(2142, 103, 142);
        // The glass pane is in the room's min-x wall.
        BlockPos pane = at(2140, 101, 142);
        level.setBlock(hatch, Blocks.IRON_TRAPDOOR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pane, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        VentPathfinder.Result found = VentPathfinder.find(level, store, 6, 1024);
        VentPathfinder.Vent door = found.outlets().stream().filter(v -> v.position().equals(hatch)).findFirst().orElseThrow();
        VentPathfinder.Vent glass = found.outlets().stream().filter(v -> v.position().equals(pane)).findFirst().orElseThrow();
        assertEquals(VentPathfinder.Action.OPEN, door.action());
        // An iron hatch needs 4.0, twice the opening pressure.
        assertEquals(4.0, door.requiredPressure(), "an iron hatch needs twice the opening pressure");
        assertEquals(VentPathfinder.Action.BREAK, glass.action());
        // 3.0 is below 4.0, so the hatch holds; 4.5 opens it.
        assertFalse(VentPathfinder.force(level, door, 3.0));
        assertTrue(VentPathfinder.force(level, door, 4.5));
        assertTrue(level.getBlockState(hatch).getValue(TrapDoorBlock.OPEN));
        GameRules.BooleanValue griefing = level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING);
        boolean old = griefing.get();
        try {
            griefing.set(false, host.server());
            // Breaking the pane depends on mob griefing, unlike opening the hatch.
            assertFalse(VentPathfinder.force(level, glass, 50.0), "no pressure breaking without mobGriefing");
            griefing.set(true, host.server());
            assertTrue(VentPathfinder.force(level, glass, 50.0));
        } finally {
            griefing.set(old, host.server());
        }
        // The pane broke when griefing was on.
        assertTrue(level.getBlockState(pane).isAir());
        // The open hatch now lets gas out freely.
        assertEquals(VentPathfinder.Action.FREE, VentPathfinder.find(level, store, 6, 1024).outlets().stream()
                .filter(v -> v.position().equals(hatch)).findFirst().orElseThrow().action());
    }

    @Test
    void blowoutPanelsRelieveOnlyAClearEnclosedCompartment() {
        room(at(2160, 100, 160), at(2164, 103, 164), Blocks.IRON_BLOCK.defaultBlockState());
        BlockState up = CreateArmoredConstructs.BLOWOUT_PANEL.get().defaultBlockState().setValue(BlowoutPanelBlock.FACING, Direction.UP);
        // The 3 × 3 interior of the roof becomes nine upward-facing panels.
        for (int x = 2161; x <= 2163; x++) for (int z = 161; z <= 163; z++) level.setBlock(at(x, 103, z), up, Block.UPDATE_ALL);
        BlockPos chest = at(2162, 101, 162);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // The helper runs the analysis for this chest alone.
        PressureReliefResult relief = relief(chest);
        assertTrue(relief.successful());
        assertEquals(9, relief.panels().size());
        // The remaining fraction of the blast is 0.05.
        assertEquals(0.05, relief.remaining(), 1e-9);
        BlockPos outside = at(2166, 101, 162);
        // Inside the room and in the plume above a panel, the blast is not reduced.
        assertEquals(1.0, relief.multiplier(chest), "inside the room");
        assertEquals(1.0, relief.multiplier(at(2162, 110, 162)), "in the plume above a panel");
        // Outside the room, the blast is scaled by 0.05.
        assertEquals(0.05, relief.multiplier(outside), 1e-9);
        // Saved and loaded, the relief keeps the same outside multiplier.
        PressureReliefResult loaded = PressureReliefResult.load(relief.save(chest), chest, null);
        assertEquals(0.05, loaded.multiplier(outside), 1e-9);
        // A player outside the relieved room takes the scaled blast instead of the lethal one.
        ServerPlayer player = host.serverPlayer();
        PlayerState saved = PlayerState.of(player);
        try {
            player.teleportTo(outside.getX() + 0.5, outside.getY(), outside.getZ() + 0.5);
            // The player outside takes a health loss of only 0.2.
            CookoffPlayerHazards.detonate(level, Vec3.atCenterOf(chest), 4.0, relief);
            assertEquals(saved.health() - 0.2f, player.getHealth(), 1e-4);
        } finally {
            saved.restore(player);
        }
        // A blocked corridor above the panels gives no relief.
        for (int x = 2161; x <= 2163; x++) for (int z = 161; z <= 163; z++)
            level.setBlock(at(x, 105, z), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // With the corridor blocked, the analysis gives no relief at all.
        assertEquals(PressureReliefResult.NONE, relief(chest));
    }

    @Test
    void blastPlanningKeepsToItsLimits() {
        BlockPos p = at(2180, 100, 180);
        level.setBlock(p, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // safe decides whether a block may be detached; containers never may.
        assertFalse(StructuralBlastSolver.safe(level, p, level.getBlockState(p)), "containers never detach");
        level.setBlock(p, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(StructuralBlastSolver.safe(level, p, level.getBlockState(p)), "unbreakable");
        level.setBlock(p, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(StructuralBlastSolver.safe(level, p, level.getBlockState(p)), "fluid");
        level.setBlock(p, Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(StructuralBlastSolver.safe(level, p, level.getBlockState(p)));
        // A budget of zero refuses even iron.
        try (PlanningBudget spent = new PlanningBudget(0)) {
            assertFalse(StructuralBlastSolver.safe(level, p, level.getBlockState(p)), "no budget, no detachment");
        }
        // Clusters of 15, 8 and 2 blocks, with the plan totals 30 and 25.
        DetachmentPlan plan = new DetachmentPlan(List.of(cluster(p, 15), cluster(p.above(20), 8), cluster(p.above(40), 2)), 30, 25);
        // With the turret's 10-block cluster put first, the 15-block cluster is skipped, giving
        // sizes 10, 8 and 2.
        DetachmentPlan withTurret = CookoffDetachmentPlans.prependTurret(plan, cluster(p.below(20), 10), 10, 20, 8);
        assertEquals(List.of(10, 8, 2), withTurret.clusters().stream().map(k -> k.blocks().size()).toList(),
                "a cluster over the block limit is skipped, later smaller ones still fit");
        // Only the 15-block cluster fits the remaining budget.
        DetachmentPlan rest = CookoffDetachmentPlans.remainingBudget(plan, 5, 7, 20, 8);
        assertEquals(List.of(15), rest.clusters().stream().map(k -> k.blocks().size()).toList(), "one cluster left under the cap");
        // Halving the impulse turns the delta velocity (0, 2, 0) into (0, 1, 0).
        DetachmentPlan halved = CookoffDetachmentPlans.scaleImpulse(plan, 0.5);
        assertEquals(new Vec3(0, 1, 0), halved.clusters().get(0).deltaVelocity());
        // Scaling the impulse leaves the cluster's mass unchanged.
        assertEquals(plan.clusters().get(0).mass(), halved.clusters().get(0).mass());
    }
}
