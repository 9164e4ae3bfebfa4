/*
 * Jobs of part 001's Kontakt-1 platform in the booted stand-in host: placing it with the rotation
 * chosen on the client, installing plates (kept through save and load), taking them off with the
 * wrench, drops, the explosion and spark handlers, CBC armor and the plate renderer; then the
 * rules they rest on. Works at x 4000..4999, z 0..999.
 */
package com.lordavan.create_armored_constructs.block;

import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.KONTAKT_1_BLACK;
import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.KONTAKT_1_DESERT;
import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.KONTAKT_1_FOREST;
import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.KONTAKT_1_GREEN;
import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.KONTAKT_1_PLATFORM;
import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.KONTAKT_1_PLATFORM_ITEM;
import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.KONTAKT_1_SNOW;
import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.KONTAKT_USE_1;
import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.KONTAKT_USE_2;
import static com.lordavan.create_armored_constructs.CreateArmoredConstructs.KONTAKT_USE_3;
import static com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlock.FACING;
import static com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlock.ROTATION;
import static com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlock.SLOTS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.cannon.ArconEntityTypes;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraSavedState;
import com.lordavan.create_armored_constructs.network.PendingRotations;
import com.lordavan.create_armored_constructs.network.SetRotationPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllItems;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesHandler;
import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesProvider;
import rbasamoyai.createbigcannons.effects.particles.impacts.SparkBurstParticleData;

/**
 * Each test places its blocks at its own x in the working area and records every written position
 * in placed, so blocks are cleared and the shared player's state is restored after each test.
 * JUnit creates a new instance of this class for every test, so the instance lists start empty
 * each time.
 */
class Kontakt1JobsTest {

    /** Height of the plate surface of an upward platform (its shape is 3.1 px thick). */
    private static final double PLATE = 3.1 / 16;
    /**
     * Covers the working area at full build height, from -64 to 320. putBack discards every
     * non-player entity inside it, such as drops, pigs and plate items, so that dropsAround in a
     * later test finds only that test's own items.
     */
    private static final AABB REGION = new AABB(4000, -64, 0, 5000, 320, 1000);

    /**
     * Shared by all tests and set once in boot. Only the client level is fetched from the host on
     * demand.
     */
    private static ServerLevel level;
    private static ServerPlayer player;

    /**
     * Every position a test writes to, set back to air afterwards. The same position may appear
     * twice, for example when set and platform both record it, and clearing it twice does no harm.
     */
    private final List<BlockPos> placed = new ArrayList<>();
    /**
     * Copies of each inventory slot taken before the test, put back by index afterwards.
     */
    private final List<ItemStack> inventory = new ArrayList<>();
    private GameType gameMode;
    /**
     * The rotation stored for this player before the test, restored afterwards because platform()
     * overwrites it by sending a payload.
     */
    private int pendingRotation;

    @BeforeAll
    static void boot() {
        // Both the level and the player come from the host that boot returns; the tests later
        // reach the client level and ticking through the same call.
        level = ArconTestHost.boot().level();
        player = ArconTestHost.boot().serverPlayer();
    }

    @BeforeEach
    void keepPlayerState() {
        // Each stack is copied so later changes to the live stacks cannot alter the snapshot.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) inventory.add(player.getInventory().getItem(i).copy());
        gameMode = player.gameMode.getGameModeForPlayer();
        pendingRotation = PendingRotations.get(player.getUUID());
        // Survival is the baseline: installed plates are used up and the wrench returns plates.
        // The creative case switches mode explicitly and is restored from gameMode.
        player.setGameMode(GameType.SURVIVAL);
    }

    @AfterEach
    void putBack() {
        // Flag 3 sends a block update and notifies clients, so the client copy also loses the
        // block.
        for (BlockPos pos : placed) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        // The null first argument excludes no entity. Players are skipped so the shared server
        // player stays in the world.
        level.getEntities((Entity) null, REGION, e -> !(e instanceof Player)).forEach(Entity::discard);
        for (int i = 0; i < inventory.size(); i++) player.getInventory().setItem(i, inventory.get(i));
        player.setGameMode(gameMode);
        // One test sneaks, and without this reset the next placement would behave like a sneaking
        // click.
        player.setShiftKeyDown(false);
        PendingRotations.set(player.getUUID(), pendingRotation);
    }

