/*
 * Declares every block, item, block entity type, sound event and creative tab of the arcon mod as
 * static deferred registrations, and serves as the mod's NeoForge entry point. Loading the class
 * runs all field initializers and both static alias blocks from top to bottom, so each entry is
 * queued on one of the shared DeferredRegister instances in declaration order. The suppliers that
 * build the real objects run later, when the game fires the matching registry event. Most block
 * helpers forward to ArconBlockRegistration, and a second batch of content is queued through
 * ArconPaintedContent partway down. Other code reaches the registered objects through the public
 * DeferredBlock, DeferredItem and DeferredHolder fields.
 */
package com.lordavan.create_armored_constructs;

import com.lordavan.create_armored_constructs.block.AimingModuleBlock;
import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlockEntity;
import com.lordavan.create_armored_constructs.block.BorateMineralBlock;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlock;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlockEntity;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlock;
import com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlockEntity;
import com.lordavan.create_armored_constructs.block.OpticalObservationUnitBlock;
import com.lordavan.create_armored_constructs.block.OpticalObservationUnitBlockEntity;
import com.lordavan.create_armored_constructs.block.PowerGeneratorBlock;
import com.lordavan.create_armored_constructs.block.PowerGeneratorBlockEntity;
import com.lordavan.create_armored_constructs.block.PowerGeneratorBlockItem;
import com.lordavan.create_armored_constructs.block.RangefinderBlock;
import com.lordavan.create_armored_constructs.block.RangefinderBlockEntity;
import com.lordavan.create_armored_constructs.block.StructuralSteelFluidPipeBlock;
import com.lordavan.create_armored_constructs.block.StructuralSteelFluidPipeBlockEntity;
import com.lordavan.create_armored_constructs.block.StructuralSteelGlassFluidPipeBlock;
import com.lordavan.create_armored_constructs.block.StructuralSteelGlassFluidPipeBlockEntity;
import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlock;
import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlockEntity;
import com.lordavan.create_armored_constructs.block.ThermalVisionModuleBlock;
import com.lordavan.create_armored_constructs.block.ThermalVisionModuleBlockEntity;
import com.lordavan.create_armored_constructs.bootstrap.ArconBootstrap;
import com.lordavan.create_armored_constructs.cannon.ArconCannonBlockEntities;
import com.lordavan.create_armored_constructs.cannon.ArconCannonBlocks;
import com.lordavan.create_armored_constructs.cannon.ArconEntityTypes;
import com.lordavan.create_armored_constructs.command.ShaderCommand;
import com.lordavan.create_armored_constructs.compat.bigcannons.KontaktBlockArmorSerializer;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionElementItem;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionProfileItem;
import com.lordavan.create_armored_constructs.dynamicprotection.block.CompactDynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.CompactDynamicProtectionBlockItem;
import com.lordavan.create_armored_constructs.dynamicprotection.block.CompactPlatformGeometry;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockItem;
import com.lordavan.create_armored_constructs.item.BrandedTagItem;
import com.lordavan.create_armored_constructs.item.CvcHelmetItem;
import com.lordavan.create_armored_constructs.registry.ArconBlockRegistration;
import com.lordavan.create_armored_constructs.registry.ArconPaintedContent;
import com.mojang.logging.LogUtils;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesHandler;

/**
 * The loader builds one instance of this class for the mod id held in MODID. Creating it forces
 * class initialization, so every static registration below is queued before the constructor body
 * runs.
 */
@Mod(CreateArmoredConstructs.MODID)
public class CreateArmoredConstructs {
    /**
     * Namespace for every registry name and ResourceLocation built in this class. Saved blocks and
     * items are stored under ids with this prefix, so changing it gives all content new ids.
     */
    public static final String MODID = "arcon";
    /**
     * Public static logger from LogUtils, reachable by any class through this field.
     */
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final boolean ENABLE_RANGEFINDER = false;

    /**
     * The block and item registers must be declared before any field that registers into them.
     * Static initializers run in textual order, so reading BLOCKS or ITEMS above this line would
     * give null.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    /**
     * Every item in this class, including block items and the SequencedAssemblyItem intermediates,
     * is queued on this one register.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * The two branded tag items share one class and differ only in the boolean passed to
     * BrandedTagItem, which is true for the signed variant.
     */
    public static final DeferredItem<Item> BRANDED_TAG = ITEMS.register("branded_tag",
            () -> new BrandedTagItem(false));
    public static final DeferredItem<Item> BRANDED_TAG_SIGNED = ITEMS.register("branded_tag_signed",
            () -> new BrandedTagItem(true));
    /**
     * The constructor reference serves as the supplier because CvcHelmetItem has a no-argument
     * constructor. The item is not created until the item registry event calls it.
     */
    public static final DeferredItem<CvcHelmetItem> CVC_HELMET = ITEMS.register("cvc_helmet",
            CvcHelmetItem::new);
    /**
     * The only entry on this register is ARCON_TAB, declared near the end of the class.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB,
            MODID);
    /**
     * Declared before the first SOUND_EVENTS.register call, for the same textual-order reason as
     * BLOCKS.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    /**
     * Each block entity type on this register is built inside a supplier, so the get() call on its
     * owning block runs only at registry time.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE, MODID);

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(
            Registries.ENTITY_TYPE, MODID);

    /**
     * Each of the six hull helpers passes a registry name to the matching material method in
     * ArconBlockRegistration and returns that method's DeferredBlock unchanged.
     */
    private static DeferredBlock<HullArmorBlock> hullBlockBoron(String name) {
        return ArconBlockRegistration.hullBlockBoron(name);
    }

    private static DeferredBlock<HullArmorBlock> hullBlockCeramic(String name) {
        return ArconBlockRegistration.hullBlockCeramic(name);
    }

    private static DeferredBlock<HullArmorBlock> hullBlockNickel(String name) {
        return ArconBlockRegistration.hullBlockNickel(name);
    }

    private static DeferredBlock<HullArmorBlock> hullBlockRolled(String name) {
        return ArconBlockRegistration.hullBlockRolled(name);
    }

    private static DeferredBlock<HullArmorBlock> hullBlockAluminum(String name) {
        return ArconBlockRegistration.hullBlockAluminum(name);
    }

    private static DeferredBlock<HullArmorBlock> hullBlockTitanium(String name) {
        return ArconBlockRegistration.hullBlockTitanium(name);
    }

