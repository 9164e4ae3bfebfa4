/*
 * Registers this mod's blocks, items, block entity types, sound events and creative tab through
 * deferred registers, then attaches those registers to the mod event bus in the constructor. Class
 * initialization fills every static holder by queuing a supplier, and the registry events that
 * fire later run those suppliers to build the objects. Holders that read another holder through
 * get() inside a supplier depend on that ordering. For example, block entity types and the power
 * generator item can only resolve their block once blocks have been registered. After
 * registration, common setup queues munition handlers and an armor serializer for the Kontakt-1
 * platform onto the main thread, a command is added on the game bus, and client-only listeners are
 * subscribed when running on a client.
 */
package com.lordavan.create_armored_constructs;

import com.lordavan.create_armored_constructs.block.AimingModuleBlock;
import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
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
import com.lordavan.create_armored_constructs.block.SteelSeatBlock;
import com.lordavan.create_armored_constructs.block.ThermalVisionModuleBlock;
import com.lordavan.create_armored_constructs.block.ThermalVisionModuleBlockEntity;
import com.lordavan.create_armored_constructs.cannon.ArconCannonBlockEntities;
import com.lordavan.create_armored_constructs.cannon.ArconCannonBlocks;
import com.lordavan.create_armored_constructs.cannon.ArconEntityTypes;
import com.lordavan.create_armored_constructs.client.ArconClientRegistration;
import com.lordavan.create_armored_constructs.command.ShaderCommand;
import com.lordavan.create_armored_constructs.compat.bigcannons.KontaktBlockArmorSerializer;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.network.ArconPackets;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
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
 * The loader looks up this class by the value of MODID and constructs it once, passing in the mod
 * event bus and container used by the constructor below.
 */
@Mod(CreateArmoredConstructs.MODID)
public class CreateArmoredConstructs {
    /**
     * Serves as the namespace for every registry name and sound ResourceLocation created in this
     * class. Changing it renames every block, item, sound and block entity id, so blocks saved in
     * existing worlds would no longer resolve.
     */
    public static final String MODID = "arcon";
    /**
     * This single logger, obtained through LogUtils, is shared by the whole class and used below
     * to report when the registration phase has finished.
     */
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final boolean ENABLE_RANGEFINDER = false;

    // ---------- Registries ----------
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(MODID);
    /**
     * The blocks and items registers are paired by the helper methods below. Each hull block name
     * is registered once here as a block and once as an item, so a name reused in either register
     * would clash inside that same register.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MODID);
    /**
     * Holds only the ARCON_TAB entry defined further down. Like every register here, it creates
     * nothing until the constructor attaches it to the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /**
     * Any sound holder read before this register has been attached and its registry event has
     * fired will fail in get(), because no value exists yet.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    /**
     * Each block entity type in this register is built from a block holder. That only works
     * because Minecraft's block registry fires before the block entity type registry.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    // ---------- Sound events ----------
    public static final DeferredHolder<SoundEvent, SoundEvent> HULL_STEP =
            SOUND_EVENTS.register("hull.step",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath(MODID, "hull.step")));
    /**
     * createVariableRangeEvent makes the audible range scale with playback volume instead of using
     * a fixed distance. The registry path and the ResourceLocation path are the same string, so
     * the sound definition keys must use those exact names.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HULL_BREAK =
            SOUND_EVENTS.register("hull.break",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath(MODID, "hull.break")));
    /**
     * The three Kontakt use sounds are separate events with numbered names. Any choice between
     * them is made by calling code, not here.
     */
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
    /**
     * The thermal vision sounds follow the same pattern: the registry name equals the location
     * path, for example thermalvision.turn_on under the arcon namespace.
     */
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