    // ---------- the jobs ----------

    @Test
    void placingFacesOutFromTheSupportWithTheRotationChosenOnTheClient() {
        // The support is at z 10, so a click on its north face places the platform at z 9.
        // Rotation 3 was sent beforehand and must appear on the placed state.
        BlockPos pos = platform(new BlockPos(4010, 100, 10), Direction.NORTH, 3);
        BlockState state = level.getBlockState(pos);
        assertEquals(Direction.NORTH, state.getValue(FACING));
        assertEquals(3, state.getValue(ROTATION));
        assertInstanceOf(Kontakt1PlatformBlockEntity.class, level.getBlockEntity(pos));
    }

    @Test
    void anInstalledPlateKeepsItsColourThroughSaveAndLoad() throws IOException {
        BlockPos pos = platform(new BlockPos(4020, 100, 10), Direction.UP, 0);
        ItemStack plates = new ItemStack(KONTAKT_1_DESERT.get(), 2);
        int sounds = level.playedSounds.size();
        // Slot 6 is row 1, column 2, so the click lands at x 0.625, z 0.75 of the cell at plate
        // height.
        assertTrue(use(plates, pos, upSlot(pos, 6), Direction.UP).consumesAction());
        assertTrue(level.getBlockState(pos).getValue(SLOTS[6]));
        // In survival exactly one plate is taken from the stack of two.
        assertEquals(1, plates.getCount());
        // The last sound is read only after checking that the count grew by exactly one, so it is
        // the install sound: one of the three use variants.
        var sound = level.playedSounds.get(level.playedSounds.size() - 1);
        assertEquals(sounds + 1, level.playedSounds.size());
        assertTrue(List.of(KONTAKT_USE_1.get(), KONTAKT_USE_2.get(), KONTAKT_USE_3.get()).contains(sound.sound()));
        // Saved and read back as a chunk does: through bytes, then loadStatic.
        CompoundTag saved = throughBytes(level.getBlockEntity(pos).saveWithFullMetadata(level.registryAccess()));
        BlockEntity loaded = BlockEntity.loadStatic(pos, level.getBlockState(pos), saved, level.registryAccess());
        // A slot that never received a plate reads back as NONE after the round trip.
        assertEquals(KontaktColor.DESERT.id(), ((Kontakt1PlatformBlockEntity) loaded).getSlotColorId(6));
        assertEquals(KontaktColor.NONE.id(), ((Kontakt1PlatformBlockEntity) loaded).getSlotColorId(0));
    }

    @Test
    void theWrenchTakesThePlateOffAndGivesItBack() {
        BlockPos pos = platform(new BlockPos(4030, 100, 10), Direction.UP, 0);
        // Slot 2 is row 0, column 2, so the hit is at x 0.625, z 0.25.
        use(new ItemStack(KONTAKT_1_GREEN.get()), pos, upSlot(pos, 2), Direction.UP);
        // Counted after installing, when the single green plate is gone from the hand, so the
        // wrench must add exactly one.
        int green = count(KONTAKT_1_GREEN.get());
        assertTrue(use(AllItems.WRENCH.asStack(), pos, upSlot(pos, 2), Direction.UP).consumesAction());
        assertFalse(level.getBlockState(pos).getValue(SLOTS[2]));
        assertEquals(KontaktColor.NONE.id(), platformAt(pos).getSlotColorId(2));
        // The removed plate lands in the player's inventory rather than being dropped.
        assertEquals(green + 1, count(KONTAKT_1_GREEN.get()));
    }

