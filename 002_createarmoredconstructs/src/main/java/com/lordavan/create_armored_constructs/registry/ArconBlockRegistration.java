/*
 * Registers the mod's hull armour blocks (plain and painted), borate stone blocks and generic ore
 * blocks with the shared deferred block register, and pairs each block with a block item of the
 * same id in the item register. Every factory returns the DeferredBlock holder at once, while the
 * block itself is built later, when the registry runs the supplier. Material properties come from
 * private helpers that all funnel into hullProperties, so per-material values differ only in
 * hardness and explosion resistance. Painted hulls reuse the same material properties and choose a
 * thermal or plain painted block class by material.
 */
package com.lordavan.create_armored_constructs.registry;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalHullArmorBlock;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalPaintedHullArmorBlock;
import com.lordavan.create_armored_constructs.block.BorateMineralBlock;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.block.PaintedHullArmorBlock;
import com.lordavan.create_armored_constructs.block.PaintedHullBlockItem;

import java.util.Set;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class ArconBlockRegistration {
    private ArconBlockRegistration() {
    }

    /**
     * Boron, ceramic, nickel and rolled hulls are built as ThermalHullArmorBlock, but the holder
     * is typed as the HullArmorBlock base so all six material factories share one return type.
     */
    public static DeferredBlock<HullArmorBlock> hullBlockBoron(String name) {
        DeferredBlock<HullArmorBlock> block = CreateArmoredConstructs.BLOCKS.register(name,
                () -> new ThermalHullArmorBlock(hullBoronProperties()));
        // The item is given the block holder, not the block, so it can be registered now and
        // resolve the block only when items are built; reusing a name already registered in either
        // register fails there.
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    public static DeferredBlock<HullArmorBlock> hullBlockCeramic(String name) {
        DeferredBlock<HullArmorBlock> block = CreateArmoredConstructs.BLOCKS.register(name,
                () -> new ThermalHullArmorBlock(hullCeramicProperties()));
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    public static DeferredBlock<HullArmorBlock> hullBlockNickel(String name) {
        DeferredBlock<HullArmorBlock> block = CreateArmoredConstructs.BLOCKS.register(name,
                () -> new ThermalHullArmorBlock(hullNickelProperties()));
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    public static DeferredBlock<HullArmorBlock> hullBlockRolled(String name) {
        DeferredBlock<HullArmorBlock> block = CreateArmoredConstructs.BLOCKS.register(name,
                () -> new ThermalHullArmorBlock(hullRolledProperties()));
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    /**
     * Aluminum and titanium, unlike the four materials above, get a plain HullArmorBlock with no
     * thermal subclass.
     */
    public static DeferredBlock<HullArmorBlock> hullBlockAluminum(String name) {
        DeferredBlock<HullArmorBlock> block = CreateArmoredConstructs.BLOCKS.register(name,
                () -> new HullArmorBlock(hullAluminumProperties()));
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    public static DeferredBlock<HullArmorBlock> hullBlockTitanium(String name) {
        DeferredBlock<HullArmorBlock> block = CreateArmoredConstructs.BLOCKS.register(name,
                () -> new HullArmorBlock(hullTitaniumProperties()));
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    /** Painted version of one hull material block. 'material' must match
     *  one of: boron, ceramic, nickel, rolled, aluminum, titanium. */
    public static DeferredBlock<HullArmorBlock> paintedHull(String material, DyeColor color) {
        // Derives both name parts from the dye: paintedHull("nickel", DyeColor.RED) becomes id
        // "hull_nickel_red" with colour key "color.minecraft.red".
        return paintedHull(material, color.getName(), "color.minecraft." + color.getName());
    }

    /** Painted version of one hull material block with an explicit color key. */
    public static DeferredBlock<HullArmorBlock> paintedHull(String material, String color, String colorKey) {
        String id = "hull_" + material + "_" + color;
        // The material is checked before anything is registered, so an unknown material throws
        // with the material as message and leaves no half-registered block or item.
        BlockBehaviour.Properties props = switch (material) {
            case "boron" -> hullBoronProperties();
            case "ceramic" -> hullCeramicProperties();
            case "nickel" -> hullNickelProperties();
            case "rolled" -> hullRolledProperties();
            case "aluminum" -> hullAluminumProperties();
            case "titanium" -> hullTitaniumProperties();
            default -> throw new IllegalArgumentException(material);
        };
        // For "nickel" the base key is "block.arcon.hull_nickel"; it is handed to the painted
        // block together with the colour key.
        String baseKey = "block.arcon.hull_" + material;
        // Props are resolved once, outside the supplier; the set test gives boron, ceramic, nickel
        // and rolled the thermal painted class, so aluminum and titanium painted hulls get
        // PaintedHullArmorBlock.
        DeferredBlock<HullArmorBlock> block = CreateArmoredConstructs.BLOCKS.register(id,
            () -> Set.of("boron", "ceramic", "nickel", "rolled").contains(material)
                ? new ThermalPaintedHullArmorBlock(props, colorKey, baseKey)
                : new PaintedHullArmorBlock(props, colorKey, baseKey));
        // block.get() sits inside the supplier so the painted block is looked up only when the
        // item registry builds this item, by which point the block exists.
        CreateArmoredConstructs.ITEMS.register(id,
            () -> new PaintedHullBlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * The caller's props object is captured by the supplier and used once, when the block is
     * constructed.
     */
    public static DeferredBlock<Block> simpleBlock(String name, BlockBehaviour.Properties props) {
        DeferredBlock<Block> block = CreateArmoredConstructs.BLOCKS.register(name, () -> new Block(props));
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    public static DeferredBlock<Block> oreBlock(String name, MapColor color, float hardness, SoundType sound) {
        // Only hardness varies per ore; explosion resistance is fixed at 3.0 and the right tool is
        // needed for drops.
        return simpleBlock(name, BlockBehaviour.Properties.of()
            .mapColor(color)
            .strength(hardness, 3.0F)
            .requiresCorrectToolForDrops()
            .sound(sound));
    }

    /**
     * Returns a new Properties object on every call, so stairs, slab, wall and ore never share one
     * builder instance.
     */
    public static BlockBehaviour.Properties borateProperties() {
        return BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE)
            .strength(1.25F, 6.0F)
            .requiresCorrectToolForDrops()
            .sound(SoundType.STONE);
    }

    /**
     * source.get() runs inside the supplier, so the source block must be registered in the same
     * block register before this entry is built.
     */
    public static DeferredBlock<StairBlock> borateStairs(String name, DeferredBlock<Block> source) {
        DeferredBlock<StairBlock> block = CreateArmoredConstructs.BLOCKS.register(name,
            () -> new StairBlock(source.get().defaultBlockState(), borateProperties()));
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    public static DeferredBlock<SlabBlock> borateSlab(String name) {
        DeferredBlock<SlabBlock> block = CreateArmoredConstructs.BLOCKS.register(name, () -> new SlabBlock(borateProperties()));
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    public static DeferredBlock<WallBlock> borateWall(String name) {
        DeferredBlock<WallBlock> block = CreateArmoredConstructs.BLOCKS.register(name, () -> new WallBlock(borateProperties()));
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    /**
     * The id is fixed as "borate_ore", so this may be called only once without a duplicate
     * registration.
     */
    public static DeferredBlock<BorateMineralBlock> borateOreBlock() {
        DeferredBlock<BorateMineralBlock> block = CreateArmoredConstructs.BLOCKS.register("borate_ore", () -> new BorateMineralBlock(borateProperties()));
        CreateArmoredConstructs.ITEMS.registerSimpleBlockItem("borate_ore", block);
        return block;
    }

    /**
     * Hardness climbs rolled 20, nickel 30, ceramic 40, boron 50, all with explosion resistance
     * 30; aluminum and titanium both have hardness 5, with resistance 10 and 20.
     */
    private static BlockBehaviour.Properties hullRolledProperties() {
        return hullProperties(20.0F, 30.0F);
    }

    private static BlockBehaviour.Properties hullNickelProperties() {
        return hullProperties(30.0F, 30.0F);
    }

    private static BlockBehaviour.Properties hullCeramicProperties() {
        return hullProperties(40.0F, 30.0F);
    }

    private static BlockBehaviour.Properties hullBoronProperties() {
        return hullProperties(50.0F, 30.0F);
    }

    private static BlockBehaviour.Properties hullAluminumProperties() {
        return hullProperties(5.0F, 10.0F);
    }

    private static BlockBehaviour.Properties hullTitaniumProperties() {
        return hullProperties(5.0F, 20.0F);
    }

    private static BlockBehaviour.Properties hullProperties(float hardness, float resistance) {
        // strength sets both break time and a resistance of 6.0, and the later explosionResistance
        // call replaces that 6.0, so the resistance argument is the value that takes effect.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(hardness, 6.0F)
                .explosionResistance(resistance)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

}