    /**
     * Thin wrapper. The registered block is whatever ArconBlockRegistration.simpleBlock returns
     * for this name and property set.
     */
    private static DeferredBlock<Block> simpleBlock(String name, BlockBehaviour.Properties props) {
        return ArconBlockRegistration.simpleBlock(name, props);
    }

    /**
     * Receives the caller's map color, strength and sound. The ore fields show how the deepslate
     * variants raise the strength.
     */
    private static DeferredBlock<Block> oreBlock(String name, MapColor mapColor, float strength, SoundType soundType) {
        return ArconBlockRegistration.oreBlock(name, mapColor, strength, soundType);
    }

    /**
     * All raw ore storage blocks share one property set: hardness 5.0, blast resistance 6.0, metal
     * map color and sound. requiresCorrectToolForDrops means mining without the proper tool drops
     * nothing. Each call builds a fresh Properties object, so no two blocks share one instance.
     */
    private static DeferredBlock<Block> rawMaterialBlock(String name) {
        return simpleBlock(name, BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(5.0F, 6.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL));
    }

    /**
     * Cut borate, borate bricks and every stoneDecorativeBlock take their properties from this
     * method, so the rutile decorative blocks get the same strength and sound as the borate ones.
     */
    private static BlockBehaviour.Properties borateProperties() {
        return ArconBlockRegistration.borateProperties();
    }

    /**
     * Stairs receive their whole base block, because vanilla stair blocks are built from a base
     * block state. The slab and wall helpers take only a name.
     */
    private static DeferredBlock<StairBlock> borateStairs(String name, DeferredBlock<Block> base) {
        return ArconBlockRegistration.borateStairs(name, base);
    }

    private static DeferredBlock<SlabBlock> borateSlab(String name) {
        return ArconBlockRegistration.borateSlab(name);
    }

    private static DeferredBlock<WallBlock> borateWall(String name) {
        return ArconBlockRegistration.borateWall(name);
    }

    /**
     * The four stoneDecorative helpers call the same borate methods as the borate helpers and
     * differ only in name. Changing borateProperties or the borate shape helpers therefore also
     * changes every rutile and polished decorative block.
     */
    private static DeferredBlock<Block> stoneDecorativeBlock(String name) {
        return ArconBlockRegistration.simpleBlock(name, borateProperties());
    }

    private static DeferredBlock<StairBlock> stoneDecorativeStairs(String name, DeferredBlock<Block> base) {
        return ArconBlockRegistration.borateStairs(name, base);
    }

    private static DeferredBlock<SlabBlock> stoneDecorativeSlab(String name) {
        return ArconBlockRegistration.borateSlab(name);
    }

    private static DeferredBlock<WallBlock> stoneDecorativeWall(String name) {
        return ArconBlockRegistration.borateWall(name);
    }

    /**
     * Takes no name. The registry name of BORATE_ORE is chosen inside
     * ArconBlockRegistration.borateOreBlock.
     */
    private static DeferredBlock<BorateMineralBlock> borateOreBlock() {
        return ArconBlockRegistration.borateOreBlock();
    }