    @Test
    void breakingDropsThePlates() {
        BlockPos pos = platform(new BlockPos(4040, 100, 10), Direction.UP, 0);
        use(new ItemStack(KONTAKT_1_BLACK.get()), pos, upSlot(pos, 0), Direction.UP);
        use(new ItemStack(KONTAKT_1_SNOW.get()), pos, upSlot(pos, 5), Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        // Broken through the server game mode in survival with an iron pickaxe, so the block's
        // normal drop path runs.
        assertTrue(player.gameMode.destroyBlock(pos));
        assertTrue(level.getBlockState(pos).isAir());
        // The expected order is the platform item, then the plates in slot order (black in slot 0,
        // snow in slot 5).
        assertEquals(List.of(KONTAKT_1_PLATFORM_ITEM.get(), KONTAKT_1_BLACK.get(), KONTAKT_1_SNOW.get()), dropsAround(pos));
    }

    @Test
    void anExplosionSpendsOnePlateAndHarmsNothingElse() {
        BlockPos pos = platform(new BlockPos(4050, 100, 10), Direction.UP, 0);
        use(new ItemStack(KONTAKT_1_BLACK.get()), pos, upSlot(pos, 1), Direction.UP);
        use(new ItemStack(KONTAKT_1_BLACK.get()), pos, upSlot(pos, 4), Direction.UP);
        // The blast centre is the middle of the air block above the plate surface.
        BlockPos centre = pos.above();
        set(centre.east(), Blocks.DIRT.defaultBlockState());
        // The pig stands two blocks east of the centre, well inside a power-4 blast.
        LivingEntity pig = EntityType.PIG.create(level);
        pig.setPos(centre.getX() + 2.5, centre.getY(), centre.getZ() + 0.5);
        level.addFreshEntity(pig);
        // The sound count is taken first, so the explosion's first sound is read at this index.
        int sounds = level.playedSounds.size();

        // A power-4 TNT explosion would normally break the dirt and stone and hurt the pig. The
        // assertions below expect one plate to absorb it completely.
        level.explode(null, centre.getX() + 0.5, centre.getY() + 0.5, centre.getZ() + 0.5, 4.0F, Level.ExplosionInteraction.TNT);

        BlockState state = level.getBlockState(pos);
        // Only the lower filled slot, 1, is spent; slot 4 keeps its plate.
        assertFalse(state.getValue(SLOTS[1]));
        assertTrue(state.getValue(SLOTS[4]));
        assertEquals(KontaktColor.NONE.id(), platformAt(pos).getSlotColorId(1));
        assertTrue(level.getBlockState(centre.east()).is(Blocks.DIRT));
        assertTrue(level.getBlockState(pos.below()).is(Blocks.STONE));
        assertEquals(pig.getMaxHealth(), pig.getHealth());
        // The first sound after the blast is the generic explosion at volume 0.6 and pitch 1.4,
        // instead of a full-strength blast.
        var sound = level.playedSounds.get(sounds);
        assertEquals(SoundEvents.GENERIC_EXPLODE.value(), sound.sound());
        assertEquals(0.6F, sound.volume());
        assertEquals(1.4F, sound.pitch());
    }

    @Test
    void aProjectileHittingThePlatformSendsSparks() {
        BlockPos pos = platform(new BlockPos(4060, 100, 10), Direction.UP, 0);
        Vec3 hit = upSlot(pos, 3);
        int sent = level.sentParticles.size();
        // The impact event is posted directly on the bus with a block hit on the platform's top
        // face; no projectile is launched or added to the level.
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile(level), new BlockHitResult(hit, Direction.UP, pos, false)));
        // Exactly one burst is sent, with fixed parameters, at the hit point itself.
        assertEquals(sent + 1, level.sentParticles.size());
        var burst = level.sentParticles.get(sent);
        assertEquals(new SparkBurstParticleData(1.0F, 0.95F, 0.55F, true, 14), burst.particle());
        assertEquals(hit, new Vec3(burst.x(), burst.y(), burst.z()));
    }

    @Test
    void cbcArmorGrowsWithTheInstalledPlates() {
        BlockPos pos = platform(new BlockPos(4070, 100, 10), Direction.UP, 0);
        BlockArmorPropertiesProvider armor = BlockArmorPropertiesHandler.getProperties(level.getBlockState(pos));
        // An empty platform gives toughness 2.0. With three plates it gives 8.0, which matches 2
        // per plate, though only these two counts are checked.
        assertEquals(2.0, armor.toughness(level, level.getBlockState(pos), pos, true));
        for (int slot : new int[] {0, 3, 7}) use(new ItemStack(KONTAKT_1_FOREST.get()), pos, upSlot(pos, slot), Direction.UP);
        BlockState state = level.getBlockState(pos);
        armor = BlockArmorPropertiesHandler.getProperties(state);
        assertEquals(8.0, armor.toughness(level, state, pos, true));
        // Hardness is checked only with the three plates installed.
        assertEquals(1.0, armor.hardness(level, state, pos, true));
    }

    /**
     * Plates installed on a north-facing platform turned a quarter, synced to the client's copy and
     * drawn there: each lands where it was clicked, drawn with its colour's model.
     */
    @Test
    void theRendererDrawsEachPlateWhereItWasInstalledInItsColour() {
        // The support is at z 10, so this north-facing platform sits at z 9 with its base against
        // the support on the south side of its cell.
        BlockPos pos = platform(new BlockPos(4080, 100, 10), Direction.NORTH, 1);
        // 12.9 / 16 is 1 - PLATE: a north-facing platform's plate surface lies 3.1 px in from the
        // south side.
        double face = 12.9 / 16;
        // The two clicks hit the face at (x 0.75, y 0.125) and (x 0.25, y 0.625). The renderer
        // must draw the plates at exactly those points after the quarter turn.
        use(new ItemStack(KONTAKT_1_BLACK.get()), pos, Vec3.atLowerCornerOf(pos).add(0.75, 0.125, face), Direction.NORTH);
        use(new ItemStack(KONTAKT_1_FOREST.get()), pos, Vec3.atLowerCornerOf(pos).add(0.25, 0.625, face), Direction.NORTH);
        // One tick lets the block entity's slot colours reach the client level.
        ArconTestHost.boot().tick(1);
        BlockEntity copy = ArconTestHost.boot().clientLevel().getBlockEntity(pos);

        // The replacement models make each drawn quad a single point, so the positions reveal
        // where the renderer moved each slot.
        List<Vec3> drawn = withPlateModels(() -> draw(copy));

        // Each colour's model sits 0.01 * its id (black 1, forest 3) above the plate's base, which
        // lies on the south side of the cell here.
        assertEquals(List.of(new Vec3(0.75, 0.125, 0.99), new Vec3(0.25, 0.625, 0.97)), drawn);
    }

    // ---------- the rules they rest on ----------

    @Test
    void plateRulesOtherSideFilledSlotEmptyWrenchAndCreative() {
        // Slot states and colours are checked separately throughout, because the block state holds
        // the flags and the block entity holds the colours.
        BlockPos pos = platform(new BlockPos(4100, 100, 10), Direction.UP, 0);
        ItemStack black = new ItemStack(KONTAKT_1_BLACK.get(), 4);
        // Another side of the platform passes: nothing is installed.
        use(black, pos, Vec3.atLowerCornerOf(pos).add(0.1, 0.1, 0), Direction.NORTH);
        // A click on the north face of an upward platform installs nothing, and all four plates
        // remain.
        assertEquals(4, black.getCount());
        assertFalse(level.getBlockState(pos).getValue(SLOTS[0]));
        // Fills slot 1 with black, leaving three in the stack.
        use(black, pos, upSlot(pos, 1), Direction.UP);
        // A filled slot takes the click without effect.
        ItemStack snow = new ItemStack(KONTAKT_1_SNOW.get());
        // CONSUME is returned, but the snow plate stays in the stack and slot 1 keeps its black
        // colour.
        assertEquals(InteractionResult.CONSUME, use(snow, pos, upSlot(pos, 1), Direction.UP));
        assertEquals(1, snow.getCount());
        assertEquals(KontaktColor.BLACK.id(), platformAt(pos).getSlotColorId(1));
        // The wrench on an empty slot changes nothing.
        BlockState before = level.getBlockState(pos);
        use(AllItems.WRENCH.asStack(), pos, upSlot(pos, 2), Direction.UP);
        // The whole state is compared, so no slot flag and no other property changed.
        assertEquals(before, level.getBlockState(pos));
        // In creative the plate is not used up, and the wrench gives nothing back.
        player.setGameMode(GameType.CREATIVE);
        // In creative a plate is installed in slot 5, yet the snow stack stays at one.
        use(snow, pos, upSlot(pos, 5), Direction.UP);
        assertEquals(1, snow.getCount());
        assertEquals(KontaktColor.SNOW.id(), platformAt(pos).getSlotColorId(5));
        ItemStack wrench = AllItems.WRENCH.asStack();
        player.setItemInHand(InteractionHand.MAIN_HAND, wrench);
        // Counted before the wrench so the unchanged total shows nothing came back.
        int snowHeld = count(KONTAKT_1_SNOW.get());
        use(wrench, pos, upSlot(pos, 5), Direction.UP);
        assertFalse(level.getBlockState(pos).getValue(SLOTS[5]));
        assertEquals(snowHeld, count(KONTAKT_1_SNOW.get()));
    }

    /**
     * For every facing and rotation, a plate in each slot is drawn over the spot of the face that
     * installs that slot.
     */
    @Test
    void everyFacingAndRotationDrawsEachPlateOverTheSpotThatInstallsIt() {
        // No support block is set: states are written directly with setBlock, so placement rules
        // play no part here.
        BlockPos pos = new BlockPos(4110, 100, 10);
        placed.add(pos);
        // Under the one-point models, each drawn point tells where a slot's plate ends up after
        // the facing and rotation are applied.
        withPlateModels(() -> {
            for (Direction facing : Direction.values()) {
                for (int rotation = 0; rotation < 4; rotation++) {
                    // 6 facings × 4 rotations gives 24 states, each checked for 8 slots: 192
                    // installs in all.
                    BlockState empty = KONTAKT_1_PLATFORM.get().defaultBlockState().setValue(FACING, facing).setValue(ROTATION, rotation);
                    BlockState full = empty;
                    for (var slot : SLOTS) full = full.setValue(slot, true);
                    // This block entity is never added to the level; it exists only to be rendered
                    // with all slots filled.
                    Kontakt1PlatformBlockEntity shown = new Kontakt1PlatformBlockEntity(pos, full);
                    // Every slot is black, so each model sits 0.01 above its base in authored
                    // space, just off the plate surface.
                    for (int slot = 0; slot < 8; slot++) shown.setSlotColorId(slot, KontaktColor.BLACK.id());
                    List<Vec3> drawn = draw(shown);
                    // One quad per filled slot, in slot order, so drawn.get(slot) belongs to that
                    // slot.
                    assertEquals(8, drawn.size());
                    for (int slot = 0; slot < 8; slot++) {
                        // The block is reset to the empty state for each slot, so only the slot
                        // just clicked can be filled.
                        level.setBlock(pos, empty, 3);
                        // Drawn points are relative to the block's origin, so the block's corner
                        // is added to turn each one into a world hit position on the clicked face.
                        use(new ItemStack(KONTAKT_1_BLACK.get()), pos, drawn.get(slot).add(Vec3.atLowerCornerOf(pos)), facing);
                        for (int other = 0; other < 8; other++) {
                            // Exactly the clicked slot must be filled. The message names the
                            // facing, rotation and slot of any mismatch.
                            assertEquals(other == slot, level.getBlockState(pos).getValue(SLOTS[other]), facing + " " + rotation + " " + slot);
                        }
                    }
                }
            }
            // withPlateModels takes a Supplier, so the loop returns a dummy value.
            return null;
        });
    }

    @Test
    void thePlatformItemExtendsThePanelUnlessSneakingAndPickBlockKeepsThePlates() {
        BlockPos pos = platform(new BlockPos(4120, 100, 10), Direction.UP, 0);
        // Near the east edge (x 0.95) at plate height, in the middle along z.
        Vec3 nearEast = Vec3.atLowerCornerOf(pos).add(0.95, PLATE, 0.5);
        // Without sneaking, a platform item used near an edge extends the panel into the east
        // neighbour with the same facing, and nothing appears above.
        use(new ItemStack(KONTAKT_1_PLATFORM_ITEM.get()), pos, nearEast, Direction.UP);
        placed.add(pos.east());
        assertEquals(Direction.UP, level.getBlockState(pos.east()).getValue(FACING));
        assertTrue(level.getBlockState(pos.above()).isAir());
        // While sneaking, the same click places the new platform above the clicked face instead.
        player.setShiftKeyDown(true);
        use(new ItemStack(KONTAKT_1_PLATFORM_ITEM.get()), pos, nearEast, Direction.UP);
        placed.add(pos.above());
        assertTrue(level.getBlockState(pos.above()).is(KONTAKT_1_PLATFORM.get()));
        player.setShiftKeyDown(false);

        use(new ItemStack(KONTAKT_1_BLACK.get()), pos, upSlot(pos, 0), Direction.UP);
        use(new ItemStack(KONTAKT_1_FOREST.get()), pos, upSlot(pos, 7), Direction.UP);
        // Pick block on a platform with plates in slots 0 (black) and 7 (forest).
        ItemStack picked = KONTAKT_1_PLATFORM.get().getCloneItemStack(level.getBlockState(pos),
                new BlockHitResult(upSlot(pos, 2), Direction.UP, pos, false), level, pos, player);
        BlockPos copy = new BlockPos(4125, 100, 10);
        set(copy.below(), Blocks.STONE.defaultBlockState());
        // The picked stack is placed on top of a new stone support, at the centre of its top face,
        // so it lands at copy.
        use(picked, copy.below(), Vec3.atCenterOf(copy.below()).add(0, 0.5, 0), Direction.UP);
        placed.add(copy);
        BlockState state = level.getBlockState(copy);
        // The copy carries exactly the picked slots; slot 3, for example, stays empty.
        assertTrue(state.getValue(SLOTS[0]) && state.getValue(SLOTS[7]) && !state.getValue(SLOTS[3]));
        assertEquals(KontaktColor.BLACK.id(), platformAt(copy).getSlotColorId(0));
        assertEquals(KontaktColor.FOREST.id(), platformAt(copy).getSlotColorId(7));
    }

    @Test
    void explosionRulesEmptyOrFarPlatformsNearestFirstServerOnly() {
        // Distances from the centre: empty is 1 east, far is 5 west, near is 2 north, nearest is 1
        // south.
        BlockPos centre = new BlockPos(4130, 100, 10);
        BlockPos empty = centre.east(), far = centre.west(5), near = centre.north(2), nearest = centre.south();
        set(empty, platformState());
        set(far, platformState(0));
        // The explosion is only constructed, never run, so only the Detonate handler acts on the
        // level.
        Explosion explosion = new Explosion(level, null, centre.getX() + 0.5, centre.getY() + 0.5, centre.getZ() + 0.5,
                4.0F, false, Explosion.BlockInteraction.DESTROY);
        List<BlockPos> blocks = new ArrayList<>(List.of(empty, far));
        List<Entity> entities = new ArrayList<>(List.of(EntityType.PIG.create(level)));
        // The lists are mutable because the handler may empty them to cancel the explosion's
        // effects.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, blocks, entities));
        assertEquals(2, blocks.size());
        assertEquals(1, entities.size());
        assertTrue(level.getBlockState(far).getValue(SLOTS[0]));
        // The nearest platform with plates is spent, its first filled slot only.
        set(near, platformState(2));
        set(nearest, platformState(4, 6));
        // Now all four platforms are listed.
        blocks.addAll(List.of(near, nearest));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, blocks, entities));
        // Once a plate is spent, both lists are cleared, so the explosion breaks nothing and hurts
        // nothing.
        assertTrue(blocks.isEmpty() && entities.isEmpty());
        // Only nearest, one block away, is spent, and only its lower filled slot (4). Slot 6
        // stays, and near, two blocks away, keeps its plate.
        assertEquals(List.of(false, true), List.of(level.getBlockState(nearest).getValue(SLOTS[4]), level.getBlockState(nearest).getValue(SLOTS[6])));
        assertTrue(level.getBlockState(near).getValue(SLOTS[2]));
        // A client-side explosion is left alone.
        ArconTestHost.boot().tick(1);
        var client = ArconTestHost.boot().clientLevel();
        List<BlockPos> clientBlocks = new ArrayList<>(List.of(nearest));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(client, new Explosion(client, null, centre.getX() + 0.5, centre.getY() + 0.5,
                centre.getZ() + 0.5, 4.0F, false, Explosion.BlockInteraction.DESTROY), clientBlocks, new ArrayList<>()));
        // On the client the block list is untouched and the plate in slot 6 remains.
        assertEquals(1, clientBlocks.size());
        assertTrue(client.getBlockState(nearest).getValue(SLOTS[6]));
    }

    @Test
    void sparkRulesOnlyBlockHitsOnAPlatformOnTheServer() {
        BlockPos pos = platform(new BlockPos(4140, 100, 10), Direction.UP, 0);
        Vec3 hit = upSlot(pos, 0);
        int sent = level.sentParticles.size();
        Projectile projectile = projectile(level);
        // In turn: an entity hit, a miss, a block hit on the stone below, and a hit on the
        // platform from a client-level projectile. None of them may send sparks.
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, new EntityHitResult(player, hit)));
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, BlockHitResult.miss(hit, Direction.UP, pos)));
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, new BlockHitResult(hit, Direction.UP, pos.below(), false)));
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile(ArconTestHost.boot().clientLevel()),
                new BlockHitResult(hit, Direction.UP, pos, false)));
        assertEquals(sent, level.sentParticles.size());
    }

    @Test
    void savedDataRulesUnknownOrDestroyedPlatesAndTheDynamicProtectionReading() {
        // Made directly and never placed, so loading touches only this object.
        Kontakt1PlatformBlockEntity be = new Kontakt1PlatformBlockEntity(BlockPos.ZERO, platformState());
        CompoundTag tag = new CompoundTag();
        // Only four entries, including -1 and 9, for eight slots. The destroyed flags mark slot 3,
        // which holds snow.
        tag.putIntArray("kontakt_slot_elements", new int[] {KontaktColor.DESERT.id(), -1, 9, KontaktColor.SNOW.id()});
        tag.putByteArray("kontakt_slot_destroyed", new byte[] {0, 0, 0, 1});
        be.loadWithComponents(tag, level.registryAccess());
        int[] ids = new int[8];
        for (int i = 0; i < 8; i++) ids[i] = be.getSlotColorId(i);
        // Only desert in slot 0 survives. Unknown ids, the destroyed snow slot and the absent
        // entries 4 to 7 all read as 0.
        assertEquals(List.of(KontaktColor.DESERT.id(), 0, 0, 0, 0, 0, 0, 0), java.util.Arrays.stream(ids).boxed().toList());
        // Part 002's platform reads the same keys as legacy data: filled slots are occupied.
        be.setSlotColorId(5, KontaktColor.GREEN.id());
        // Bits 0 and 5 are set (0b100001 = 33) for slot 0 desert and slot 5 green.
        assertEquals(0b100001, EraSavedState.read(be.saveWithoutMetadata(level.registryAccess())).mask());
        // A filled slot without a colour drops no plate.
        BlockPos pos = new BlockPos(4150, 100, 10);
        set(pos, platformState(3));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        // The block state marks slot 3 as filled, but the block entity holds no colour for it, so
        // only the platform item may drop.
        player.gameMode.destroyBlock(pos);
        assertEquals(List.of(KONTAKT_1_PLATFORM_ITEM.get()), dropsAround(pos));
    }

    // ---------- helpers ----------

    /** A platform placed with its item on the face of a stone support, after choosing the rotation on the client. */
    private BlockPos platform(BlockPos support, Direction face, int rotation) {
        set(support, Blocks.STONE.defaultBlockState());
        // Sent the way the client would send it, so the server stores the rotation for this player
        // before the placement reads it.
        PacketDistributor.sendToServer(new SetRotationPayload(rotation));
        // The centre of the support's face: the block centre plus half the face normal, so UP
        // gives (x + 0.5, y + 1, z + 0.5).
        Vec3 hit = Vec3.atCenterOf(support).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
        use(new ItemStack(KONTAKT_1_PLATFORM_ITEM.get()), support, hit, face);
        // The platform lands in the support's neighbour on the clicked face.
        BlockPos pos = support.relative(face);
        placed.add(pos);
        assertTrue(level.getBlockState(pos).is(KONTAKT_1_PLATFORM.get()));
        return pos;
    }

    /**
     * The stack goes into the main hand and is passed as the used item, so the caller's stack
     * object is the one changed and its count can be read back.
     */
    private static InteractionResult use(ItemStack stack, BlockPos pos, Vec3 hit, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** The middle of a slot's cell on an unturned upward platform: slot = row * 4 + column, columns along x. */
    private static Vec3 upSlot(BlockPos pos, int slot) {
        // For example, slot 6 is column 2, row 1: x 0.625, y at plate height, z 0.75.
        return Vec3.atLowerCornerOf(pos).add((slot % 4) * 0.25 + 0.125, PLATE, (slot / 4) * 0.5 + 0.25);
    }

    /**
     * Only the slot flags are set; no colours exist until a block entity records them.
     */
    private static BlockState platformState(int... filled) {
        BlockState state = KONTAKT_1_PLATFORM.get().defaultBlockState();
        for (int slot : filled) state = state.setValue(SLOTS[slot], true);
        return state;
    }

    /**
     * Every direct write is recorded, so putBack clears it.
     */
    private void set(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 3);
        placed.add(pos);
    }

    private static Kontakt1PlatformBlockEntity platformAt(BlockPos pos) {
        return (Kontakt1PlatformBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Sums matching stacks across every inventory slot, hand included.
     */
    private static int count(Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    /**
     * A 3×3×3 block box around the position. Item types are returned in the order the level lists
     * the entities.
     */
    private static List<Item> dropsAround(BlockPos pos) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1), e -> true).stream()
                .map(e -> e.getItem().getItem()).toList();
    }

    private static Projectile projectile(Level in) {
        // Used only as the source of posted impact events; it is never added to a level.
        return ArconEntityTypes.BOPS_PROJECTILE.get().create(in);
    }

    /**
     * An NBT write and read round trip, so only data that survives real serialization is checked.
     */
    private static CompoundTag throughBytes(CompoundTag tag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NbtIo.write(tag, new DataOutputStream(bytes));
        return NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /**
     * Runs the body while every plate model (slot n, colour c) is a one-point quad in the middle of
     * the slot's cell as authored for an upward, unturned platform, 0.01 * c above its base; the
     * models that were there are put back afterwards.
     */
    private static <T> T withPlateModels(java.util.function.Supplier<T> body) {
        ModelManager models = Minecraft.getInstance().getModelManager();
        Map<ModelResourceLocation, BakedModel> before = new HashMap<>();
        for (int slot = 0; slot < 8; slot++) {
            for (KontaktColor color : KontaktColor.values()) {
                if (color == KontaktColor.NONE) continue;
                // One model per slot (named 1 to 8) and per colour other than NONE.
                ModelResourceLocation id = ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon",
                        "block/kontakt_1_slot_" + (slot + 1) + "_" + color.getSerializedName()));
                // The current model is remembered so it can be registered again afterwards.
                before.put(id, models.getModel(id));
                // Same layout as upSlot, but the height is 0.01 × colour id: black, id 1, sits at
                // 0.01.
                float x = (slot % 4) * 0.25F + 0.125F, y = 0.01F * color.id(), z = (slot / 4) * 0.5F + 0.25F;
                // Four vertices of eight ints each. The first three ints hold x, y, z as raw float
                // bits, and all four vertices share the same point.
                int[] vertices = new int[32];
                for (int v = 0; v < 4; v++) {
                    vertices[v * 8] = Float.floatToRawIntBits(x);
                    vertices[v * 8 + 1] = Float.floatToRawIntBits(y);
                    vertices[v * 8 + 2] = Float.floatToRawIntBits(z);
                }
                var sprite = models.getMissingModel().getParticleIcon();
                // The single quad is the model's only general quad, with no face-culled quads.
                models.register(id, new SimpleBakedModel(List.of(new BakedQuad(vertices, -1, Direction.UP, sprite, false)),
                        new EnumMap<>(Direction.class), false, true, false, sprite, ItemTransforms.NO_TRANSFORMS, ItemOverrides.EMPTY));
            }
        }
        try {
            return body.get();
        } finally {
            // Restored in finally, so failing assertions inside the body still put the real models
            // back.
            before.forEach(models::register);
        }
    }

    /** Renders the block entity at the origin and returns where each drawn quad lies, rounded to 1/1000. */
    private static List<Vec3> draw(BlockEntity be) {
        // A fresh buffer source; after endBatch, its drawn entries hold the finished meshes read
        // below.
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Partial tick 0 and an identity pose stack, so positions come out relative to the block's
        // origin.
        Minecraft.getInstance().getBlockEntityRenderDispatcher().render(be, 0.0F, new PoseStack(), buffers);
        buffers.endBatch();
        List<Vec3> points = new ArrayList<>();
        for (Map.Entry<?, MeshData> mesh : buffers.drawn) {
            List<BufferBuilder.Vertex> vertices = mesh.getValue().vertices();
            // Steps by four to take one point per quad, its first vertex.
            for (int i = 0; i < vertices.size(); i += 4) {
                BufferBuilder.Vertex v = vertices.get(i);
                // Rounding to 1/1000 removes float error, so for example 0.98999 compares equal to
                // 0.99.
                points.add(new Vec3(Math.round(v.x * 1000) / 1000.0, Math.round(v.y * 1000) / 1000.0, Math.round(v.z * 1000) / 1000.0));
            }
        }
        return points;
    }
}