    // ---------- Hull armor block properties per tier ----------
    private static BlockBehaviour.Properties hullProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(3.0F, 6.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    /**
     * strength(3.0F, 6.0F) sets hardness 3 and explosion resistance 6, and
     * explosionResistance(80.0F) then overwrites the resistance with 80. Keep this call order,
     * because swapping the two calls would leave the resistance at 6.
     */
    private static BlockBehaviour.Properties hullRolledProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(3.0F, 6.0F).explosionResistance(80.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    /**
     * Same hardness as the rolled tier, but the explosion resistance is raised to 110. Across all
     * tiers, aluminum 40 is lowest, then rolled 80, titanium 100, nickel 110 and ceramic 150, with
     * boron 200 the highest.
     */
    private static BlockBehaviour.Properties hullNickelProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(3.0F, 6.0F).explosionResistance(110.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    /**
     * Ceramic differs from the other 3.0-hardness tiers only by its explosion resistance of 150.
     * Map colour, tool requirement and metal sound are the same for all tiers.
     */
    private static BlockBehaviour.Properties hullCeramicProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(3.0F, 6.0F).explosionResistance(150.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    /**
     * At 200, boron has the highest explosion resistance of any hull tier. As in the other tiers,
     * the 6.0F passed to strength is overwritten by the explosionResistance call that follows.
     */
    private static BlockBehaviour.Properties hullBoronProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(3.0F, 6.0F).explosionResistance(200.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    // Aluminum tier: hardness 2.5, blast resist 40, needs correct tool.
    private static BlockBehaviour.Properties hullAluminumProps() {
        // The 6.0F resistance inside strength is overridden by the following call, so the value
        // that takes effect is the 40 from the explosionResistance call.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(2.5F, 6.0F).explosionResistance(40.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    // Titanium tier: hardness 5.0, blast resist 100, needs correct tool.
    private static BlockBehaviour.Properties hullTitaniumProps() {
        // Titanium is the only tier that raises hardness above 3.0, so it takes longer to mine
        // than the other tiers while resisting blasts less than nickel, ceramic or boron.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(5.0F, 6.0F).explosionResistance(100.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    private static DeferredBlock<HullArmorBlock> hullBlock(String name) {
        DeferredBlock<HullArmorBlock> b = BLOCKS.register(name, () -> new HullArmorBlock(hullProps()));
        ITEMS.registerSimpleBlockItem(name, b);
        return b;
    }
    /**
     * Registers a boron-tier HullArmorBlock and a plain BlockItem under the same name, and returns
     * the block holder for the static field. A new Properties object is built inside the supplier
     * each time, so blocks never share a builder.
     */
    private static DeferredBlock<HullArmorBlock> hullBlockBoron(String name) {
        DeferredBlock<HullArmorBlock> b = BLOCKS.register(name, () -> new HullArmorBlock(hullBoronProps()));
        ITEMS.registerSimpleBlockItem(name, b);
        return b;
    }
    /**
     * Same pattern as the boron helper, but with ceramic properties. The BlockItem is registered
     * immediately after the block, so each block's item id equals its block id.
     */
    private static DeferredBlock<HullArmorBlock> hullBlockCeramic(String name) {
        DeferredBlock<HullArmorBlock> b = BLOCKS.register(name, () -> new HullArmorBlock(hullCeramicProps()));
        ITEMS.registerSimpleBlockItem(name, b);
        return b;
    }
    /**
     * Nickel variant of the helper. The returned holder is what the HULL_NICKEL_* fields store,
     * and their get() resolves only after block registration.
     */
    private static DeferredBlock<HullArmorBlock> hullBlockNickel(String name) {
        DeferredBlock<HullArmorBlock> b = BLOCKS.register(name, () -> new HullArmorBlock(hullNickelProps()));
        ITEMS.registerSimpleBlockItem(name, b);
        return b;
    }
    /**
     * Rolled variant of the helper. Its holders include HULL_ROLLED_GREEN, which supplies the icon
     * for the mod's creative tab.
     */
    private static DeferredBlock<HullArmorBlock> hullBlockRolled(String name) {
        DeferredBlock<HullArmorBlock> b = BLOCKS.register(name, () -> new HullArmorBlock(hullRolledProps()));
        ITEMS.registerSimpleBlockItem(name, b);
        return b;
    }
    /**
     * Aluminum variant of the helper. It is used only by the aluminum camouflage group, which has
     * no matching variant in the four older tiers.
     */
    private static DeferredBlock<HullArmorBlock> hullBlockAluminum(String name) {
        DeferredBlock<HullArmorBlock> b = BLOCKS.register(name, () -> new HullArmorBlock(hullAluminumProps()));
        ITEMS.registerSimpleBlockItem(name, b);
        return b;
    }
    /**
     * Titanium variant of the helper. It reuses the same camouflage names as the aluminum group,
     * so the two groups can be told apart only by the tier word in the id.
     */
    private static DeferredBlock<HullArmorBlock> hullBlockTitanium(String name) {
        DeferredBlock<HullArmorBlock> b = BLOCKS.register(name, () -> new HullArmorBlock(hullTitaniumProps()));
        ITEMS.registerSimpleBlockItem(name, b);
        return b;
    }

    // ---------- Hull armor blocks ----------
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_DARK        = hullBlockBoron("hull_boron_dark");
    /**
     * The first group has 15 camouflage colours, each registered in boron, ceramic, nickel and
     * rolled tiers, which makes 60 hull blocks. Field order only sets the order of queuing, and
     * each field just keeps the returned holder.
     */
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_DARK      = hullBlockCeramic("hull_ceramic_dark");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_DARK       = hullBlockNickel("hull_nickel_dark");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_DARK       = hullBlockRolled("hull_rolled_dark");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_DESERT      = hullBlockBoron("hull_boron_desert");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_DESERT    = hullBlockCeramic("hull_ceramic_desert");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_DESERT     = hullBlockNickel("hull_nickel_desert");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_DESERT     = hullBlockRolled("hull_rolled_desert");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_FOREST      = hullBlockBoron("hull_boron_forest");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_FOREST    = hullBlockCeramic("hull_ceramic_forest");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_FOREST     = hullBlockNickel("hull_nickel_forest");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_FOREST     = hullBlockRolled("hull_rolled_forest");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_GREEN       = hullBlockBoron("hull_boron_green");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_GREEN     = hullBlockCeramic("hull_ceramic_green");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_GREEN      = hullBlockNickel("hull_nickel_green");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_GREEN      = hullBlockRolled("hull_rolled_green");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_SNOW        = hullBlockBoron("hull_boron_snow");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_SNOW      = hullBlockCeramic("hull_ceramic_snow");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_SNOW       = hullBlockNickel("hull_nickel_snow");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_SNOW       = hullBlockRolled("hull_rolled_snow");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_BROWN       = hullBlockBoron("hull_boron_brown");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_BROWN     = hullBlockCeramic("hull_ceramic_brown");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_BROWN      = hullBlockNickel("hull_nickel_brown");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_BROWN      = hullBlockRolled("hull_rolled_brown");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_SAND_GREEN  = hullBlockBoron("hull_boron_sand_green");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_SAND_GREEN= hullBlockCeramic("hull_ceramic_sand_green");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_SAND_GREEN = hullBlockNickel("hull_nickel_sand_green");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_SAND_GREEN= hullBlockRolled("hull_rolled_sand_green");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_GREEN_GRAY  = hullBlockBoron("hull_boron_green_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_GREEN_GRAY= hullBlockCeramic("hull_ceramic_green_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_GREEN_GRAY = hullBlockNickel("hull_nickel_green_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_GREEN_GRAY = hullBlockRolled("hull_rolled_green_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_URBAN       = hullBlockBoron("hull_boron_urban");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_URBAN     = hullBlockCeramic("hull_ceramic_urban");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_URBAN      = hullBlockNickel("hull_nickel_urban");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_URBAN      = hullBlockRolled("hull_rolled_urban");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_FADED_KHAKI = hullBlockBoron("hull_boron_faded_khaki");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_FADED_KHAKI=  hullBlockCeramic("hull_ceramic_faded_khaki");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_FADED_KHAKI= hullBlockNickel("hull_nickel_faded_khaki");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_FADED_KHAKI = hullBlockRolled("hull_rolled_faded_khaki");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_FACTORY     = hullBlockBoron("hull_boron_factory");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_FACTORY   = hullBlockCeramic("hull_ceramic_factory");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_FACTORY    = hullBlockNickel("hull_nickel_factory");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_FACTORY    = hullBlockRolled("hull_rolled_factory");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_EASTERN_EUROPEAN      = hullBlockBoron("hull_boron_eastern_european");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_EASTERN_EUROPEAN    = hullBlockCeramic("hull_ceramic_eastern_european");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_EASTERN_EUROPEAN     = hullBlockNickel("hull_nickel_eastern_european");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_EASTERN_EUROPEAN     = hullBlockRolled("hull_rolled_eastern_european");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_POLAR_BLUE  = hullBlockBoron("hull_boron_polar_blue");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_POLAR_BLUE= hullBlockCeramic("hull_ceramic_polar_blue");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_POLAR_BLUE = hullBlockNickel("hull_nickel_polar_blue");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_POLAR_BLUE = hullBlockRolled("hull_rolled_polar_blue");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_SHADOW_VIOLET_GRAY   = hullBlockBoron("hull_boron_shadow_violet_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_SHADOW_VIOLET_GRAY = hullBlockCeramic("hull_ceramic_shadow_violet_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_SHADOW_VIOLET_GRAY  = hullBlockNickel("hull_nickel_shadow_violet_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_SHADOW_VIOLET_GRAY  = hullBlockRolled("hull_rolled_shadow_violet_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_BORON_COBALT_OPERATIONAL     = hullBlockBoron("hull_boron_cobalt_operational");
    public static final DeferredBlock<HullArmorBlock> HULL_CERAMIC_COBALT_OPERATIONAL   = hullBlockCeramic("hull_ceramic_cobalt_operational");
    public static final DeferredBlock<HullArmorBlock> HULL_NICKEL_COBALT_OPERATIONAL    = hullBlockNickel("hull_nickel_cobalt_operational");
    public static final DeferredBlock<HullArmorBlock> HULL_ROLLED_COBALT_OPERATIONAL    = hullBlockRolled("hull_rolled_cobalt_operational");

    // ---------- Aluminum tier ----------
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_LIGHT_GHOST_GRAY    = hullBlockAluminum("hull_aluminum_light_ghost_gray");
    /**
     * The aluminum group uses 15 colour names of its own, each registered once, with lower
     * hardness and blast resistance than the four older tiers.
     */
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_DARK_GHOST_GRAY     = hullBlockAluminum("hull_aluminum_dark_ghost_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_GUNSHIP_GRAY        = hullBlockAluminum("hull_aluminum_gunship_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_NEUTRAL_GRAY        = hullBlockAluminum("hull_aluminum_neutral_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_FLANKER_LIGHT_BLUE  = hullBlockAluminum("hull_aluminum_flanker_light_blue");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_FLANKER_MEDIUM_BLUE = hullBlockAluminum("hull_aluminum_flanker_medium_blue");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_FLANKER_DARK_BLUE   = hullBlockAluminum("hull_aluminum_flanker_dark_blue");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_OLIVE_DRAB          = hullBlockAluminum("hull_aluminum_olive_drab");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_FOREST_GREEN        = hullBlockAluminum("hull_aluminum_forest_green");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_AVIATION_GREEN      = hullBlockAluminum("hull_aluminum_aviation_green");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_DESERT_SAND         = hullBlockAluminum("hull_aluminum_desert_sand");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_DARK_TAN            = hullBlockAluminum("hull_aluminum_dark_tan");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_INSIGNIA_WHITE      = hullBlockAluminum("hull_aluminum_insignia_white");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_RADOME_GREEN        = hullBlockAluminum("hull_aluminum_radome_green");
    public static final DeferredBlock<HullArmorBlock> HULL_ALUMINUM_MATTE_BLACK         = hullBlockAluminum("hull_aluminum_matte_black");

    // ---------- Titanium tier ----------
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_LIGHT_GHOST_GRAY    = hullBlockTitanium("hull_titanium_light_ghost_gray");
    /**
     * The titanium group repeats the aluminum colour list name for name, 15 entries, each paired
     * with an item of the same id.
     */
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_DARK_GHOST_GRAY     = hullBlockTitanium("hull_titanium_dark_ghost_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_GUNSHIP_GRAY        = hullBlockTitanium("hull_titanium_gunship_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_NEUTRAL_GRAY        = hullBlockTitanium("hull_titanium_neutral_gray");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_FLANKER_LIGHT_BLUE  = hullBlockTitanium("hull_titanium_flanker_light_blue");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_FLANKER_MEDIUM_BLUE = hullBlockTitanium("hull_titanium_flanker_medium_blue");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_FLANKER_DARK_BLUE   = hullBlockTitanium("hull_titanium_flanker_dark_blue");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_OLIVE_DRAB          = hullBlockTitanium("hull_titanium_olive_drab");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_FOREST_GREEN        = hullBlockTitanium("hull_titanium_forest_green");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_AVIATION_GREEN      = hullBlockTitanium("hull_titanium_aviation_green");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_DESERT_SAND         = hullBlockTitanium("hull_titanium_desert_sand");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_DARK_TAN            = hullBlockTitanium("hull_titanium_dark_tan");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_INSIGNIA_WHITE      = hullBlockTitanium("hull_titanium_insignia_white");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_RADOME_GREEN        = hullBlockTitanium("hull_titanium_radome_green");
    public static final DeferredBlock<HullArmorBlock> HULL_TITANIUM_MATTE_BLACK         = hullBlockTitanium("hull_titanium_matte_black");

    // ---------- Hull banner parts ----------
    public static final DeferredItem<Item> BANNER_PART_1 = ITEMS.registerSimpleItem("banner_part_1");
    /**
     * The banner parts are plain items with default properties. Nothing here gives them any
     * behaviour, and each is registered only in the items register.
     */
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
    /**
     * Registered as a separate simple BlockItem rather than through a hull helper, because the
     * platform block uses its own class and properties.
     */
    public static final DeferredItem<BlockItem> KONTAKT_1_PLATFORM_ITEM =
            ITEMS.registerSimpleBlockItem("kontakt_1_platform", KONTAKT_1_PLATFORM);
    /**
     * Binds the platform block entity to the single block KONTAKT_1_PLATFORM, so the type is valid
     * only at positions holding that block. Passing null to build means no data-fixer type is
     * attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Kontakt1PlatformBlockEntity>> KONTAKT_1_PLATFORM_BE =
            BLOCK_ENTITY_TYPES.register("kontakt_1_platform",
                    () -> BlockEntityType.Builder.of(Kontakt1PlatformBlockEntity::new,
                            KONTAKT_1_PLATFORM.get()).build(null));

    // ---------- Kontakt-1 items (5 colors) ----------
    public static final DeferredItem<Item> KONTAKT_1_BLACK  = ITEMS.registerSimpleItem("kontakt_1_black");
    /**
     * The five Kontakt-1 colour items are plain items. None of them is a block or placeable
     * through this class, and any link to the platform block is made elsewhere.
     */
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
    /**
     * A simple BlockItem with default item properties, sharing the module's block id.
     */
    public static final DeferredItem<BlockItem> THERMAL_VISION_MODULE_ITEM =
            ITEMS.registerSimpleBlockItem("thermal_vision_module", THERMAL_VISION_MODULE);
    /**
     * The supplier resolves THERMAL_VISION_MODULE through get() only when block entity types
     * register, which happens after blocks, so the holder has a value by then.
     */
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
    /**
     * Uses ITEMS.register with a custom PowerGeneratorBlockItem class instead of
     * registerSimpleBlockItem. The block holder is read inside the supplier so the lookup waits
     * until items are registered, which comes after blocks.
     */
    public static final DeferredItem<PowerGeneratorBlockItem> POWER_GENERATOR_ITEM =
            ITEMS.register("power_generator",
                    () -> new PowerGeneratorBlockItem(
                            POWER_GENERATOR.get(),
                            new Item.Properties()));
    /**
     * The generator's block entity type is limited to POWER_GENERATOR, following the same
     * build(null) pattern as the other module entity types.
     */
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
    /**
     * The aiming module block item carries the same id as its block, so a rename must change both
     * strings together.
     */
    public static final DeferredItem<BlockItem> AIMING_MODULE_ITEM =
            ITEMS.registerSimpleBlockItem("aiming_module", AIMING_MODULE);
    /**
     * Builder.of receives the constructor reference and the single valid block. The block entity
     * constructor reference is stored now and called only when a block entity is created.
     */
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
    /**
     * A plain BlockItem for the observation unit, using the same id as its block.
     */
    public static final DeferredItem<BlockItem> OPTICAL_OBSERVATION_UNIT_ITEM =
            ITEMS.registerSimpleBlockItem("optical_observation_unit", OPTICAL_OBSERVATION_UNIT);
    /**
     * Ties OpticalObservationUnitBlockEntity to the observation unit block only. Placing the
     * entity on any other block would fail the type's validity check.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OpticalObservationUnitBlockEntity>> OPTICAL_OBSERVATION_UNIT_BE =
            BLOCK_ENTITY_TYPES.register("optical_observation_unit",
                    () -> BlockEntityType.Builder.of(OpticalObservationUnitBlockEntity::new,
                            OPTICAL_OBSERVATION_UNIT.get()).build(null));

    /**
     * Unlike every other block registered here, the seat omits requiresCorrectToolForDrops, so it
     * drops its item when broken by hand. Its hardness of 0.6 also makes it the quickest block in
     * this class to break.
     */
    public static final DeferredBlock<SteelSeatBlock> STEEL_SEAT =
            BLOCKS.register("steel_seat",
                    () -> new SteelSeatBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.METAL)
                                    .strength(0.6F, 6.0F)
                                    .sound(SoundType.METAL)
                                    .noOcclusion()));
    /**
     * The seat item is a simple BlockItem registered separately from the block, using the same id.
     */
    public static final DeferredItem<BlockItem> STEEL_SEAT_ITEM =
            ITEMS.registerSimpleBlockItem("steel_seat", STEEL_SEAT);

    private static DeferredBlock<Block> simpleBlock(String name, BlockBehaviour.Properties props) {
        DeferredBlock<Block> b = BLOCKS.register(name, () -> new Block(props));
        ITEMS.registerSimpleBlockItem(name, b);
        return b;
    }

    // Create Palettes tab; our tab is placed after it.
    private static final ResourceKey<CreativeModeTab> CREATE_PALETTES_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                    ResourceLocation.fromNamespaceAndPath("create", "palettes"));

    private static final ResourceKey<CreativeModeTab> ARCON_TAB_KEY =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                    ResourceLocation.fromNamespaceAndPath(MODID, "arcon_tab"));

    /**
     * withTabsBefore places this tab after the tab keyed create:palettes in the creative tab
     * ordering. The icon is a supplier so HULL_ROLLED_GREEN is read only when the tab is drawn,
     * after items exist. No displayItems generator is set here.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ARCON_TAB = CREATIVE_MODE_TABS.register("arcon_tab", () -> CreativeModeTab.builder()
            .withTabsBefore(CREATE_PALETTES_TAB)
            .title(Component.translatable("itemGroup.arcon"))
            .icon(() -> HULL_ROLLED_GREEN.get().asItem().getDefaultInstance())
            .build());

    /**
     * NeoForge passes in the mod event bus and container. Every register must be attached during
     * this constructor, because the registry events fire after construction and any register
     * attached later would be skipped.
     */
    public CreateArmoredConstructs(IEventBus modEventBus, ModContainer modContainer) {
        // The five registers declared above are attached in turn. Their order on the bus does not
        // control which registry fills first, since the game fires registry events in its own
        // fixed order.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        // Big Cannons bridge registries
        ArconCannonBlocks.init();
        // ArconCannonBlocks.init() runs first so its holders are queued before its block and item
        // registers are attached and the registry events run.
        ArconCannonBlocks.BLOCKS.register(modEventBus);
        ArconCannonBlocks.ITEMS.register(modEventBus);
        ArconCannonBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ArconEntityTypes.ENTITY_TYPES.register(modEventBus);
        // Runs inside the constructor so the configs are registered with the mod before loading
        // continues.
        ArconConfigs.register();

        // This listener fills vanilla creative tabs. It is on the mod bus because
        // BuildCreativeModeTabContentsEvent is a mod bus event.
        modEventBus.addListener(this::addToVanillaTab);
        // Network payload registration is forwarded to ArconPackets through a method reference on
        // the mod bus.
        modEventBus.addListener(ArconPackets::register);
        // Common setup arrives on the mod bus once registries are complete, which is why
        // onCommonSetup can safely call KONTAKT_1_PLATFORM.get().
        modEventBus.addListener(this::onCommonSetup);
        // RegisterCommandsEvent is posted on the game bus rather than the mod bus, so attaching
        // this listener to modEventBus would mean it never runs.
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);

        // Client-only registration.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Registering the class rather than an instance subscribes its static event handlers.
            // The dist check keeps client-only code from being loaded on a dedicated server.
            modEventBus.register(ArconClientRegistration.class);
        }

        // Printed once at the end of construction. It only shows that the registers were attached,
        // not that any registry event has run yet.
        LOGGER.info("Create: Armored Constructs (NeoForge 1.21.1) — registries phase loaded.");
    }

    /** Registers the munition handlers and the Kontakt-1 platform's block armor serializer. */
    private void onCommonSetup(final FMLCommonSetupEvent event) {
        // FMLCommonSetupEvent can be dispatched in parallel across mods, so work that writes to
        // shared handler tables is queued to run later on the main thread.
        event.enqueueWork(() -> {
            // Munition handlers are registered after entity types exist, since this code runs only
            // after every registry event has finished.
            ArconEntityTypes.registerMunitionHandlers();
            // Gives the Big Cannons armor handler a custom serializer for the platform block. The
            // block instance must come from the resolved holder, which is only available once
            // block registration has completed.
            BlockArmorPropertiesHandler.registerCustomSerializer(
                    KONTAKT_1_PLATFORM.get(),
                    KontaktBlockArmorSerializer.INSTANCE
            );
        });
    }

    /**
     * Called each time the server builds its command dispatcher, so the command is added again on
     * every such rebuild.
     */
    private void onRegisterCommands(final RegisterCommandsEvent event) {
        // ShaderCommand receives the dispatcher and adds its own command tree to it.
        ShaderCommand.register(
                event.getDispatcher());
    }

    /**
     * This event fires once for every creative tab being built, so the key check is what limits
     * the additions to a single tab.
     */
    private void addToVanillaTab(BuildCreativeModeTabContentsEvent event) {
        // Reference comparison works because ResourceKey instances are interned, so
        // CreativeModeTabs.BUILDING_BLOCKS is the same object the event reports.
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            // Only the four snow variants, one from each older tier, are added to the building
            // blocks tab. No aluminum or titanium block is added to any vanilla tab here.
            event.accept(HULL_BORON_SNOW.get());
            event.accept(HULL_CERAMIC_SNOW.get());
            event.accept(HULL_NICKEL_SNOW.get());
            event.accept(HULL_ROLLED_SNOW.get());
        }
    }

    // ---------- Unused Rangefinder factories ----------
    private static BlockEntityType createRangefinderBlockEntityType() {
        return BlockEntityType.Builder.of(RangefinderBlockEntity::new, RANGEFINDER.get()).build(null);
    }

    private static RangefinderBlock createRangefinderBlock() {
        return new RangefinderBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(2.0F, 6.0F)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops()
                .noOcclusion());
    }
}