    /**
     * Each sound event uses one string for both its registry name and its event location, so
     * arcon:hull.step is the registry entry and also the key looked up in the sound definitions.
     * createVariableRangeEvent gives the event no fixed range, so hearing distance follows the
     * volume it is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HULL_STEP = SOUND_EVENTS.register("hull.step",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "hull.step")));
    public static final DeferredHolder<SoundEvent, SoundEvent> HULL_BREAK = SOUND_EVENTS.register("hull.break",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "hull.break")));
    public static final DeferredHolder<SoundEvent, SoundEvent> BORATE_STEP = SOUND_EVENTS.register("borate.step",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "borate.step")));
    public static final DeferredHolder<SoundEvent, SoundEvent> BORATE_BREAK = SOUND_EVENTS.register("borate.break",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "borate.break")));
    /**
     * The five numbered dynamic protection sounds are registered as independent events. Nothing in
     * this class chooses between them.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DYNAMIC_PROTECTION_USE_1 = SOUND_EVENTS.register(
            "dynamic_protection.use_1",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "dynamic_protection.use_1")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DYNAMIC_PROTECTION_USE_2 = SOUND_EVENTS.register(
            "dynamic_protection.use_2",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "dynamic_protection.use_2")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DYNAMIC_PROTECTION_USE_3 = SOUND_EVENTS.register(
            "dynamic_protection.use_3",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "dynamic_protection.use_3")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DYNAMIC_PROTECTION_USE_4 = SOUND_EVENTS.register(
            "dynamic_protection.use_4",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "dynamic_protection.use_4")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DYNAMIC_PROTECTION_USE_5 = SOUND_EVENTS.register(
            "dynamic_protection.use_5",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "dynamic_protection.use_5")));
    // Part 001's Kontakt-1 and thermal vision sounds.
    public static final DeferredHolder<SoundEvent, SoundEvent> KONTAKT_USE_1 =
            SOUND_EVENTS.register("kontakt.use_1",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath(MODID, "kontakt.use_1")));
    public static final DeferredHolder<SoundEvent, SoundEvent> KONTAKT_USE_2 =
            SOUND_EVENTS.register("kontakt.use_2",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath(MODID, "kontakt.use_2")));
    public static final DeferredHolder<SoundEvent, SoundEvent> KONTAKT_USE_3 =
            SOUND_EVENTS.register("kontakt.use_3",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath(MODID, "kontakt.use_3")));
    public static final DeferredHolder<SoundEvent, SoundEvent> THERMAL_TURN_ON =
            SOUND_EVENTS.register("thermalvision.turn_on",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath(MODID, "thermalvision.turn_on")));
    public static final DeferredHolder<SoundEvent, SoundEvent> THERMAL_TURN_OFF =
            SOUND_EVENTS.register("thermalvision.turn_off",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath(MODID, "thermalvision.turn_off")));
    public static final DeferredHolder<SoundEvent, SoundEvent> THERMAL_WORK =
            SOUND_EVENTS.register("thermalvision.work",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath(MODID, "thermalvision.work")));

    /**
     * Each ore comes as a stone variant and a deepslate variant, and the deepslate one is 1.5
     * harder. For example, chromite goes from 3.0 to 4.5 and wolframite from 3.5 to 5.0. The float
     * is passed to oreBlock as its strength, and ArconBlockRegistration decides how it is applied.
     */
    public static final DeferredBlock<Block> CHROMITE_ORE = oreBlock("chromite_ore", MapColor.STONE, 3.0F, SoundType.STONE);
    public static final DeferredBlock<Block> DEEPSLATE_CHROMITE_ORE = oreBlock("deepslate_chromite_ore",
            MapColor.DEEPSLATE, 4.5F, SoundType.DEEPSLATE);
    public static final DeferredBlock<Block> WOLFRAMITE_ORE = oreBlock("wolframite_ore", MapColor.STONE, 3.5F, SoundType.STONE);
    public static final DeferredBlock<Block> DEEPSLATE_WOLFRAMITE_ORE = oreBlock("deepslate_wolframite_ore",
            MapColor.DEEPSLATE, 5.0F, SoundType.DEEPSLATE);
    public static final DeferredBlock<Block> MANGANESE_ORE = oreBlock("manganese_ore", MapColor.STONE, 3.0F, SoundType.STONE);
    public static final DeferredBlock<Block> DEEPSLATE_MANGANESE_ORE = oreBlock("deepslate_manganese_ore",
            MapColor.DEEPSLATE, 4.5F, SoundType.DEEPSLATE);
    /**
     * Bauxite is registered only as a stone-variant ore.
     */
    public static final DeferredBlock<Block> BAUXITE_ORE = oreBlock("bauxite_ore", MapColor.STONE, 3.0F, SoundType.STONE);
    /**
     * Magnesite and rutile skip oreBlock and set their own properties: hardness 3.0 and 3.5, both
     * with blast resistance 6.0. Magnesite uses calcite sounds and a quartz map color, and rutile
     * uses stone sounds and a brown map color.
     */
    public static final DeferredBlock<Block> MAGNESITE = simpleBlock("magnesite", BlockBehaviour.Properties.of()
            .mapColor(MapColor.QUARTZ)
            .strength(3.0F, 6.0F)
            .requiresCorrectToolForDrops()
            .sound(SoundType.CALCITE));
    public static final DeferredBlock<Block> RUTILE = simpleBlock("rutile", BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_BROWN)
            .strength(3.5F, 6.0F)
            .requiresCorrectToolForDrops()
            .sound(SoundType.STONE));
    public static final DeferredBlock<Block> NICKEL_ORE = oreBlock("nickel_ore", MapColor.STONE, 3.0F, SoundType.STONE);
    public static final DeferredBlock<Block> DEEPSLATE_NICKEL_ORE = oreBlock("deepslate_nickel_ore", MapColor.DEEPSLATE, 4.5F,
            SoundType.DEEPSLATE);

    /**
     * All four raw blocks go through rawMaterialBlock and so share its hardness of 5.0 and
     * resistance of 6.0.
     */
    public static final DeferredBlock<Block> RAW_CHROMIUM_BLOCK = rawMaterialBlock("raw_chromium_block");
    public static final DeferredBlock<Block> RAW_TUNGSTEN_BLOCK = rawMaterialBlock("raw_tungsten_block");
    public static final DeferredBlock<Block> RAW_MANGANESE_BLOCK = rawMaterialBlock("raw_manganese_block");
    public static final DeferredBlock<Block> RAW_NICKEL_BLOCK = rawMaterialBlock("raw_nickel_block");

    /**
     * Typed as BorateMineralBlock rather than Block, so callers get that class from get() without
     * a cast.
     */
    public static final DeferredBlock<BorateMineralBlock> BORATE_ORE = borateOreBlock();

    /**
     * Cut borate must be declared before its stairs, because CUT_BORATE_STAIRS passes this field
     * to borateStairs and the field would not be set yet if declared later.
     */
    public static final DeferredBlock<Block> CUT_BORATE = simpleBlock("cut_borate", borateProperties());

    /**
     * The fully qualified block types are the same classes as the imported StairBlock, SlabBlock
     * and WallBlock.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.StairBlock> CUT_BORATE_STAIRS = borateStairs("cut_borate_stairs", CUT_BORATE);
    public static final DeferredBlock<net.minecraft.world.level.block.SlabBlock> CUT_BORATE_SLAB = borateSlab("cut_borate_slab");
    public static final DeferredBlock<net.minecraft.world.level.block.WallBlock> CUT_BORATE_WALL = borateWall("cut_borate_wall");
    /**
     * Borate bricks repeat the cut borate set of block, stairs, slab and wall, with the same
     * property source.
     */
    public static final DeferredBlock<Block> BORATE_BRICKS = simpleBlock("borate_bricks", borateProperties());
    public static final DeferredBlock<net.minecraft.world.level.block.StairBlock> BORATE_BRICK_STAIRS = borateStairs("borate_brick_stairs", BORATE_BRICKS);
    public static final DeferredBlock<net.minecraft.world.level.block.SlabBlock> BORATE_BRICK_SLAB = borateSlab("borate_brick_slab");
    public static final DeferredBlock<net.minecraft.world.level.block.WallBlock> BORATE_BRICK_WALL = borateWall("borate_brick_wall");

    /**
     * As with borate, each base block comes before the stairs that take it as an argument. The
     * slab and wall only need names.
     */
    public static final DeferredBlock<Block> CUT_RUTILE = stoneDecorativeBlock("cut_rutile");
    public static final DeferredBlock<net.minecraft.world.level.block.StairBlock> CUT_RUTILE_STAIRS = stoneDecorativeStairs("cut_rutile_stairs", CUT_RUTILE);
    public static final DeferredBlock<net.minecraft.world.level.block.SlabBlock> CUT_RUTILE_SLAB = stoneDecorativeSlab("cut_rutile_slab");
    public static final DeferredBlock<net.minecraft.world.level.block.WallBlock> CUT_RUTILE_WALL = stoneDecorativeWall("cut_rutile_wall");

    public static final DeferredBlock<Block> POLISHED_CUT_BORATE = stoneDecorativeBlock("polished_cut_borate");
    public static final DeferredBlock<net.minecraft.world.level.block.StairBlock> POLISHED_CUT_BORATE_STAIRS = stoneDecorativeStairs("polished_cut_borate_stairs", POLISHED_CUT_BORATE);
    public static final DeferredBlock<net.minecraft.world.level.block.SlabBlock> POLISHED_CUT_BORATE_SLAB = stoneDecorativeSlab("polished_cut_borate_slab");
    public static final DeferredBlock<net.minecraft.world.level.block.WallBlock> POLISHED_CUT_BORATE_WALL = stoneDecorativeWall("polished_cut_borate_wall");

    public static final DeferredBlock<Block> POLISHED_CUT_RUTILE = stoneDecorativeBlock("polished_cut_rutile");
    public static final DeferredBlock<net.minecraft.world.level.block.StairBlock> POLISHED_CUT_RUTILE_STAIRS = stoneDecorativeStairs("polished_cut_rutile_stairs", POLISHED_CUT_RUTILE);
    public static final DeferredBlock<net.minecraft.world.level.block.SlabBlock> POLISHED_CUT_RUTILE_SLAB = stoneDecorativeSlab("polished_cut_rutile_slab");
    public static final DeferredBlock<net.minecraft.world.level.block.WallBlock> POLISHED_CUT_RUTILE_WALL = stoneDecorativeWall("polished_cut_rutile_wall");

    public static final DeferredBlock<Block> RUTILE_BRICKS = stoneDecorativeBlock("rutile_bricks");
    public static final DeferredBlock<net.minecraft.world.level.block.StairBlock> RUTILE_BRICK_STAIRS = stoneDecorativeStairs("rutile_brick_stairs", RUTILE_BRICKS);
    public static final DeferredBlock<net.minecraft.world.level.block.SlabBlock> RUTILE_BRICK_SLAB = stoneDecorativeSlab("rutile_brick_slab");
    public static final DeferredBlock<net.minecraft.world.level.block.WallBlock> RUTILE_BRICK_WALL = stoneDecorativeWall("rutile_brick_wall");

    public static final DeferredBlock<Block> SMALL_BRICKS_BORATE = stoneDecorativeBlock("small_bricks_borate");
    public static final DeferredBlock<net.minecraft.world.level.block.StairBlock> SMALL_BRICK_BORATE_STAIRS = stoneDecorativeStairs("small_brick_borate_stairs", SMALL_BRICKS_BORATE);
    public static final DeferredBlock<net.minecraft.world.level.block.SlabBlock> SMALL_BRICK_BORATE_SLAB = stoneDecorativeSlab("small_brick_borate_slab");
    public static final DeferredBlock<net.minecraft.world.level.block.WallBlock> SMALL_BRICK_BORATE_WALL = stoneDecorativeWall("small_brick_borate_wall");

    public static final DeferredBlock<Block> SMALL_BRICKS_RUTILE = stoneDecorativeBlock("small_bricks_rutile");
    public static final DeferredBlock<net.minecraft.world.level.block.StairBlock> SMALL_BRICK_RUTILE_STAIRS = stoneDecorativeStairs("small_brick_rutile_stairs", SMALL_BRICKS_RUTILE);
    public static final DeferredBlock<net.minecraft.world.level.block.SlabBlock> SMALL_BRICK_RUTILE_SLAB = stoneDecorativeSlab("small_brick_rutile_slab");
    public static final DeferredBlock<net.minecraft.world.level.block.WallBlock> SMALL_BRICK_RUTILE_WALL = stoneDecorativeWall("small_brick_rutile_wall");

    /**
     * forceSolidOff makes the pipe report itself as not solid, whatever its collision shape.
     */
    public static final DeferredBlock<StructuralSteelFluidPipeBlock> STRUCTURAL_STEEL_FLUID_PIPE = BLOCKS.register("structural_steel_fluid_pipe",
            () -> new StructuralSteelFluidPipeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.0F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .forceSolidOff()));
    /**
     * The pipe's item reuses the block's registry name, and registerSimpleBlockItem wraps the
     * DeferredBlock in a plain BlockItem.
     */
    public static final DeferredItem<BlockItem> STRUCTURAL_STEEL_FLUID_PIPE_ITEM = ITEMS.registerSimpleBlockItem(
            "structural_steel_fluid_pipe",
            STRUCTURAL_STEEL_FLUID_PIPE);
    /**
     * STRUCTURAL_STEEL_FLUID_PIPE.get() must stay inside the supplier so it runs when block entity
     * types are registered, after blocks. Calling get() while fields are being initialized would
     * fail because the block is not yet bound. build(null) passes no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StructuralSteelFluidPipeBlockEntity>> STRUCTURAL_STEEL_FLUID_PIPE_BE =
            BLOCK_ENTITY_TYPES.register("structural_steel_fluid_pipe",
                    () -> BlockEntityType.Builder.of(StructuralSteelFluidPipeBlockEntity::new,
                            STRUCTURAL_STEEL_FLUID_PIPE.get()).build(null));

    /**
     * The glass variant uses noOcclusion instead of the plain pipe's forceSolidOff, so neighboring
     * faces are not culled against it.
     */
    public static final DeferredBlock<StructuralSteelGlassFluidPipeBlock> STRUCTURAL_STEEL_GLASS_FLUID_PIPE =
            BLOCKS.register("structural_steel_glass_fluid_pipe",
                    () -> new StructuralSteelGlassFluidPipeBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 6.0F)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)
                            .noOcclusion()));
    /**
     * Uses the same deferred lookup as the plain pipe's type, and this type accepts only the glass
     * pipe block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StructuralSteelGlassFluidPipeBlockEntity>>
            STRUCTURAL_STEEL_GLASS_FLUID_PIPE_BE =
            BLOCK_ENTITY_TYPES.register("structural_steel_glass_fluid_pipe",
                    () -> BlockEntityType.Builder.of(StructuralSteelGlassFluidPipeBlockEntity::new,
                            STRUCTURAL_STEEL_GLASS_FLUID_PIPE.get()).build(null));

    /**
     * Plain items with default properties. The registerSimpleItem form used further down produces
     * the same kind of Item, so the two forms are interchangeable here.
     */
    public static final DeferredItem<Item> RAW_CHROMIUM = ITEMS.register("raw_chromium",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> RAW_TUNGSTEN = ITEMS.register("raw_tungsten",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> RAW_MANGANESE = ITEMS.register("raw_manganese",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> RAW_NICKEL = ITEMS.register("raw_nickel",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> NICKEL_INGOT = ITEMS.register("nickel_ingot",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> TUNGSTEN_POWDER = ITEMS.register("tungsten_powder",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> TUNGSTEN_CARBIDE_ELEMENT = ITEMS.register("tungsten_carbide_element",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> BORON_CARBIDE_ELEMENT = ITEMS.register("boron_carbide_element",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> BORON_POWDER = ITEMS.register("boron_powder",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> BORON_CARBIDE_POWDER = ITEMS.register("boron_carbide_powder",
            () -> new Item(new Item.Properties()));

    /**
     * The ingots and the structural steel sheet are plain items with no behavior of their own in
     * this class.
     */
    public static final DeferredItem<Item> AVIATION_ALUMINUM_INGOT = ITEMS.register("aviation_aluminum_ingot",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ARMOR_STEEL_INGOT = ITEMS.register("armor_steel_ingot",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> STRUCTURAL_STEEL_INGOT = ITEMS.register("structural_steel_ingot",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> STRUCTURAL_STEEL_SHEET =
            ITEMS.registerSimpleItem("structural_steel_sheet");
    public static final DeferredItem<Item> ALUMINUM_INGOT = ITEMS.register("aluminum_ingot",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> ALUMINA = ITEMS.register("alumina",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> COKE = ITEMS.register("coke",
            () -> new Item(new Item.Properties()));

    /**
     * These pass an explicit empty Item.Properties, which matches the one-argument
     * registerSimpleItem used elsewhere.
     */
    public static final DeferredItem<Item> FERROMANGANESE = ITEMS.registerSimpleItem("ferromanganese",
            new Item.Properties());
    public static final DeferredItem<Item> CERMET_COMPONENT = ITEMS.registerSimpleItem("cermet_component",
            new Item.Properties());
    public static final DeferredItem<Item> FERROCHROME = ITEMS.registerSimpleItem("ferrochrome",
            new Item.Properties());
    public static final DeferredItem<Item> NICKEL_SHEET = ITEMS.registerSimpleItem("nickel_sheet",
            new Item.Properties());

    /**
     * Crushed intermediates are plain items, like the raw ores above them.
     */
    public static final DeferredItem<Item> CRUSHED_RAW_BAUXITE = ITEMS.register("crushed_raw_bauxite",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CRUSHED_RAW_CHROMIUM = ITEMS.register("crushed_raw_chromium",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CRUSHED_RAW_MANGANESE = ITEMS.register("crushed_raw_manganese",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CRUSHED_RAW_TUNGSTEN = ITEMS.register("crushed_raw_tungsten",
            () -> new Item(new Item.Properties()));

    /**
     * The refractory items are plain items registered through the one-argument registerSimpleItem.
     */
    public static final DeferredItem<Item> REFRACTORY_COMPOUND =
            ITEMS.registerSimpleItem("refractory_compound");
    public static final DeferredItem<Item> REFRACTORY_BRICK =
            ITEMS.registerSimpleItem("refractory_brick");
    public static final DeferredItem<Item> REFRACTORY_LINING =
            ITEMS.registerSimpleItem("refractory_lining");

    public static final DeferredItem<Item> ARMOR_STEEL_SLAB =
            ITEMS.registerSimpleItem("armor_steel_slab");
    /**
     * SequencedAssemblyItem is Create's type for a partly finished stack between the steps of a
     * sequenced assembly recipe. Each incomplete item here is declared just before the finished
     * plate whose name it shares.
     */
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_ARMOR_STEEL_PLATE =
            ITEMS.register("incomplete_armor_steel_plate",
                    () -> new SequencedAssemblyItem(new Item.Properties()));
    public static final DeferredItem<Item> ARMOR_STEEL_PLATE =
            ITEMS.registerSimpleItem("armor_steel_plate");
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_NICKEL_CLAD_ARMOR_PLATE =
            ITEMS.register("incomplete_nickel_clad_armor_plate",
                    () -> new SequencedAssemblyItem(new Item.Properties()));
    public static final DeferredItem<Item> NICKEL_CLAD_ARMOR_PLATE =
            ITEMS.registerSimpleItem("nickel_clad_armor_plate");
    public static final DeferredItem<Item> UNFIRED_BORON_CARBIDE_TILE =
            ITEMS.registerSimpleItem("unfired_boron_carbide_tile");
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_BORON_COMPOSITE_ARMOR_PLATE =
            ITEMS.register("incomplete_boron_composite_armor_plate",
                    () -> new SequencedAssemblyItem(new Item.Properties()));
    public static final DeferredItem<Item> BORON_COMPOSITE_ARMOR_PLATE =
            ITEMS.registerSimpleItem("boron_composite_armor_plate");
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_CERMET_ARMOR_PLATE =
            ITEMS.register("incomplete_cermet_armor_plate",
                    () -> new SequencedAssemblyItem(new Item.Properties()));
    public static final DeferredItem<Item> CERMET_ARMOR_PLATE =
            ITEMS.registerSimpleItem("cermet_armor_plate");
    public static final DeferredItem<Item> CRUSHED_MAGNESITE =
            ITEMS.registerSimpleItem("crushed_magnesite");
    public static final DeferredItem<Item> MAGNESIUM_INGOT =
            ITEMS.registerSimpleItem("magnesium_ingot");
    public static final DeferredItem<Item> AVIATION_ALUMINUM_SHEET =
            ITEMS.registerSimpleItem("aviation_aluminum_sheet");
    public static final DeferredItem<Item> CRUSHED_RUTILE =
            ITEMS.registerSimpleItem("crushed_rutile");
    public static final DeferredItem<Item> TITANIUM_SPONGE =
            ITEMS.registerSimpleItem("titanium_sponge");
    public static final DeferredItem<Item> TITANIUM_INGOT =
            ITEMS.registerSimpleItem("titanium_ingot");
    public static final DeferredItem<Item> TITANIUM_SLAB =
            ITEMS.registerSimpleItem("titanium_slab");
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_TITANIUM_PLATE =
            ITEMS.register("incomplete_titanium_plate",
                    () -> new SequencedAssemblyItem(new Item.Properties()));
    public static final DeferredItem<Item> TITANIUM_PLATE =
            ITEMS.registerSimpleItem("titanium_plate");

    /**
     * The ERA cassette parts are plain items. Only INCOMPLETE_ERA_CASSETTE uses the sequenced
     * assembly type.
     */
    public static final DeferredItem<Item> ERA_CASSETTE_SHELL =
            ITEMS.registerSimpleItem("era_cassette_shell");
    public static final DeferredItem<Item> STABILIZED_REACTIVE_MIX =
            ITEMS.registerSimpleItem("stabilized_reactive_mix");
    public static final DeferredItem<Item> REACTIVE_LAYER =
            ITEMS.registerSimpleItem("reactive_layer");
    public static final DeferredItem<Item> HEAVY_REACTIVE_LAYER =
            ITEMS.registerSimpleItem("heavy_reactive_layer");
    public static final DeferredItem<Item> CURVED_ERA_PLATE =
            ITEMS.registerSimpleItem("curved_era_plate");
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_ERA_CASSETTE =
            ITEMS.register("incomplete_era_cassette",
                    () -> new SequencedAssemblyItem(new Item.Properties()));
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_HULL_ARMOR =
            ITEMS.register("incomplete_hull_armor",
                    () -> new SequencedAssemblyItem(new Item.Properties()));

    /**
     * The material of each hull block is set by which helper is called. The snow and
     * insignia_white suffixes are only part of the registry path.
     */
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_SNOW = hullBlockBoron("hull_boron_snow");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_SNOW = hullBlockCeramic("hull_ceramic_snow");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_SNOW = hullBlockNickel("hull_nickel_snow");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_SNOW = hullBlockRolled("hull_rolled_snow");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_INSIGNIA_WHITE =
            hullBlockAluminum("hull_aluminum_insignia_white");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_INSIGNIA_WHITE =
            hullBlockTitanium("hull_titanium_insignia_white");

    /**
     * dynamicShape tells the game that the block's shape may vary beyond its state, so the shape
     * is not cached per state. noOcclusion stops the block from hiding neighboring faces.
     */
    public static final DeferredBlock<DynamicProtectionBlock> DYNAMIC_PROTECTION_PLATFORM =
            BLOCKS.register("dynamic_protection_platform",
                    () -> new DynamicProtectionBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(2.0F, 6.0F)
                            .dynamicShape()
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    /**
     * Registered with DynamicProtectionBlockItem instead of a plain BlockItem, so placement goes
     * through that class. stacksTo(64) repeats the vanilla default.
     */
    public static final DeferredItem<BlockItem> DYNAMIC_PROTECTION_PLATFORM_ITEM =
            ITEMS.register("dynamic_protection_platform",
                    () -> new DynamicProtectionBlockItem(DYNAMIC_PROTECTION_PLATFORM.get(),
                            new Item.Properties().stacksTo(64)));
    /**
     * The 1x4 and 1x2 compact platforms share one block class and the full platform's property
     * set. They differ only in the CompactPlatformGeometry constant passed in.
     */
    public static final DeferredBlock<CompactDynamicProtectionBlock> DYNAMIC_PROTECTION_PLATFORM_1X4 =
            BLOCKS.register("dynamic_protection_platform_1x4",
                    () -> new CompactDynamicProtectionBlock(CompactPlatformGeometry.ONE_BY_FOUR,
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.COLOR_GREEN)
                                    .strength(2.0F, 6.0F)
                                    .dynamicShape()
                                    .sound(SoundType.METAL)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()));
    /**
     * Both compact platforms use CompactDynamicProtectionBlockItem, with the block looked up
     * inside the supplier once blocks are registered.
     */
    public static final DeferredItem<BlockItem> DYNAMIC_PROTECTION_PLATFORM_1X4_ITEM =
            ITEMS.register("dynamic_protection_platform_1x4",
                    () -> new CompactDynamicProtectionBlockItem(DYNAMIC_PROTECTION_PLATFORM_1X4.get(),
                            new Item.Properties().stacksTo(64)));
    public static final DeferredBlock<CompactDynamicProtectionBlock> DYNAMIC_PROTECTION_PLATFORM_1X2 =
            BLOCKS.register("dynamic_protection_platform_1x2",
                    () -> new CompactDynamicProtectionBlock(CompactPlatformGeometry.ONE_BY_TWO,
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.COLOR_GREEN)
                                    .strength(2.0F, 6.0F)
                                    .dynamicShape()
                                    .sound(SoundType.METAL)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()));
    public static final DeferredItem<BlockItem> DYNAMIC_PROTECTION_PLATFORM_1X2_ITEM =
            ITEMS.register("dynamic_protection_platform_1x2",
                    () -> new CompactDynamicProtectionBlockItem(DYNAMIC_PROTECTION_PLATFORM_1X2.get(),
                            new Item.Properties().stacksTo(64)));
    /**
     * One block entity type accepts all three platform blocks, so full and compact platforms both
     * use DynamicProtectionBlockEntity. All three get() calls run only when this supplier does,
     * after the blocks exist. Any new platform block must also be listed here, or the type will
     * not count it as a valid block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DynamicProtectionBlockEntity>> DYNAMIC_PROTECTION_PLATFORM_BE =
            BLOCK_ENTITY_TYPES.register("dynamic_protection_platform",
                    () -> BlockEntityType.Builder.of(DynamicProtectionBlockEntity::new,
                            DYNAMIC_PROTECTION_PLATFORM.get(),
                            DYNAMIC_PROTECTION_PLATFORM_1X4.get(),
                            DYNAMIC_PROTECTION_PLATFORM_1X2.get()).build(null));

    /**
     * The snow element is the only dynamic protection element item registered under its own name.
     */
    public static final DeferredItem<Item> DYNAMIC_PROTECTION_ELEMENT_SNOW =
            ITEMS.register("dynamic_protection_element_snow",
                    () -> new DynamicProtectionElementItem(new Item.Properties()));
    static {
        // Maps the ids dynamic_protection_element_desert and dynamic_protection_element_forest
        // onto the snow element, so stacks saved under either name load as the snow item. addAlias
        // only records the mapping, and the registry applies it when entries are resolved.
        for (String legacy : new String[] {"desert", "forest"}) {
            ITEMS.addAlias(
                    ResourceLocation.fromNamespaceAndPath(MODID, "dynamic_protection_element_" + legacy),
                    ResourceLocation.fromNamespaceAndPath(MODID, "dynamic_protection_element_snow"));
        }
    }

    /**
     * Each profile item holds a ResourceLocation in the arcon namespace whose path drops the
     * dynamic_protection_ prefix. For example, item dynamic_protection_arat_1 carries
     * arcon:arat_1, and that id is what DynamicProtectionProfileItem receives.
     */
    public static final DeferredItem<Item> DYNAMIC_PROTECTION_ARAT_1 =
            ITEMS.register("dynamic_protection_arat_1",
                    () -> new DynamicProtectionProfileItem(
                            ResourceLocation.fromNamespaceAndPath(MODID, "arat_1"),
                            new Item.Properties()));
    public static final DeferredItem<Item> DYNAMIC_PROTECTION_KONTAKT_5 =
            ITEMS.register("dynamic_protection_kontakt_5",
                    () -> new DynamicProtectionProfileItem(
                            ResourceLocation.fromNamespaceAndPath(MODID, "kontakt_5"),
                            new Item.Properties()));
    public static final DeferredItem<Item> DYNAMIC_PROTECTION_RELIKT =
            ITEMS.register("dynamic_protection_relikt",
                    () -> new DynamicProtectionProfileItem(
                            ResourceLocation.fromNamespaceAndPath(MODID, "relikt"),
                            new Item.Properties()));
    public static final DeferredItem<Item> DYNAMIC_PROTECTION_ARAT_2 =
            ITEMS.register("dynamic_protection_arat_2",
                    () -> new DynamicProtectionProfileItem(
                            ResourceLocation.fromNamespaceAndPath(MODID, "arat_2"),
                            new Item.Properties()));

    /**
     * Initializing this field calls registerPaintedContent at exactly this point of class
     * initialization, between the profile items and the seat, so ArconPaintedContent queues its
     * entries in that position. The stored true only records that the call returned.
     */
    private static final boolean PAINTED_CONTENT_REGISTERED = registerPaintedContent();

    private static boolean registerPaintedContent() {
        // An exception thrown from here stops class initialization, so the whole mod class fails
        // to load.
        ArconPaintedContent.register();
        return true;
    }

    /**
     * The seat breaks quickly at hardness 0.6 but keeps blast resistance 6.0. It has no
     * requiresCorrectToolForDrops, and it uses dynamicShape and noOcclusion like the platforms.
     */
    public static final DeferredBlock<StructuralSteelSeatBlock> STRUCTURAL_STEEL_SEAT =
            BLOCKS.register("structural_steel_seat",
                    () -> new StructuralSteelSeatBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(0.6F, 6.0F)
                            .sound(SoundType.METAL)
                            .dynamicShape()
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> STRUCTURAL_STEEL_SEAT_ITEM =
            ITEMS.registerSimpleBlockItem("structural_steel_seat", STRUCTURAL_STEEL_SEAT);
    /**
     * Seat block entity type, bound only to the seat block and built in a supplier for the same
     * reason as the pipe types.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StructuralSteelSeatBlockEntity>>
            STRUCTURAL_STEEL_SEAT_BE =
            BLOCK_ENTITY_TYPES.register("structural_steel_seat",
                    () -> BlockEntityType.Builder.of(StructuralSteelSeatBlockEntity::new,
                            STRUCTURAL_STEEL_SEAT.get()).build(null));

    static {
        // Renames steel_seat to structural_steel_seat in three registers at once, so a world
        // holding the block, item or block entity under the name steel_seat loads it as the new
        // seat. Each of the three registers has an entry named structural_steel_seat above, which
        // the alias points at.
        ResourceLocation legacy = ResourceLocation.fromNamespaceAndPath(MODID, "steel_seat");
        ResourceLocation replacement = ResourceLocation.fromNamespaceAndPath(MODID, "structural_steel_seat");
        BLOCKS.addAlias(legacy, replacement);
        ITEMS.addAlias(legacy, replacement);
        BLOCK_ENTITY_TYPES.addAlias(legacy, replacement);
    }

    /**
     * The blowout panel has hardness 2.0 and resistance 6.0, no tool requirement for drops, and
     * noOcclusion so it does not cull neighbor faces.
     */
    public static final DeferredBlock<BlowoutPanelBlock> BLOWOUT_PANEL =
            BLOCKS.register("blowout_panel",
                    () -> new BlowoutPanelBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0F, 6.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> BLOWOUT_PANEL_ITEM =
            ITEMS.registerSimpleBlockItem("blowout_panel", BLOWOUT_PANEL);
    /**
     * Accepts only the blowout panel block. The block is looked up inside the supplier.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlowoutPanelBlockEntity>>
            BLOWOUT_PANEL_BE =
            BLOCK_ENTITY_TYPES.register("blowout_panel",
                    () -> BlockEntityType.Builder.of(BlowoutPanelBlockEntity::new,
                            BLOWOUT_PANEL.get()).build(null));

    /**
     * Unlike the pipes, seat and panel, the furnace block keeps normal occlusion and needs the
     * correct tool to drop.
     */
    public static final DeferredBlock<FurnaceMultiblockBlock> FURNACE_MULTIBLOCK =
            BLOCKS.register("furnace_multiblock",
                    () -> new FurnaceMultiblockBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 6.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> FURNACE_MULTIBLOCK_ITEM =
            ITEMS.registerSimpleBlockItem("furnace_multiblock", FURNACE_MULTIBLOCK);
    /**
     * Furnace block entity type, registered under the same name as its block and item.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FurnaceMultiblockBlockEntity>>
            FURNACE_MULTIBLOCK_BE =
            BLOCK_ENTITY_TYPES.register("furnace_multiblock",
                    () -> BlockEntityType.Builder.of(FurnaceMultiblockBlockEntity::new,
                            FURNACE_MULTIBLOCK.get()).build(null));

    // ---------- Hull banner parts ----------
    public static final DeferredItem<Item> BANNER_PART_1 = ITEMS.registerSimpleItem("banner_part_1");
    public static final DeferredItem<Item> BANNER_PART_2 = ITEMS.registerSimpleItem("banner_part_2");
    public static final DeferredItem<Item> BANNER_PART_3 = ITEMS.registerSimpleItem("banner_part_3");
    public static final DeferredItem<Item> BANNER_PART_4 = ITEMS.registerSimpleItem("banner_part_4");
    public static final DeferredItem<Item> BANNER_PART_5 = ITEMS.registerSimpleItem("banner_part_5");
    public static final DeferredItem<Item> BANNER_PART_6 = ITEMS.registerSimpleItem("banner_part_6");
    public static final DeferredItem<Item> BANNER_PART_7 = ITEMS.registerSimpleItem("banner_part_7");
    public static final DeferredItem<Item> BANNER_PART_8 = ITEMS.registerSimpleItem("banner_part_8");
    public static final DeferredItem<Item> BANNER_PART_9 = ITEMS.registerSimpleItem("banner_part_9");

    // ---------- KONTAKT-1 platform (block + BE) ----------
    public static final DeferredBlock<Kontakt1PlatformBlock> KONTAKT_1_PLATFORM =
            BLOCKS.register("kontakt_1_platform",
                    () -> new Kontakt1PlatformBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(2.0F, 6.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> KONTAKT_1_PLATFORM_ITEM =
            ITEMS.registerSimpleBlockItem("kontakt_1_platform", KONTAKT_1_PLATFORM);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Kontakt1PlatformBlockEntity>> KONTAKT_1_PLATFORM_BE =
            BLOCK_ENTITY_TYPES.register("kontakt_1_platform",
                    () -> BlockEntityType.Builder.of(Kontakt1PlatformBlockEntity::new,
                            KONTAKT_1_PLATFORM.get()).build(null));

    // ---------- Kontakt-1 items (5 colors) ----------
    public static final DeferredItem<Item> KONTAKT_1_BLACK  = ITEMS.registerSimpleItem("kontakt_1_black");
    public static final DeferredItem<Item> KONTAKT_1_DESERT = ITEMS.registerSimpleItem("kontakt_1_desert");
    public static final DeferredItem<Item> KONTAKT_1_FOREST = ITEMS.registerSimpleItem("kontakt_1_forest");
    public static final DeferredItem<Item> KONTAKT_1_GREEN  = ITEMS.registerSimpleItem("kontakt_1_green");
    public static final DeferredItem<Item> KONTAKT_1_SNOW   = ITEMS.registerSimpleItem("kontakt_1_snow");

    // ---------- Rangefinder ----------
    // Not registered; these stay null.
    public static final DeferredBlock<RangefinderBlock> RANGEFINDER =
            null;
    public static final DeferredItem<BlockItem> RANGEFINDER_ITEM = null;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RangefinderBlockEntity>> RANGEFINDER_BE =
            null;

    // ---------- Thermal Vision Module (block + BE) ----------
    public static final DeferredBlock<ThermalVisionModuleBlock> THERMAL_VISION_MODULE =
            BLOCKS.register("thermal_vision_module",
                    () -> new ThermalVisionModuleBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0F, 6.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> THERMAL_VISION_MODULE_ITEM =
            ITEMS.registerSimpleBlockItem("thermal_vision_module", THERMAL_VISION_MODULE);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ThermalVisionModuleBlockEntity>> THERMAL_VISION_MODULE_BE =
            BLOCK_ENTITY_TYPES.register("thermal_vision_module",
                    () -> BlockEntityType.Builder.of(ThermalVisionModuleBlockEntity::new,
                            THERMAL_VISION_MODULE.get()).build(null));

    // ---------- Power Generator (block + BE + block item) ----------
    public static final DeferredBlock<PowerGeneratorBlock> POWER_GENERATOR =
            BLOCKS.register("power_generator",
                    () -> new PowerGeneratorBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.METAL)
                                    .strength(2.5F, 6.0F)
                                    .sound(SoundType.METAL)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()));
    public static final DeferredItem<PowerGeneratorBlockItem> POWER_GENERATOR_ITEM =
            ITEMS.register("power_generator",
                    () -> new PowerGeneratorBlockItem(
                            POWER_GENERATOR.get(),
                            new Item.Properties()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PowerGeneratorBlockEntity>> POWER_GENERATOR_BE =
            BLOCK_ENTITY_TYPES.register("power_generator",
                    () -> BlockEntityType.Builder.of(PowerGeneratorBlockEntity::new,
                            POWER_GENERATOR.get()).build(null));

    // ---------- Aiming Module (block + BE) ----------
    public static final DeferredBlock<AimingModuleBlock> AIMING_MODULE =
            BLOCKS.register("aiming_module",
                    () -> new AimingModuleBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.5F, 6.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> AIMING_MODULE_ITEM =
            ITEMS.registerSimpleBlockItem("aiming_module", AIMING_MODULE);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AimingModuleBlockEntity>> AIMING_MODULE_BE =
            BLOCK_ENTITY_TYPES.register("aiming_module",
                    () -> BlockEntityType.Builder.of(AimingModuleBlockEntity::new,
                            AIMING_MODULE.get()).build(null));

    // ---------- Optical Observation Unit (block + BE) ----------
    public static final DeferredBlock<OpticalObservationUnitBlock> OPTICAL_OBSERVATION_UNIT =
            BLOCKS.register("optical_observation_unit",
                    () -> new OpticalObservationUnitBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.5F, 6.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    public static final DeferredItem<BlockItem> OPTICAL_OBSERVATION_UNIT_ITEM =
            ITEMS.registerSimpleBlockItem("optical_observation_unit", OPTICAL_OBSERVATION_UNIT);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OpticalObservationUnitBlockEntity>> OPTICAL_OBSERVATION_UNIT_BE =
            BLOCK_ENTITY_TYPES.register("optical_observation_unit",
                    () -> BlockEntityType.Builder.of(OpticalObservationUnitBlockEntity::new,
                            OPTICAL_OBSERVATION_UNIT.get()).build(null));

    /**
     * Key built from the id create:palettes. Building the key does not look up the tab.
     */
    private static final ResourceKey<CreativeModeTab> CREATE_PALETTES_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath("create", "palettes"));
    /**
     * Names the same id, arcon:arcon_tab, that ARCON_TAB registers.
     */
    private static final ResourceKey<CreativeModeTab> ARCON_TAB_KEY = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath(MODID, "arcon_tab"));

    /**
     * withTabsBefore places this tab after Create's palettes tab in the creative menu order. The
     * title is a translation key. The icon is given as a supplier, so HULL_ROLLED_SNOW is looked
     * up when the icon is requested rather than while this class loads.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ARCON_TAB =
            CREATIVE_MODE_TABS.register("arcon_tab", () -> CreativeModeTab.builder()
                    .withTabsBefore(CREATE_PALETTES_TAB)
                    .title(Component.translatable("itemGroup.arcon"))
                    .icon(() -> HULL_ROLLED_SNOW.get().asItem().getDefaultInstance())
                    .build());

    /**
     * Runs after static initialization has queued every entry above.
     */
    public CreateArmoredConstructs(IEventBus modEventBus,
                                   ModContainer modContainer) {
        // The mod event bus is handed to ArconBootstrap first; part 001's cannon registers,
        // common setup and command follow.
        ArconBootstrap.register(modEventBus);
        // Big Cannons bridge registries
        ArconCannonBlocks.init();
        ArconCannonBlocks.BLOCKS.register(modEventBus);
        ArconCannonBlocks.ITEMS.register(modEventBus);
        ArconCannonBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ArconEntityTypes.ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(this::addToVanillaTab);
        modEventBus.addListener(this::onCommonSetup);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
    }

    /** Registers the munition handlers and the Kontakt-1 platform's block armor serializer. */
    private void onCommonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            ArconEntityTypes.registerMunitionHandlers();
            BlockArmorPropertiesHandler.registerCustomSerializer(
                    KONTAKT_1_PLATFORM.get(),
                    KontaktBlockArmorSerializer.INSTANCE
            );
        });
    }

    private void onRegisterCommands(final RegisterCommandsEvent event) {
        ShaderCommand.register(
                event.getDispatcher());
    }

    private void addToVanillaTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(HULL_BORON_SNOW.get());
            event.accept(HULL_CERAMIC_SNOW.get());
            event.accept(HULL_NICKEL_SNOW.get());
            event.accept(HULL_ROLLED_SNOW.get());
        }
    }
}
